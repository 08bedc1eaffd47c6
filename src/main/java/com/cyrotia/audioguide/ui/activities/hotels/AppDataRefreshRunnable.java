/*
 * Reloads the shared AppData container through JsonRequestHelper when run, with the flags true and
 * false; the activity passed in is only stored.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;

final class AppDataRefreshRunnable implements Runnable
{
	@Override
	public final void run() {
		JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
	}
	
	AppDataRefreshRunnable(HotelInfoStartPageActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	final HotelInfoStartPageActivity activity;
}
