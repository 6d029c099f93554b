package com.sydalia.ui.openGl;

import android.graphics.Paint;

/**
 * A text label for the GL grid, sized as its texture would be. Part of the stand-in for the GL
 * engine (see MainGlView): it measures the text but uploads nothing, so release has nothing to free.
 */
public class TextTexture {

	/**
	 * How a label is drawn: text size in pixels, bitmap size (0 = the text's own size) and the
	 * renderer's alignment and colour codes.
	 */
	public static class Style {
		public int alignment;
		public int verticalAlignment;
		public float textSize;
		public boolean bold;
		public int bitmapWidth;
		public int bitmapHeight;
		public int colorIndex;
	}

	public int width;
	private int height;
	private final String path;

	public TextTexture(String text, Style style) {
		path = text;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(style.textSize);
		paint.setFakeBoldText(style.bold);
		width = style.bitmapWidth > 0 ? style.bitmapWidth : (int) Math.ceil(paint.measureText(text));
		height = style.bitmapHeight > 0 ? style.bitmapHeight : (int) Math.ceil(paint.getFontSpacing());
	}

	/** Widens the label by padding on each side. */
	public void setPadding(float padding) {
		width += (int) (2 * padding);
	}

	public int getHeight() {
		return height;
	}

	/** What the texture was made from. */
	public String getPath() {
		return path;
	}

	public void release() {
	}
}
