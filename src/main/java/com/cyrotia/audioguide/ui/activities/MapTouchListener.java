/*
 * Animates the touched view and forwards every touch event, of any action, to the activity's map
 * handler, leaving the event unconsumed.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class MapTouchListener implements View.OnTouchListener {
	final FastMapActivity activity;

	MapTouchListener(FastMapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		v.startAnimation(AGActionBarActivity.clickAnimation);
		activity.onMapTouch(event);
		return false;
	}
}
