/*
 * Blocks a background thread until the network is seen as available, then posts a ResultEvent
 * whose message ends with the caller's suffix.
 */
package com.cyrotia.audioguide.ui.components.tasks;

import android.os.AsyncTask;

import com.cyrotia.audioguide.hardware.DeviceUtils;

public final class WaitForNetworkTask extends AsyncTask<Void, Void, String> {
	private String suffix;
	
    public WaitForNetworkTask(String _suffix) {
    	suffix = _suffix;
    }

    @Override
    protected String doInBackground(Void... params) {
    	
    	int count = 0;
    	
    	// Checks every 2 seconds with a counter that rises when the network is available and
    	// falls, never below zero, when it is not. The loop's only exit is when the counter
    	// reaches 2, e.g. available, unavailable, available, available gives 1, 0, 1, 2 and ends
    	// after about 8 seconds.
    	while(true) {
    		
    		try {
    			Thread.sleep(2*1000);
    		}
    		catch (InterruptedException ie) {
    		}

    		if (DeviceUtils.isNetworkAvailable()) {
    			count++;
    			if (count >= 2) break;
    		}
    		else {
    			if (count > 0) count--;
    		}
    	}
    	
    	return "Executed TaskWaitForNetwork";
    }
    
    
    @Override
    protected void onPostExecute(final String result) {
    	
    	// Signals this task result to the UI
    	final ResultEvent resultEvent = new ResultEvent(result + "-" + suffix);
    	EventBusHolder.getInstance().post(resultEvent);
        
    }
}
