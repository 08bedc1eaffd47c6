/*
 * Checks a fixed set of runtime permissions and, when any is missing, asks the system for them
 * through the activity passed in, then reports the outcome to one listener. request stores the
 * listener and either answers at once or starts the request. onRequestPermissionsResult later
 * sorts the answers and calls exactly one of the listener's three methods.
 */
package com.cyrotia.audioguide.data.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyrotia.audioguide.AGApplication;

import java.util.ArrayList;
import java.util.List;

public class PermissionWrapper extends Activity {

    /**
     * Request code that onRequestPermissionsResult matches to pick out answers to this class's own
     * request; results with any other code are ignored.
     */
    static final int REQ_CODE_PERMISSIONS = 1;

    private PermissionRequestListener listener;
    private String[] permissions;
    private Context context;

    public PermissionWrapper(Context context, String[] permissions) {
        if (context == null) {
            context = AGApplication.getAppContext();
        }
        this.context = context;
        this.permissions = permissions;
    }

    /**
     * Stops at the first permission not granted; an empty array yields true.
     */
    private boolean arePermissionsGranted(String[] permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                break;
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_CODE_PERMISSIONS) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for(int i=0; i<permissions.length; i++){
                // An empty grantResults array, as when the request is cancelled, counts each
                // permission as denied.
                if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);

                } else{
                    denied.add(permissions[i]);
                }
            }
            if (denied.size() == 0) { //All granted
                listener.onPermissionsGranted();
            } else if (granted.size() == 0 ) { //all denied
                listener.onPermissionsDenied();
            } else {
                // Example: results GRANTED, DENIED for permissions A, B give denied [B] and
                // granted [A], with the denied list passed first.
                listener.onPermissionsPartiallyGranted(denied, granted);
            }
        }
    }

    public void request(PermissionRequestListener listener) {
        this.listener = listener;
        boolean granted = arePermissionsGranted(permissions);
        if (!granted) {
            // The cast needs the context to be an Activity; any other context throws
            // ClassCastException here.
            ActivityCompat
                    .requestPermissions((Activity) this.context, permissions, REQ_CODE_PERMISSIONS);
        } else {
            if (listener != null) {
                listener.onPermissionsGranted();
            }
        }
    }

}
