package com.cyrotia.audioguide.ui.playback;

import com.cyrotia.audioguide.model.AGPoi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * POIs are kept both by id and in insertion order; removed ids stay in removedIds so filters can
 * still recognise them.
 */
public final class PoiList {

	// pois container
	private final HashMap<String, AGPoi> poisById = new HashMap<String, AGPoi>();
	private final List<AGPoi> poisList = new ArrayList<AGPoi>();

	// filter params
	final Set<String> hiddenIds = new HashSet<String>();
	final Set<String> removedIds = new HashSet<String>();

	protected PoiList() {
	}

	/**
	 * Called with the lock already held by removePois; an id that is not present is ignored and
	 * not recorded as removed.
	 */
	private synchronized void removePoi(final AGPoi poi) {
		final AGPoi removed = this.poisById.remove(poi.getId());
		if (null != removed) {
			this.poisList.remove(removed);
			this.removedIds.add(removed.getId());
		}
	}

	/**
	 * Creates event getter for selecting filtered subset of POI from whole set of POI.
	 * 
	 * Functionality: Allows to create subset of POI(e.g. filter POI by their states such as
	 * hidden,removed) and collect this subset to list. .
	 * 
	 * @return {@link PoiFilter2}
	 */
	public final PoiFilter2 createFilter() {
		// The filter holds the live list, not a copy, so collect sees later adds and removals.
		return new PoiFilter2(poisList);
	}

	public final synchronized void addPoi(final AGPoi poi) {
		// Adding the same id twice replaces the map entry but appends a second list entry.
		this.poisById.put(poi.getId(), poi);
		this.poisList.add(poi);
	}

	public final synchronized void removePois(final List<AGPoi> pois) {
		for (final AGPoi poi : pois) {
			removePoi(poi);
		}
	}

	public final class PoiFilter2 {
		private List<AGPoi> pois;

		public boolean excludeHidden = false;
		public boolean excludeRemoved = false;
		public boolean active;
		public boolean paused;

		public PoiFilter2(List<AGPoi> pois) {
			// A null list gives an empty filter.
			this.pois = pois == null ? new ArrayList<AGPoi>() : pois;
		}

		public final PoiFilter2 reset() {
			this.excludeHidden = false;
			this.excludeRemoved = false;
			return this;
		}

		public final synchronized void hide(String poiId) {
			// hiddenIds belongs to the outer PoiList and is shared by all its filters, so the
			// outer object is locked.
			synchronized (PoiList.this) {
				hiddenIds.add(poiId);
			}
		}

		public final boolean isNotHidden(AGPoi poi) {
			return (!hiddenIds.contains(poi.getId()));
		}

		/**
		 * Keeps list order; with both flags false every POI is returned.
		 */
		public final List<AGPoi> collect() {
			final List<AGPoi> result = new ArrayList<AGPoi>();
			for (final AGPoi poi : pois) {
				if (excludeHidden && (!isNotHidden(poi))) {
					continue;
				}
				if (excludeRemoved && (!isNotRemoved(poi))) {
					continue;
				}
				result.add(poi);
			}
			return result;
		}

		public final boolean isNotRemoved(AGPoi poi) {
			return !removedIds.contains(poi.getId());
		}

		public final PoiFilter2 getCurrent() {
			return this;
		}

		public final PoiFilter2 getState() {
			return this;
		}

		/**
		 * The first POI that is neither hidden nor removed, or null when there is none.
		 */
		public final AGPoi getSelection() {
			for (final AGPoi poi : pois) {
				if (isNotHidden(poi) && isNotRemoved(poi)) {
					return poi;
				}
			}
			return null;
		}

	}

}
