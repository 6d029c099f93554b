package com.sydalia.ui.openGl;

/** One page of the GL grid. */
public class PageEntry {
	public String title;
}
