package com.sydalia.ui.openGl;

/** The scale the GL grid applies to its slot offsets. */
public class LayoutMetrics {
	public static float scale = 1f;
}
