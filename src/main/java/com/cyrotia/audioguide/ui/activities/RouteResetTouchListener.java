/*
 * Animates the touched view on every touch event and resets the activity's route on the initial
 * press, returning false so the event is not consumed.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.MotionEvent;
import android.view.View;

final class RouteResetTouchListener implements View.OnTouchListener {
	final FastMapActivity activity;

	RouteResetTouchListener(FastMapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		v.startAnimation(AGActionBarActivity.clickAnimation);
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			activity.resetRoute();
		return false;
	}
}
