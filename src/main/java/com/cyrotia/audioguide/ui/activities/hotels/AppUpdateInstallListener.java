/*
 * Acts on Play Core install progress only once the download has finished, using the updateType
 * recorded by AppUpdateInfoListener. Type 1 (flexible) hands over to the activity's restart step;
 * type 2 (immediate) resets the update state and completes the update at once. Other states and
 * types are ignored.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

public final class AppUpdateInstallListener implements InstallStateUpdatedListener
{
	public AppUpdateInstallListener(HotelInfoStartPageActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void onStateUpdate(InstallState installState)
	{
		if (installState.installStatus() == InstallStatus.DOWNLOADED)
		{
			if (this.activity.updateType == 1)
			{
				HotelInfoStartPageActivity.restartAfterDownload(this.activity);
			}
			else if (this.activity.updateType == 2)
			{
				this.activity.resetUpdateState();
				this.activity.appUpdateManager.completeUpdate();
			}
		}
	}
	final HotelInfoStartPageActivity activity;
}
