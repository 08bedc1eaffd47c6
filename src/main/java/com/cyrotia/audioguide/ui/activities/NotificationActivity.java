/*
 * Shows stored notifications one after another. If the app data container was updated and is
 * non-null, it opens an info screen for the first stored notification. Each time that screen
 * returns with request code 5329 it runs the check again. It finishes once the stored set is
 * empty.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;

public class NotificationActivity extends Activity {

	private void openNextNotification() {
		// The emptiness check and the array snapshot run under the same lock, so both see one
		// state of the set among code that also takes this lock.
		synchronized (FirebaseService.lock) {
			Intent intent;
			if (!AppPreferences.getInstance().getNotifications().isEmpty()) {
				Bundle bundle = new Bundle();
				intent = new Intent(AGApplication.getInstance(), HotelInfoInformationActivity.class);
				
				Object[] notificationData = AppPreferences.getInstance().getNotifications().toArray();

				bundle.putString("json_node", (String) notificationData[0]);
				// button_code is 1 when more than one notification is stored and 2 when only one
				// is; for example, three stored gives 1 and one stored gives 2.
				if (notificationData.length > 1) {
					bundle.putInt("button_code", 1);
				}
				else {
					bundle.putInt("button_code", 2);
				}
				intent.putExtras(bundle);
				intent.addCategory("android.intent.category.LAUNCHER");
				startActivityForResult(intent, 5329);
			}
			else {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request 5329 continue the chain, whatever the result code, including a
		// cancel.
		if (requestCode == 5329) {
			openNextNotification();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an updated, non-null container the activity finishes at once without opening
		// anything.
		if (AppData.getInstance().getWasContainerUpdated() && AppData.getInstance().getContainer() != null) {
			openNextNotification();
		}
		else {
			finish();
		}
	}
}
