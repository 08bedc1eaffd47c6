/*
 * Refreshes the activity's adapter and then scrolls its recycler view to the stored position, so
 * the position is applied against the refreshed data.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

final class ScrollToCountryRunnable implements Runnable
{
	@Override
	public final void run()
	{
		this.activity.adapter.notifyDataSetChanged();
		this.activity.recyclerView.scrollToPosition(position);
	}
	
	ScrollToCountryRunnable(HotelInfoStartPageActivity activity, int position)
	{
		super();
		this.activity = activity;
		this.position = position;
	}
	
	final int position;
	final HotelInfoStartPageActivity activity;
}
