package com.sydalia.ui.openGl;

import android.content.Context;
import android.view.View;

/**
 * A plain stand-in for the 3D (OpenGL) view of the other themes' main screen, whose renderer and
 * scene engine are not part of this app: it renders nothing. It keeps the screen density that the
 * grid's sizes use and the scene rotation that callers set; requestRender redraws the view.
 */
public class MainGlView extends View {

	/** The screen's density, set by the first view; the grid multiplies its dp sizes by it. */
	public static float density = 1f;

	private final Renderer renderer = new Renderer();

	public MainGlView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	public Renderer getRenderer() {
		return renderer;
	}

	public void requestRender() {
		invalidate();
	}

	/** Holds the scene it draws. */
	public static class Renderer {
		private final Scene scene = new Scene();

		public Scene getScene() {
			return scene;
		}
	}

	/** The 3D scene: its rotation around the x, y and z axes. */
	public static class Scene {
		public float rotationX, rotationY, rotationZ;

		public void setRotation(float x, float y, float z) {
			rotationX = x;
			rotationY = y;
			rotationZ = z;
		}
	}
}
