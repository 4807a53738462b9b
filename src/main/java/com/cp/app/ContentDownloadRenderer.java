/*
 * Starts the download once the GL surface exists and clears the download screen to black.
 */
package com.cp.app;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ContentDownloadRenderer implements GLSurfaceView.Renderer {

	private MainActivity activity;

	public ContentDownloadRenderer(MainActivity activity) {
		this.activity = activity;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		activity.startDownloadActivity(gl);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
