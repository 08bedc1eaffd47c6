/*
 * Unpacks the permission outcome sent by PermissionHelper.PermissionRequestActivity and hands it
 * to the stored callback, as if an activity had received it directly.
 */
package app.util;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

import androidx.core.app.ActivityCompat;

public final class PermissionResultReceiver extends ResultReceiver
{
	final ActivityCompat.OnRequestPermissionsResultCallback callback;

	public PermissionResultReceiver(Handler handler, ActivityCompat.OnRequestPermissionsResultCallback resultCallback)
	{
		super(handler);
		callback = resultCallback;
	}

	@Override
	public final void onReceiveResult(int resultCode, Bundle resultData)
	{
		String[] permissions = resultData.getStringArray("pt_permissions");
		int[] grantResults = resultData.getIntArray("pt_grantResults");
		// resultCode carries the original request code, so the callback gets the same three values
		// the activity was given.
		callback.onRequestPermissionsResult(resultCode, permissions, grantResults);
	}
}
