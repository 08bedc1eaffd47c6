/*
 * Plays the shared click animation on every touch event of the view, and asks the activity to go
 * home only on the initial press.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class HomeTouchListener implements View.OnTouchListener {
	final FastMapActivity activity;

	HomeTouchListener(FastMapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		v.startAnimation(AGActionBarActivity.clickAnimation);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.goHome(v);
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
