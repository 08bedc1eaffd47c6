package com.cyrotia.audioguide.ui.dialogs;

import android.app.Dialog;

public final class DialogWrapper$1 implements Runnable {

	final DialogWrapper wrapper;
	final Dialog dialog;
	
	public DialogWrapper$1(DialogWrapper p1, Dialog p2) {
		super();
		
		this.wrapper = p1;
		this.dialog = p2;
	}

	
	/**
	 * Dismisses the dialog captured at construction each time it runs.
	 */
	public final void run() {
		dialog.dismiss();
	}
}
