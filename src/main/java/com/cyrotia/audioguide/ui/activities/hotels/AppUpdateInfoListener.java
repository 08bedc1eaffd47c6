/*
 * Handles the Play Core update-info result. When the store reports an update, it asks the app's
 * update-status endpoint, keyed by package name and version code, which flow to run. It records
 * the choice in the activity's updateType for AppUpdateInstallListener, registers that install
 * listener and starts the flexible or immediate flow. Any exception is logged and the activity's
 * update state is reset.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crash.log.AppLog;

public final class AppUpdateInfoListener implements OnSuccessListener
{
	public AppUpdateInfoListener(HotelInfoStartPageActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onSuccess(Object object)
	{
		AppUpdateInfo appUpdateInfo = (AppUpdateInfo)object;
		try
		{
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
			{
				int versionCode = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;
				// The path suffix is the package name, an underscore and the version code; a
				// version code of 42 gives name_42.
				ResponseData responseData = HttpRequestHelper.sendGetRequest("https://updates.example/rest/site/androidUpdateStatus/".concat(String.valueOf(this.activity.getPackageName() + "_" + versionCode)));
				if (responseData.getCode() == 200)
				{
					// Status 1 asks for the flexible flow and 2 for the immediate one, each only
					// when the store allows that type; any other status, a non-200 reply or no
					// available update leaves the state untouched.
					if (responseData.getBody().get("appupdatestatus").equals("1"))
					{
						if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE))
						{
							this.activity.updateType = 1;
							this.activity.appUpdateManager.registerListener(this.activity.installListener);
							HotelInfoStartPageActivity.startFlexibleUpdate(this.activity, appUpdateInfo);
							return;
						}
					}
					else if (responseData.getBody().get("appupdatestatus").equals("2"))
					{
						if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
						{
							this.activity.updateType = 2;
							this.activity.appUpdateManager.registerListener(this.activity.installListener);
							this.activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this.activity, 1002);
						}
					}
				}
				return;
			}
		}
		catch (Exception e)
		{
			AppLog.error("HotelInfoStartPageActivity", "Exception!!!", e);
			this.activity.resetUpdateState();
		}
	}
	
	final HotelInfoStartPageActivity activity;
}
