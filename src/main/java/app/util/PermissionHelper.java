package app.util;

import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public final class PermissionHelper 
{
	// Requests the permissions given in the intent and sends the outcome back through the receiver.
	public static class PermissionRequestActivity extends AppCompatActivity 
	{
		int requestCode;
		ResultReceiver receiver;
		String[] permissions;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
		{
			// These keys must match those read in PermissionResultReceiver.onReceiveResult. The request
			// code is passed back as the resultCode.
			Bundle resultData = new Bundle();
			resultData.putStringArray("pt_permissions", permissions);
			resultData.putIntArray("pt_grantResults", grantResults);
			receiver.send(requestCode, resultData);
			finish();
		}

		@Override
		public void onStart()
		{
			super.onStart();
			receiver = (ResultReceiver) getIntent().getParcelableExtra("pt_resultReceiver");
			permissions = getIntent().getStringArrayExtra("pt_permissions");
			// Defaults to 0 when the extra is missing.
			requestCode = getIntent().getIntExtra("pt_requestCode", 0);
			// This runs on every onStart, not only on creation. The result handler finishes the
			// activity.
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		}
	}
}
