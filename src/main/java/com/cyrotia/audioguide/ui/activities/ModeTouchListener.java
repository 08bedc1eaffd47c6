/*
 * Shows help hint 0 through the activity when the finger first goes down, and never consumes the
 * event.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

final class ModeTouchListener implements View.OnTouchListener {
	final FastMapActivity activity;

	ModeTouchListener(FastMapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Below API 23 (M) the shared click animation plays on every touch event; on M and later
		// this listener plays no animation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			v.startAnimation(AGActionBarActivity.clickAnimation);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.showHelpHint(0);
		}
		return false;
	}
}
