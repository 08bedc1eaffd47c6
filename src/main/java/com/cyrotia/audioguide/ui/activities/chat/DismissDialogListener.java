/*
 * A dialog button listener whose click runs no code; the activity it is given is stored but never
 * read here.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    final CustomHolderMessagesActivity activity;

    DismissDialogListener(CustomHolderMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //Do Nothing
    }
}
