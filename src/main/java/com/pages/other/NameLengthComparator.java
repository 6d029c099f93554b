/*
 * Orders FileItem objects by name length, shorter first, through a raw Comparator; a null name on
 * either side makes the pair compare as equal.
 */
package com.pages.other;

import com.sydalia.ui.file.FileItem;

import java.util.Comparator;

class NameLengthComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return compareByNameLength((FileItem)a, (FileItem)b);
    }

    public int compareByNameLength(FileItem element1, FileItem element2) {
        int rc = 0;

        if (element1.name != null && element2.name != null) {
            rc = element1.name.length() - element2.name.length();
        }

        return rc;
    }
}
