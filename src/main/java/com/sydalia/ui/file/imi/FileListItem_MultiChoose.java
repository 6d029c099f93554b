/*
 * Binds one FileEntry into a row of the multi-choose picker, always showing the checkbox and
 * reflecting the browser's selection when syncing is requested. Directories show "-- --" as size
 * and a fixed icon; files get a formatted size and an icon from the IconLoader. The checkbox
 * listener toggles the entry through the browser and writes the selected count into the activity
 * title.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pakistan.mobilink.jazzwifi.R;

import net.miStudy.fexplorer.FileBrowser;
import net.miStudy.fexplorer.FileEntry;
import net.miStudy.fexplorer.FileEntryUtils;
import net.miStudy.fexplorer.FileListItem;
import net.miStudy.fexplorer.IconLoader;

public class FileListItem_MultiChoose extends FileListItem {

	public FileListItem_MultiChoose(Context context) {
		super(context);
	}

	public FileListItem_MultiChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void bind(final FileEntry fe, final FileBrowser browser,IconLoader imageLoader) {
		fileBrowser = browser;
		// Browser selection overrides the entry's flag when syncing is requested, so recycled rows
		// stay correct.
		if(fileBrowser.shouldSyncSelection())fe.selected=fileBrowser.isSelected(fe.path);
		
		ImageView select = (ImageView) findViewById(R.id.file_checkbox);
		select.setImageResource(fe.selected ? R.drawable.btn_check_on_holo_light
				: R.drawable.btn_check_off_holo_light);
		// The tag lets the single listener find which entry was clicked.
		select.setTag(fe);
		findViewById(R.id.file_checkbox_area).setOnClickListener(
				checkboxClickListener);
		

		setSelected(fe.selected);

		
		FileEntryUtils.setText(this, R.id.file_name, fe.name);

		if (fe.isDirectory) {
			FileEntryUtils.setText(this, R.id.file_size, "-- --");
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
	protected OnClickListener checkboxClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView checkBox = (ImageView) v.findViewById(R.id.file_checkbox);

			assert (checkBox != null && checkBox.getTag() != null);

			FileEntry fe = (FileEntry) checkBox.getTag();
			
			// Flipped before onItemChecked so the browser sees the new state; flipped back below
			// if it refuses, leaving the icon unchanged.
			fe.selected = !fe.selected;
			boolean selectSucceed = fileBrowser.onItemChecked(fe,v);
			if (selectSucceed) {
				checkBox.setImageResource(fe.selected ? R.drawable.btn_check_on_holo_light
						: R.drawable.btn_check_off_holo_light);
			} else {
				fe.selected = !fe.selected;
			}
			
			((Activity) context).setTitle(context.getString(R.string.multi_select_title, fileBrowser.getSelectedFiles().size()));
		}
	};
}
