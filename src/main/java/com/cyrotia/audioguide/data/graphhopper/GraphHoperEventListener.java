package com.cyrotia.audioguide.data.graphhopper;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

public interface GraphHoperEventListener {
    void onPathCalculated(ArrayList<LatLng> points, double distance, long time);

    void onDataLoadingFinished();
}
