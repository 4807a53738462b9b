/*
 * Shows a GL surface for a content-download screen and, once the downloader reports success
 * through onResult, swaps in the engine's own layout. statusGame tracks the phase: 0 while
 * downloading, 1 afterwards. Lifecycle callbacks touch the GL surface only in phase 0. Key events
 * reach native code only after EnableTrackpad has set enablePS, while touchpad motion events are
 * always forwarded. Any non-success result, and onDestroy, end the whole process.
 */
package com.cp.app;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.renmelor.download.DownloadActivity;
import com.renmelor.download.IDownloadActivity;
import com.ideaworks3d.airplay.AirplayActivity;

import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

public class MainActivity extends AirplayActivity implements IDownloadActivity {

	private DownloadActivity downloadActivity;
	private GLSurfaceView glSurfaceView;
	private static MainActivity m_Activity;

	private static ContentDownloadRenderer renderer;
	/**
	 * Set to 1 only by a successful EnableTrackpad; gates forwarding of key events.
	 */
	public int enablePS = 0;

	public native void onTrackpadEvent(int pointerId, int action, int x, int y);

	public native void NativeKeyDown(int keyCode);
	public native void NativeKeyUp(int keyCode);
	
	public int statusGame = 0;

	// what == -1 means the download finished; anything else ends the app
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				downloadActivity.destroyDownloadActvity();
				m_Activity.downloadComplete();
				statusGame = 1;
			} else {
				m_Activity.finish();
				m_Activity = null;
				downloadActivity.destroyDownloadActvity();
				System.exit(0);
			}
		}
	};

	public void downloadComplete() {

		// Replaces the GL download surface with the parent of the inherited frame layout.
		setContentView((View) m_FrameLayout.getParent());
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (statusGame == 0) {
			m_Activity = this;
			glSurfaceView = new GLSurfaceView(this);
			renderer = new ContentDownloadRenderer(this);
			glSurfaceView.setRenderer(renderer);
			setContentView(glSurfaceView);

			downloadActivity = new DownloadActivity(this);
			// For package com.ea.thesims3 this gives "/Games/.com.ea.thesims3".
			String path = "/Games/." + getPackageName();
			downloadActivity.setAssetPath(path, true);
		}
	}

	public void onResume() {
		super.onResume();
		if (statusGame == 0) {
			if (downloadActivity != null) {
				downloadActivity.onResume();
			}

			glSurfaceView.onResume();
		}
	}

	public void onPause() {
		super.onPause();
		if (statusGame == 0) {
			glSurfaceView.onPause();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		m_Activity.finish();
		m_Activity = null;
		downloadActivity.destroyDownloadActvity();
		System.exit(0);
	}

	public void onBackPressed() {
		finish();
	}

	public void onResult(String resultCode, int resultID) {
		// resultID becomes msg.what, so the UI switch or exit runs in handleMessage on the
		// handler's thread rather than the caller's.
		handler.sendEmptyMessage(resultID);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (downloadActivity != null) {
				downloadActivity.onResume();
			}
		}
	}

	public void startDownloadActivity(GL10 gl) {

		// Requires downloadActivity from onCreate and a GL10 supplied by the caller.
		downloadActivity.init(this, this, this, gl);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Packs keyCode into the high 16 bits and the scan code into the low 16, e.g. keyCode 4
		// with scan code 158 gives 262302.
		if (enablePS == 1)
			NativeKeyDown((keyCode << 16) | event.getScanCode());
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (enablePS == 1) {
			NativeKeyUp((keyCode << 16) | event.getScanCode());
		}
		return super.onKeyUp(keyCode, event);
	}
	
	// Turns on trackpad position events through the hidden ViewRoot API
	public boolean EnableTrackpad() {
		// Below Gingerbread nothing is enabled, yet the method still returns true.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				View mRootView = getWindow().getDecorView().getRootView();
				Class htcViewRootClass = Class.forName("android.view.ViewRoot");
				Method setProcessPositionEvents = htcViewRootClass.getMethod("setProcessPositionEvents", boolean.class);
				// Invoked on the root view's parent; any reflection failure returns false and
				// leaves enablePS at 0.
				setProcessPositionEvents.invoke(mRootView.getParent(), true);
				enablePS = 1;

			} catch (Exception e) {
				return false;

			}
		}
		return true;
	}

	// Touchpad events go to native code, everything else to the default dispatch
	public boolean dispatchTouchEvent(MotionEvent e) {
		boolean handled = false;
		if (InputDevice.SOURCE_TOUCHPAD == e.getSource()) { 
			int action = e.getAction();
			// Pointer index in bits 8–15, e.g. action 0x0105 gives index 1 and masked action 5.
			int actionId = (action & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent.ACTION_POINTER_ID_SHIFT; 
			
			if (action == MotionEvent.ACTION_MOVE) { 
				int numPointers = e.getPointerCount(); 
				for (int i = 0; i < numPointers; i++) { 
					onTrackpadEvent(e.getPointerId(i), action & MotionEvent.ACTION_MASK, (int) e.getX(i), (int) e.getY(i));
				}
			} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) { 
				// Plain down and up always report the first pointer.
				onTrackpadEvent(e.getPointerId(0), action& MotionEvent.ACTION_MASK, (int) e.getX(0), (int) e.getY(0));

			} else {
				int id = e.getPointerId(actionId);
				action = action & MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) { 
					// Subtracting maps POINTER_DOWN 5 to 0 and POINTER_UP 6 to 1, the codes of
					// plain down and up.
					onTrackpadEvent(id, action - MotionEvent.ACTION_POINTER_DOWN, (int) e.getX(actionId), (int) e.getY(actionId));
				} 
			}
			// Every touchpad event is consumed, even ones not forwarded.
			handled = true; 
		} else {
			handled = super.dispatchTouchEvent(e);
		}
		return handled;
	}

}
