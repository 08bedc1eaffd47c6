package com.cyrotia.audioguide.ui.activities.chat;

import android.Manifest;
import android.content.DialogInterface;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;

/**
 * Requests the record audio permission when the dialog button is clicked.
 */
final class RecordAudioPermissionListener implements DialogInterface.OnClickListener {

    final CustomHolderMessagesActivity activity;

    RecordAudioPermissionListener(CustomHolderMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The permission result arrives later through the listener. Only a grant goes on to
        // showRecorderPanel; a denial changes nothing.
        activity.requestPermissionsWithListener(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionRequestListener() {
            @Override
            public void onPermissionsGranted() {
                activity.showRecorderPanel();
            }

            @Override
            public void onPermissionsDenied() {
                //Do Nothing
            }
        });
    }
}
