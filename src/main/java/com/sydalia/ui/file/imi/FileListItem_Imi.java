/*
 * Binds one FileEntry into a list row for the hosting FileAct_Imi: selection is optionally synced
 * from the FileBrowser, the checkbox shows only in selection mode outside Pick mode, and
 * directories get a blank size and a fixed icon while files get a formatted size and an icon from
 * the IconLoader. The checkbox listener toggles the entry, lets the browser accept or refuse, then
 * updates the action mode's rename item and title from the selected count.
 */
package com.sydalia.ui.file.imi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.pakistan.mobilink.jazzwifi.R;

import net.miStudy.fexplorer.FileBrowser;
import net.miStudy.fexplorer.FileEntry;
import net.miStudy.fexplorer.FileEntryUtils;
import net.miStudy.fexplorer.FileListItem;
import net.miStudy.fexplorer.IconLoader;

public class FileListItem_Imi extends FileListItem {

	public FileListItem_Imi(Context context) {
		super(context);
	}

	public FileListItem_Imi(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void bind(final FileEntry fe, final FileBrowser browser,IconLoader imageLoader) {
		fileBrowser = browser;
		// When the browser asks for syncing, its selection set overrides the entry's own flag, so
		// recycled rows show the right state.
		if(fileBrowser.shouldSyncSelection())fe.selected=fileBrowser.isSelected(fe.path);
		
		ImageView select = (ImageView) findViewById(R.id.file_checkbox);
		
		if (fileBrowser.getMode() == FileBrowser.Mode.Pick) {
			select.setVisibility(View.GONE);
		} else {
				select.setVisibility(browser.isSelectionMode() ? View.VISIBLE : View.GONE);
				select.setImageResource(fe.selected ? R.drawable.btn_check_on_holo_light
						: R.drawable.btn_check_off_holo_light);
				// The tag carries the entry to the shared click listener.
				select.setTag(fe);
				findViewById(R.id.file_checkbox_area).setOnClickListener(
						checkboxClickListener);
	
				setSelected(fe.selected);
		}
		
		FileEntryUtils.setText(this, R.id.file_name, fe.name);

		if (fe.isDirectory) {
			FileEntryUtils.setText(this, R.id.file_size, "");
		} else {
			FileEntryUtils.setText(this, R.id.file_size, FileEntryUtils
					.formatSize(fe.size));
		}

		ImageView image = (ImageView) findViewById(R.id.file_image);

		if (fe.isDirectory) {
			image.setImageResource(R.drawable.hanicon_directory);
		} else {
			imageLoader.loadIcon(fe, image, null);
		}
	}

	/**
	 * The toggle happens before onItemChecked so the browser sees the new state, and is undone if
	 * it refuses. Needs an action mode already set on the hosting FileAct_Imi, since getMenu is
	 * called on it unconditionally.
	 */
	protected OnClickListener checkboxClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView checkBox = (ImageView) v.findViewById(R.id.file_checkbox);
			assert (checkBox != null && checkBox.getTag() != null);
			FileEntry fe = (FileEntry) checkBox.getTag();
			ActionMode actionMode;
			fe.selected = !fe.selected;
			actionMode=((FileAct_Imi) context).getActionMode();
			boolean selectSucceed=fileBrowser.onItemChecked(fe, v);
			if (selectSucceed) {
				checkBox.setImageResource(fe.selected ? R.drawable.btn_check_on_holo_light
						: R.drawable.btn_check_off_holo_light);
			} else {
				fe.selected = !fe.selected;
			}

			MenuItem rename = actionMode.getMenu().findItem(
					R.id.action_rename);
			if (rename != null) {
				// Rename is offered only when exactly one file is selected.
				if (fileBrowser.getSelectedFiles().size() == 1) {
					rename.setVisible(true);
				} else {
					rename.setVisible(false);
				}
			}
			FileEntryUtils.updateActionModeTitle(actionMode, context, fileBrowser
					.getSelectedFiles().size());
		}
	};
}
