package com.cyrotia.audioguide.data.graphhopper;

public interface GraphHoperDataLoadedListener {
    void onDataLoaded();
}
