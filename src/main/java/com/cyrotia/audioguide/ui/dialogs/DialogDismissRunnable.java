/*
 * Wraps a Dialog dismissal as a Runnable that can be handed to anything running Runnables; run
 * only calls dismiss.
 */
package com.cyrotia.audioguide.ui.dialogs;

import android.app.Dialog;

public final class DialogDismissRunnable implements Runnable {

	final DialogWrapper wrapper;
	final Dialog dialog;
	
	public DialogDismissRunnable(DialogWrapper wrapper, Dialog dialog) {
		super();
		
		this.wrapper = wrapper;
		this.dialog = dialog;
	}

	
	public final void run() {
		dialog.dismiss();
	}
}
