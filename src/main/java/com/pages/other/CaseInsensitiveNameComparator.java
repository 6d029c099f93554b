/*
 * Orders FileItem objects by name, ignoring letter case, through a raw Comparator that casts both
 * arguments; a null name on either side makes them compare equal.
 */
package com.pages.other;

import com.sydalia.ui.file.FileItem;

import java.util.Comparator;

class CaseInsensitiveNameComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return compareNamesIgnoreCase((FileItem)a, (FileItem)b);
    }

    public int compareNamesIgnoreCase(FileItem element1, FileItem element2) {
        int rc = 0;

        if (element1.name != null && element2.name != null) {
            rc = element1.name.toLowerCase().compareTo(element2.name.toLowerCase());
        }

        return rc;
    }
}
