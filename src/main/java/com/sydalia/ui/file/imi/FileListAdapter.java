/*
 * Turns each FileEntry of the list into a row view. A recycled view is reused when it is a
 * FileListItem. Otherwise layoutId is inflated: the inflated view becomes the row itself if its
 * class is exactly the class newRow makes, or it is wrapped in a fresh newRow row. Every row, new
 * or reused, is then bound to its entry with the shared browser and iconHelper. Subclasses change
 * the row class by overriding newRow alone.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.miStudy.fexplorer.FileBrowser;
import net.miStudy.fexplorer.FileEntry;
import net.miStudy.fexplorer.FileListItem;
import net.miStudy.fexplorer.IconHelper;

/**
 * Rows of a file list, inflated from layoutId. The row is of the class newRow gives
 * (FileListItem_Imi here): a layout whose root is of another class is put inside such a row.
 */
class FileListAdapter extends ArrayAdapter<FileEntry> {
    final Activity activity;
    final int layoutId;
    final FileBrowser browser;
    final IconHelper iconHelper;

    FileListAdapter(Activity activity, int layoutId, ArrayList<FileEntry> list, FileBrowser browser, IconHelper iconHelper) {
        // The list given here backs getItem. ArrayAdapter's own inflation from layoutId is never
        // used, because getView is overridden.
        super(activity, layoutId, list);
        this.activity = activity;
        this.layoutId = layoutId;
        this.browser = browser;
        this.iconHelper = iconHelper;
    }

    /**
     * Called for each new row; getView's class test compares against whatever this returns.
     */
    FileListItem newRow() {
        return new FileListItem_Imi(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileListItem row;
        if (convertView instanceof FileListItem) {
            row = (FileListItem) convertView;
        } else {
            View v = LayoutInflater.from(activity).inflate(layoutId, parent, false);
            row = newRow();
            // Exact class equality, not instanceof: a layout root of a parent or sibling class is
            // wrapped instead. When the classes match, the row from newRow is dropped.
            if (v.getClass() == row.getClass()) {
                row = (FileListItem) v;
            } else {
                // The wrapped layout fills the row's width and takes its own height.
                row.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // Binding runs on reused rows too, so a recycled row shows the entry now at position.
        row.bind(getItem(position), browser, iconHelper);
        return row;
    }
}
