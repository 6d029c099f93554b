package com.sydalia.ui.openGl;

/** The pages the GL grid shows, and the path of the picture they come from. */
public abstract class PageAdapter {
	public String path;

	public abstract int getCount();

	public abstract PageEntry getItem(int position);
}
