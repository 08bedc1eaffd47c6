/*
 * Adapts a Dialog to DialogInterface by forwarding cancel and dismiss to it. Because the dialog
 * field is public, replacing it retargets both calls.
 */
package com.cyrotia.audioguide.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogWrapper implements DialogInterface {

    public Dialog dialog;

    public DialogWrapper(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void cancel() {
        dialog.cancel();
    }

    @Override
    public final void dismiss() {
        dialog.dismiss();
    }
}
