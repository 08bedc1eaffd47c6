/*
 * TimerTask that dismisses its dialog when run; unlike DialogDismissTask, it does nothing when the
 * dialog is null.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;

import java.util.TimerTask;

final class TimedDialogDismissTask extends TimerTask {
	final AGActionBarActivity activity;
	final Dialog dialog;
	
	TimedDialogDismissTask( AGActionBarActivity activity, Dialog dialog )
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void run()
	{
		if( dialog == null )
			return;
		dialog.dismiss();
		return;
	}
}
