package com.cyrotia.audioguide.data;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Tracker;

/**
 * A journal tracker shown as a marker on the map. The id is "<journal id>:<tracker time>".
 */
public class MarkerMapData {
    public static final int STAT_DEL = 1;

    private String id;
    private Tracker tracker;
    private Marker marker;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJournalId() {
        return id.substring(0, id.lastIndexOf(':'));
    }

    public String getTrackerId() {
        return id.substring(id.lastIndexOf(':') + 1);
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * The tracker's position, or null while no tracker is set.
     */
    public LatLng getPoint() {
        return tracker == null ? null : new LatLng(tracker.getLat(), tracker.getLng());
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
