/*
 * Completes an already downloaded Play Core update when a dialog button is clicked; the button
 * index is ignored, so every button of the dialog installs it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

final class AppUpdateCompleteClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.activity.appUpdateManager.completeUpdate();
	}
	
	AppUpdateCompleteClickListener(HotelInfoStartPageActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	final HotelInfoStartPageActivity activity;
}
