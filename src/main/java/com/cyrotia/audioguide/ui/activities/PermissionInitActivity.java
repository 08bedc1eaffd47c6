/*
 * Base activity that asks for a fixed set of location, network, Bluetooth, wake-lock and vibrate
 * permissions, then starts application subsystems before handing control to the subclass. On the
 * first launch it shows an information dialog, records in preferences that the dialog was shown,
 * and starts the permission request only when that dialog is cancelled. On later launches it
 * requests the permissions if AppData says they were never asked; otherwise it starts subsystems
 * at once. Each permission callback ends by calling initSubsystems and then onPermissionsReady
 * with the bundle kept from onCreate, whatever the user chose.
 */
package com.cyrotia.audioguide.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.TaskActivity;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.utils.CommonUtils;

import java.util.List;

public abstract class PermissionInitActivity<Params, Progress, Result> extends TaskActivity<Params, Progress, Result> {

    /**
     * All of these are requested in one call; for a partial grant, only ACCESS_FINE_LOCATION
     * decides which callback runs.
     */
    private static final String permissions[] = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.BLUETOOTH,
        Manifest.permission.BLUETOOTH_ADMIN,
        Manifest.permission.VIBRATE
    };

    /**
     * Kept from onCreate so the asynchronous permission callbacks can pass the same bundle to
     * onPermissionsReady.
     */
    private Bundle savedState;

    /**
     * Called after initSubsystems, whether the permissions were granted or denied; subclasses
     * start their own setup here.
     */
    protected abstract void onPermissionsReady(Bundle savedInstanceState);

    private static void initSubsystems() {
        System.out.println("AGApplicationInitActivity=>_initSubsystems()");
        AGApplication.getInstance().initSubsystems();
        System.out.println("AGApplicationInitActivity=>_initSubsystems() end");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;

        // A null value means the information dialog was never shown. The flag is written right
        // after show(), so the dialog appears at most once per install.
        String gpsShownAlready = AppPreferences.getInstance().getStringByKey("gps_popup_shown");
        if (gpsShownAlready == null) {
            final Dialog gpsDialog = AlertDialogBuilder.getInstance().createSingleButtonDialog(
                    this,
                    getString(R.string.information),
                    getString(R.string.permissions_request_info),
                    getString(R.string.dialog_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            gpsDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    }
            );
            // Only a cancel, from the back key or a touch outside the cancelable dialog, starts
            // the permission request; the OK click and dismiss handlers are empty.
            gpsDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {requestVitalPermissions();}
                    }
            );
            gpsDialog.setCancelable(true);
            gpsDialog.show();
            AppPreferences.getInstance().setString("gps_popup_shown","yes");
        }
        else
        {
            // Later launches: ask only if AppData says the permissions were never requested,
            // otherwise go straight to initialisation.
            if (!AppData.getInstance().isAskedForVitalPermissions()) {
                requestVitalPermissions();
            } else {
                initSubsystems();
                onPermissionsReady(savedState);
            }
        }
    }



    private void requestVitalPermissions() {
        // The flag is set before the request is made, so a later launch will not ask again even if
        // this request never reports back.
        AppData.getInstance().setAskedForVitalPermissions(true);

        requestPermissionsWithListener(permissions, new PermissionRequestListener() {

            @Override
            public void onPermissionsDenied() {
                initSubsystems();
                onPermissionsReady(savedState);
            }

            @Override
            public void onPermissionsGranted() {
                initSubsystems();
                onPermissionsReady(savedState);
            }

            @Override
            public void onPermissionsPartiallyGranted(List<String> denied, List<String> granted) {
                new StringBuilder("onPermissionsPartiallyGranted: \ndenied=").append(CommonUtils.listToString(denied))
                        .append("\ngranted=").append(CommonUtils.listToString(granted));
                // A partial grant counts as denied when fine location is among the denied
                // permissions, and as granted otherwise; both callbacks run the same
                // initialisation.
                if (denied.contains(Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    onPermissionsDenied();
                }
                else
                {
                    onPermissionsGranted();
                }

            }
        });
    }
}
