package com.cyrotia.audioguide.data;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.components.RoutePath;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A journal's route shown on the map: its points (cached in the ObjectStore) and the markers and
 * paths drawn for it, which are not stored.
 */
public class RouteMapData {
    public static final int STAT_DEL = 1;

    private ArrayList<LatLng> points;
    private transient Journal journal;
    private transient List<Marker> markers;
    private transient List<RoutePath> paths;
    private transient int status;

    public ArrayList<LatLng> getPoints() {
        return points;
    }

    public Journal getJournal() {
        return journal;
    }

    public void setJournal(Journal journal) {
        this.journal = journal;
    }

    public List<Marker> getMarkers() {
        if (markers == null) {
            markers = new ArrayList<>();
        }
        return markers;
    }

    public void setMarkers(List<Marker> markers) {
        this.markers = markers;
    }

    public List<RoutePath> getPaths() {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        return paths;
    }

    public void setPaths(List<RoutePath> paths) {
        this.paths = paths;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
