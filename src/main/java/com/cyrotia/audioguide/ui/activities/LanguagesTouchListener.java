/*
 * Animates the touched view on every touch event and calls the activity's exitMap only when the
 * finger first goes down.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class LanguagesTouchListener implements View.OnTouchListener {
	final FastMapActivity activity;

	LanguagesTouchListener(FastMapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		v.startAnimation(AGActionBarActivity.clickAnimation);
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			activity.exitMap();
		// Returning false lets the view keep processing the same event after the animation starts.
		return false;
	}
}
