package com.sydalia.ui.openGl;

/**
 * The GL program's handles that QuadRenderer draws with. Part of the stand-in for the GL engine
 * (see MainGlView): no program is linked, so they stay 0.
 */
public class TextureShader {
	public static int program;
	public static int mvpMatrixHandle;
	public static int positionHandle;
	public static int texCoordHandle;
}
