/*
 * Refills a caller-owned AdsEntry list in the background and tells whichever adapter was supplied
 * about each change. onPreExecute empties the list on the UI thread. doInBackground then hands
 * entries one at a time to publishProgress, and onProgressUpdate appends each one and reports its
 * inserted position, so this task only changes the list on the UI thread. Selected entries come
 * first, followed by extra entries that are not already selected. When nothing is selected, a
 * quick search instead shows a single placeholder entry built from args. onPostExecute posts an
 * empty-message ResultEvent on the shared bus.
 */
package com.cyrotia.audioguide.ui.components.tasks;

import android.os.AsyncTask;

import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.ui.adapters.hotels.PoiGridAdapter;
import com.cyrotia.audioguide.ui.adapters.hotels.PoiHorizontalAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.List;

public final class HotelListLoadTask extends AsyncTask<Void, AdsEntry, String> {
	
	List<AdsEntry> items;
	PoiGridAdapter adapter;
	PoiHorizontalAdapter listAdapter;
	String filterKey;
	String title;
	List<AdsEntry> extraItems;
	boolean quickSearch;
	List<AdsEntry> selectedItems;
	String[] args;
    
    public HotelListLoadTask(boolean _quickSearch, List<AdsEntry> _items, PoiHorizontalAdapter _listAdapter, PoiGridAdapter _adapter,
    		String _filterKey, String _title, List<AdsEntry> _extraItems, List<AdsEntry> _selectedItems, String[] _args) {
    	quickSearch = _quickSearch;
        items = _items;
        adapter = _adapter;
        listAdapter = _listAdapter;
        filterKey = _filterKey;
        title = _title;
        extraItems = _extraItems;
        selectedItems = _selectedItems;
        args = _args;
    }
    
    @Override
    protected void onPreExecute() {
    	
    	// Empty results
    	items.clear();
    	// The grid adapter takes precedence when both are set, so only one adapter is ever
    	// notified.
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    	else if (listAdapter != null) {
    		listAdapter.notifyDataSetChanged();
    	}
    }

    @Override
    protected String doInBackground(Void... params) {
    	
    	FilterWrapper filter = null;
    	if (filterKey != null && !filterKey.isEmpty()) {
	    	if (AppData.getInstance().getMapOfNodeFilters() != null) {
	    		filter = AppData.getInstance().getMapOfNodeFilters().get(filterKey);
	    	}
    	}
    	
    	AppData.getInstance().getLastUserLocation();
        final LatLng userLatLng = DeviceUtils.getInstance().getLocation();
    	    	
    	AppData.getInstance().getRandomToken();
    	
    	if (userLatLng != null) {
	    	if (filterKey != null && !filterKey.isEmpty()) {
	    		if (AppData.getInstance().getMapOfNodeFilters() != null) {
	    			filter = AppData.getInstance().getMapOfNodeFilters().get(filterKey);	
	    		}
	    	}   	
    	}

    	// This runs on the background thread; each publishProgress call queues one entry for
    	// onProgressUpdate on the UI thread, in publishing order.
    	publishItems();
    	
    	return "";
    }
    
    private void publishItems() {
    	// Publish selected first
        if (selectedItems.isEmpty() == false) {
        	for (AdsEntry adsEntry : selectedItems) {
        		if (adsEntry != null) {
        			publishProgress(adsEntry);
        		}
        	}
        }
        else if (quickSearch) {
    		// With nothing selected, a quick search needs args to hold at least two elements;
    		// args[1], upper-cased, becomes the title of a placeholder entry with displayFlags 1.
    		String selectedTitle = args[1].toUpperCase();
    		AdsEntry emptyEntry = new AdsEntry();
    		emptyEntry.title = selectedTitle;
    		emptyEntry.displayFlags = 1;
    		publishProgress(emptyEntry);
        }
        // Add the extra items if any
        if  (extraItems != null) {
        	List<AdsEntry> selected = selectedItems;
        	for (AdsEntry adsEntry : extraItems) {
        		
        		// Selected already added
        		if (selected.contains(adsEntry) == false) {
        			
        			// Not a Quick Click search then add to results
        			if (quickSearch == false) {
        				publishProgress(adsEntry);
        			}
        		}
        	}
        }
    }
    
    
    @Override
    protected void onPostExecute(final String result) {
    	
    	// Signals this task result to the UI
    	final ResultEvent resultEvent = new ResultEvent(result);
    	EventBusHolder.getInstance().post(resultEvent);
        
    }
    
    
    @Override
    protected void onProgressUpdate(AdsEntry... values) {
    	// publishItems passes exactly one entry per call, so only values[0] is used; after the add
    	// its index is size minus one, e.g. the third entry is reported at position 2.
    	items.add(values[0]);
    	if (adapter != null) {
    		adapter.notifyItemInserted(items.size()-1);
    	}
    	else if (listAdapter != null) {
    		listAdapter.notifyItemInserted(items.size()-1);
    	}
    }
}
