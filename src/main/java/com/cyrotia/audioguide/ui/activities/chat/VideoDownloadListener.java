package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.cyrotia.audioguide.AppPreferences;

final class VideoDownloadListener implements DialogInterface.OnClickListener {

    final CustomHolderMessagesActivity activity;
    final View view;
    final String url;
    final String fileName;

    VideoDownloadListener(CustomHolderMessagesActivity activity, View view, String url, String fileName) {
        this.activity = activity;
        this.view = view;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Below JELLY_BEAN_MR2 the click does nothing and no download starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final String publicKey = activity.chatRoom.publicKey;
            // The AES key is looked up by chat room id in the stored cipherKeys map. The public key
            // comes from the chat room itself.
            final String aesKey = AppPreferences.getInstance().getMap("cipherKeys").get(activity.chatRoom.id);
            activity.startMediaDownload(view, url, fileName, publicKey, aesKey, "VIDEO");
        }
    }
}
