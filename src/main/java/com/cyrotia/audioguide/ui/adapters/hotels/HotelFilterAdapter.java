/*
 * Shows the filter options that are not selected as a list of icon-and-label rows, and hands a tap
 * on a row to the hosting activity's toggleFilter. The constructor sorts every option by key into
 * either a selected set or an ordered visible list, and maps each key to its option. selectFilter
 * and deselectFilter rebuild the visible list from the full filter list in its original order, so
 * getItemCount and onBindViewHolder read the current visible keys. One drawable cache is shared by
 * all rows' image loads, and the first topMarginItems rows get a larger top margin.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;
import com.cyrotia.audioguide.ui.components.hotels.FilterOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HotelFilterAdapter extends RecyclerView.Adapter {
	/**
	 * All options in display order; the visible list is always rebuilt from this order, so rows
	 * keep their relative positions when the selection changes.
	 */
	public List<FilterOption> filters;
	/**
	 * Keys of unselected options, one per row; a row's adapter position is its index here.
	 */
	public List<String> visibleIds;
	/**
	 * Keys counted as selected; a key in this set gets no row.
	 */
	public Set<String> selectedIds;
	Activity activity;
	/**
	 * Filled once in the constructor from filters, so every key that can appear in visibleIds is
	 * found here at bind time.
	 */
	Map<String,FilterOption> filtersById;
	Map<String, Drawable> drawableCache;
	/**
	 * How many leading rows get the larger top margin in onBindViewHolder.
	 */
	int topMarginItems;
	/**
	 * 0 gives those leading rows a 40-pixel top margin; any other value gives 60.
	 */
	int sizeMode;
	
	public HotelFilterAdapter(Activity activity, List<FilterOption> filters,
							  int topMarginItems, int sizeMode) {
		this.activity = activity;
		this.filters = filters;
		this.topMarginItems = topMarginItems;
		this.sizeMode = sizeMode;
		
		visibleIds = new ArrayList<>();
		filtersById = new HashMap<>();
		selectedIds = new HashSet<>();
		for (FilterOption filter : filters) {
			// get status
			String filterKey = new String(filter.key);
			boolean filterSelected = false;
			
			// A parent counts as selected when at least one child is, e.g. children with selected
			// flags false and true mark it selected; the parent's own flag is read only when it
			// has no children.
			if (filter.getChildren().size() > 0) {
				// the filter is selected if any of its children is
				for (FilterOption childFilter : filter.getChildren()) {
					if (childFilter.selected) {
						filterSelected = true;
						break;
					}
				}
			} else {
				filterSelected = filter.selected;
			}
			
			// unselected filters stay visible
			if (!filterSelected) {
				visibleIds.add(filterKey);
			} else {
				selectedIds.add(filterKey);
			}
			
			// With duplicate keys the later option replaces the earlier one here while the key is
			// listed twice, so both rows bind to the later option.
			filtersById.put(filterKey, filter);
		}
		drawableCache = new HashMap<>();
	}

	@Override
	public int getItemCount() {
		return visibleIds.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.map_hotels_filters_full_screen_item, viewGroup, false);
		return new FilterViewHolder(v);
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		FilterViewHolder holder = (FilterViewHolder) viewHolder;
		String key = visibleIds.get(position);
		final FilterOption option = filtersById.get(key);
		
		// the size of the first element
		if (position < topMarginItems) {
			// set different margin
			int topMargin = 40;
			if (sizeMode != 0) topMargin = 60;
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, topMargin, 0, 0);
			// The new LinearLayout params drop any margins from the layout file, which is why the
			// else branch restores the saved params when a recycled holder is bound below the
			// leading rows.
			holder.itemLayout.setLayoutParams(params);
		} else if (holder.itemLayout.getLayoutParams() != holder.defaultParams) {
			// restore the layout params the row was created with
			holder.itemLayout.setLayoutParams(holder.defaultParams);
		}
		
		// load the image, set the title
		Drawable img = option.loadImage(holder.iconView, drawableCache);
		// When loadImage gives null, the fallback is a fixed icon for the key userThisDayComments
		// and the launcher icon for every other key.
		if (img != null) {
			holder.iconView.setImageDrawable(img);
		} else {
			if (option.key.equals("userThisDayComments")) {
				holder.iconView.setImageResource(R.drawable.walking_man_128_orange);
			} else {
				holder.iconView.setImageResource(R.drawable.ic_launcher_any);
			}
		}
		
		holder.titleView.setText(option.label);
		
		// action
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			// Only a HotelInfoRouteActivity host reacts; under any other activity the tap does
			// nothing.
			@Override
			public void onClick(View view) {
				// toggle
				if (activity instanceof HotelInfoRouteActivity) {
					(((HotelInfoRouteActivity) activity)).toggleFilter(option, true);
				}
			}
		});
	}
	
	/**
	 * Keeps the row views plus the layout params the item had when inflated, so onBindViewHolder
	 * can undo its margin override by reference comparison.
	 */
	final class FilterViewHolder extends RecyclerView.ViewHolder {
		LinearLayout itemLayout;
		ImageView iconView;
		TextView titleView;
		ViewGroup.LayoutParams defaultParams;
		
		public FilterViewHolder(View itemView) {
			super(itemView);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
			// Captured right after inflation, before any bind replaces the params, so it is the
			// object the comparison in onBindViewHolder checks against.
			defaultParams = itemLayout.getLayoutParams();
			iconView = (ImageView) itemView.findViewById(R.id.icon);
			titleView = (TextView) itemView.findViewById(R.id.itemTitle);
		}
	}
	
	/**
	 * Removes the key from the selected set and rebuilds visibleIds by walking filters in order.
	 * Only the lists change here; the RecyclerView shows the new rows once it is notified of the
	 * change.
	 */
	public void deselectFilter(String filterId) {
		selectedIds.remove(filterId);
		
		// build again the visibleIds list
		visibleIds.clear();
		for (FilterOption filter : filters) {
			// get status
			String filterKey = new String(filter.key);
			if (!selectedIds.contains(filterKey)) visibleIds.add(filterKey);
		}
		
	}
	
	/**
	 * Adds the key and rebuilds visibleIds: e.g. filters a, b, c with a selected give visible b,
	 * c, and selecting c leaves only b. A key not present in filters enters the set but hides no
	 * row.
	 */
	public void selectFilter(String filterId) {
		selectedIds.add(filterId);
		
		// build again the visibleIds list
		visibleIds.clear();
		for (FilterOption filter : filters) {
			// get status
			String filterKey = new String(filter.key);
			if (!selectedIds.contains(filterKey)) visibleIds.add(filterKey);
		}
		
	}
}
