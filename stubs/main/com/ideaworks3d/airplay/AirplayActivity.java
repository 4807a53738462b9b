/*
 * Stand-in for the game engine's activity: shows a FrameLayout holding m_FrameLayout.
 */
package com.ideaworks3d.airplay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class AirplayActivity extends Activity {

	protected FrameLayout m_FrameLayout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_FrameLayout = new FrameLayout(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(m_FrameLayout);
		setContentView(layout);
	}
}
