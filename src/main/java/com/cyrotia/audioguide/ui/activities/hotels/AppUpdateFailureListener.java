/*
 * Logs a failed Play Core update task under the start page's tag; nothing else changes, so the
 * update check is not retried or reset here.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.google.android.play.core.tasks.OnFailureListener;

import crash.log.AppLog;

public final class AppUpdateFailureListener implements OnFailureListener
{
	public AppUpdateFailureListener(HotelInfoStartPageActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onFailure(Exception exception)
	{
		AppLog.error("HotelInfoStartPageActivity", "Exception!!!", exception);
	}
	final HotelInfoStartPageActivity activity;
}
