package com.sydalia.ui.openGl;

import android.graphics.Bitmap;

/**
 * Where a picture of the GL grid comes from: a subclass decodes it for the view that shows it.
 */
public abstract class BitmapSource {

	/** 1: thumbnails of a fixed pixel size; any other value: sized in dp. */
	public int sizeMode;

	protected abstract Bitmap decodeBitmap(MainGlView view);
}
