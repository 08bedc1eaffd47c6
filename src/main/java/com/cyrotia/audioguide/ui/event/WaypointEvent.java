/*
 * Event carrying a waypoint and a filter over the POI queue; ArrivalState posts it with the
 * waypoint current before it moves on, plus a filter created from the queue at that moment.
 */
package com.cyrotia.audioguide.ui.event;

import com.cyrotia.audioguide.ui.playback.PoiList;
import com.cyrotia.mtg.model.mobile.Waypoint;

/**
 * Вызывается, когда гид-аудио подходит к очередной точке маршрута
 */
public class WaypointEvent implements UiEvent {
    public Waypoint waypoint;
    public PoiList.PoiFilter2 presenterState;

    public WaypointEvent(Waypoint wp, PoiList.PoiFilter2 presenterState) {
        this.waypoint = wp;
        this.presenterState = presenterState;
    }
}
