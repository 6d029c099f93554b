/*
 * A local file browser for picking several files. After the parent builds its view, it puts the
 * browser into Pick mode and swaps in an adapter whose rows are FileListItem_MultiChoose. Each
 * selection change rewrites the title with the count of chosen entries. The confirm menu item
 * returns their paths as "FILE_PATH" with RESULT_OK and finishes. The empty onPrepareOptionsMenu
 * keeps the parent's menu preparation from running.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pakistan.mobilink.jazzwifi.R;

import java.util.ArrayList;

import net.miStudy.fexplorer.FileBrowser;
import net.miStudy.fexplorer.FileEntry;
import net.miStudy.fexplorer.FileListItem;

/**
 * Local browser for choosing files to upload: every row has a checkbox and the title counts the
 * chosen entries. Confirm ends the activity with RESULT_OK and the chosen paths in the string
 * list extra "FILE_PATH". Only entries of the folder shown are returned.
 */
public class FileViewActivity_MultiChoose extends FileViewActivity_Local {
    static final int MENU_CONFIRM = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Pick mode is set only after the parent has built the view and the browser.
        browser.setMode(FileBrowser.Mode.Pick);
        // The same list, browser and icon helper as the parent's are used; only newRow differs, so
        // the row class changes.
        adapter = new FileListAdapter(activity, R.layout.file_browse_item_imi, fileList, browser, iconHelper) {
            @Override
            FileListItem newRow() {
                return new FileListItem_MultiChoose(activity);
            }
        };
        return view;
    }

    @Override
    public void onSelectionChanged() {
        // The size of the selection fills the multi_select_title format, so the title counts up
        // and down as rows are checked.
        activity.setTitle(activity.getString(R.string.multi_select_title, browser.getSelectedFiles().size()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // SHOW_AS_ACTION_ALWAYS keeps confirm in the action bar rather than the overflow menu.
        menu.add(Menu.NONE, MENU_CONFIRM, Menu.NONE, R.string.confirm)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Left empty so the parent's menu preparation does not run here.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than confirm is left to the parent.
        if (item.getItemId() != MENU_CONFIRM) return super.onOptionsItemSelected(item);
        ArrayList<String> paths = new ArrayList<String>();
        for (FileEntry fe : browser.getSelectedFiles()) {
            // Path and name are joined with no separator, so a full path needs path to end with
            // one: "/sdcard/DCIM/" + "a.jpg".
            paths.add(fe.path + fe.name);
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("FILE_PATH", paths);
        // The result is set before finish so the calling activity receives it.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
        return true;
    }
}
