/*
 * Waits until the shared InputTimer's timestamp is more than 1500 ms old, then stores the trimmed
 * text as a search filter in AppData and posts a ResultEvent. The timer object belongs to the
 * caller, so the wait keeps extending for as long as its timestamp keeps moving forward.
 */
package com.cyrotia.audioguide.ui.components.tasks;

import android.os.AsyncTask;
import android.text.Editable;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;

import java.util.HashMap;

public final class SearchWordTask extends AsyncTask<Void, Void, String> {
	
	InputTimer timer;
    String searchWord;
    Editable text;
    
    public SearchWordTask(InputTimer _timer, String _searchWord, Editable _text) {
        timer = _timer;
        searchWord = _searchWord;
        text = _text;
    }
    
    @Override
    protected void onPreExecute() {
    	
    }

    @Override
    protected String doInBackground(Void... params) {
    	
    	String result = "Executed TaskHandleQuickClickOnSearchWord";
    	
    	// Check if the time elapsed between the last event and 'now' is less than the threshold.
    	long diff = System.currentTimeMillis() - timer.timestamp;
    	// The loop polls every 300 ms, e.g. a timestamp set 200 ms before the first check is
    	// re-checked at about 500, 800, 1100, 1400 and 1700 ms, and the loop exits at 1700. An
    	// interrupt only shortens one sleep.
    	while (diff <= 1500) {

    		try {
                Thread.sleep(300);
            } catch (InterruptedException ie){}
    		
        	// Now re-evaluate 
    		diff = System.currentTimeMillis() - timer.timestamp;
        }
        
        // Apply search word filter
        if (searchWord != null && !searchWord.isEmpty()) {
	        if (AppData.getInstance().getMapOfNodeFilters() == null) {
	        	AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
	        }
	        if (AppData.getInstance().getMapOfNodeFilters().get(searchWord) == null) {
	        	AppData.getInstance().getMapOfNodeFilters().put(searchWord, new FilterWrapper());
	        }
	        AppData.getInstance().getMapOfNodeFilters().get(searchWord).setSearchWord(text.toString().trim());
        }
        else {
        	AppData.getInstance().setMapSearchWordFilter(text.toString().trim());
        }
    	
    	return result;
    }

    
    @Override
    protected void onPostExecute(final String result) {
    	
    	// Clear shared resources
    	searchWord = null;
    	text = null;
    	timer = null;
    	
    	// Signals this task result to the UI
    	final ResultEvent resultEvent = new ResultEvent(result);
    	EventBusHolder.getInstance().post(resultEvent);
        
    }
    
    
    @Override
    protected void onProgressUpdate(Void... values) {
        
    }
    
    
}
