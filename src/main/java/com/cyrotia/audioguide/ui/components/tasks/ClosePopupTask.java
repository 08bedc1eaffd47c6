/*
 * Dismisses a popup menu's window on the UI thread after a background step that does no work, then
 * posts a ResultEvent carrying the background result string on the shared event bus. A null menu
 * or a null window skips the dismissal, but the event is still posted.
 */
package com.cyrotia.audioguide.ui.components.tasks;

import android.os.AsyncTask;

import com.cyrotia.audioguide.ui.components.hotels.ItemPopupMenu;

public final class ClosePopupTask extends AsyncTask<Void, Void, String> {
	
    ItemPopupMenu popup;
    
    public ClosePopupTask(ItemPopupMenu _popup) {
        popup = _popup;
    }

    @Override
    protected String doInBackground(Void... params) {
    	
    	return "Executed TaskClosePopup";
    }
    
    @Override
    protected void onPostExecute(final String result) {
    	
    	if(popup != null && popup.popupWindow != null) {
    		popup.popupWindow.dismiss();
    	}
    	
    	// Signals this task result to the UI
    	final ResultEvent resultEvent = new ResultEvent(result);
    	EventBusHolder.getInstance().post(resultEvent);
        
    }
}
