/*
 * Animates the touched view on each touch event and opens the activity's settings menu on the
 * initial press, passing the touched view along.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class MenuTouchListener implements View.OnTouchListener {
	final FastMapActivity activity;

	MenuTouchListener(FastMapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		v.startAnimation(AGActionBarActivity.clickAnimation);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.showSettingsMenu(v);
		}
		// Returning false keeps the event available to the view's own handling.
		return false;
	}
}
