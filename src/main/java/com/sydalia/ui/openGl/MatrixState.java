package com.sydalia.ui.openGl;

/**
 * The model-view-projection matrix QuadRenderer draws with. Part of the stand-in for the GL
 * engine (see MainGlView): no camera moves it, so it stays the identity.
 */
public class MatrixState {
	private static final float[] mvp = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

	public static float[] getMvpMatrix() {
		return mvp;
	}
}
