/*
 * Runnable that looks up the beacon layout, stores it in the activity's beaconLayout field and
 * makes it visible; since it changes a view, it has to run on the UI thread.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.nidwalden.R;

final class ShowBeaconLayoutRunnable implements Runnable {
	final AGActionBarActivity activity;
    
	ShowBeaconLayoutRunnable(AGActionBarActivity activity)
    {
    	super();
    	this.activity = activity;
    }
	
	public final void run()
	{
		activity.beaconLayout = activity.findViewById( R.id.beaconLL );
		// findViewById returns null when the current layout has no beaconLL view; the field then
		// holds null.
		if( activity.beaconLayout != null )
			activity.beaconLayout.setVisibility( View.VISIBLE );
		return;
	}
}
