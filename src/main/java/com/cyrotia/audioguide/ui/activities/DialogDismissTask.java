/*
 * TimerTask that dismisses the given dialog when a Timer runs it; run touches only the dialog, not
 * the stored activity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;

import java.util.TimerTask;

final class DialogDismissTask extends TimerTask {
	final AGActionBarActivity activity;
	final Dialog dialog;
	
	DialogDismissTask(AGActionBarActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void run()
	{
		dialog.dismiss();
		return;
	}
}
