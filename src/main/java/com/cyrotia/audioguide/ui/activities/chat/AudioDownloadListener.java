/*
 * Handles a dialog button click that downloads an audio message. It first checks the platform
 * version, then reads the chat room's public key and the AES key stored under the room id in the
 * cipherKeys preference map. Both keys go to the activity's media download together with the view,
 * URL, file name and the type AUDIO.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.cyrotia.audioguide.AppPreferences;

final class AudioDownloadListener implements DialogInterface.OnClickListener {

    final CustomHolderMessagesActivity activity;
    final View view;
    final String url;
    final String fileName;

    AudioDownloadListener(CustomHolderMessagesActivity activity, View view, String url, String fileName) {
        this.activity = activity;
        this.view = view;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final String publicKey = activity.chatRoom.publicKey;
            // Nothing here checks whether the room id has an entry before the value is passed on.
            final String aesKey = AppPreferences.getInstance().getMap("cipherKeys").get(activity.chatRoom.id);
            // Between JELLY_BEAN_MR2 and KITKAT the keys are read, but no download is
            // started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.startMediaDownload(view, url, fileName, publicKey, aesKey, "AUDIO");
            }
        }
    }
}
