/*
 * Gives the grid span for each adapter position by wrapping it into cityList with a modulo. Items
 * whose viewType is 4 take the activity's wideSpanSize, and all others take one span. With 10
 * cities, position 23 reads index 3. Lookup failures are logged and fall back to one span.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import androidx.recyclerview.widget.GridLayoutManager;

import com.cyrotia.audioguide.ui.components.CityDrawableCallback;

import crash.log.AppLog;

final class CitiesRowSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
	CitiesRowSpanSizeLookup(HotelInfoStartPageActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public final int getSpanSize(int position)
	{
		int index = this.activity.cityList.size();
		int i = 1;
		index = position % index;
		try {
			if (((CityDrawableCallback)HotelInfoStartPageActivity.getItemAt(activity.cityList, index)).viewType == 4) {
				return activity.wideSpanSize;
			}
		} catch (Exception localException) {
			AppLog.error("HotelInfoStartPageActivity", "Exception!!!", localException);
		}
		return i;
	}
	
	final HotelInfoStartPageActivity activity;
}
