package com.cyrotia.audioguide.beacon;

/**
 * Called on every timer tick after start() and once from stop(); may run on the timer thread.
 */
public interface BeaconListener {
    void onBeaconsUpdated();
}
