/*
 * Reorders a FileItem array in place so that directories, marked by size -1, come first and files
 * after them. Each group is ordered by name length, with ties in case-insensitive name order.
 */
package com.pages.other;

import com.sydalia.ui.file.FileItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileSorter {
	public static FileItem[] toArray(List<FileItem> src) {
		FileItem[] arrFile = new FileItem[src.size()];
		for (int i = 0; i < src.size(); i++)
			arrFile[i] = src.get(i);
		return arrFile;
	}
	public static final void sort(FileItem[] data) {
		List<FileItem> listDirs = new ArrayList<FileItem>();
		List<FileItem> listFiles = new ArrayList<FileItem>();
		for (int i = 0; i < data.length; i++) {
			if (data[i].size == -1)
				listDirs.add(data[i]);
			else
				listFiles.add(data[i]);
		}		
		FileItem[] arrDirs = toArray(listDirs);
		FileItem[] arrFiles = toArray(listFiles);
		
		Arrays.sort(arrDirs, new CaseInsensitiveNameComparator());
		// Arrays.sort on objects is stable, so this length sort keeps the alphabetical order from
		// the line above among equal lengths: "b", "Ab", "a" ends as "a", "b", "Ab".
		Arrays.sort(arrDirs, new NameLengthComparator());
		Arrays.sort(arrFiles, new CaseInsensitiveNameComparator());
		Arrays.sort(arrFiles, new NameLengthComparator());
		
		for (int i = 0; i < arrDirs.length; i++)
			data[i] = arrDirs[i];
		for (int i = 0; i < arrFiles.length; i++)
			data[arrDirs.length + i] = arrFiles[i];
	}
}
