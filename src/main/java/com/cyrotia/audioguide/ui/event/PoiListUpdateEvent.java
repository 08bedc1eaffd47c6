/*
 * Event carrying a filter over the current POI queue plus the lists of POIs added and removed;
 * both lists are kept as the references passed in.
 */
package com.cyrotia.audioguide.ui.event;

import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.ui.playback.PoiList;

import java.util.List;

/**
 * Событие сообщает об изменении состава POI-заметок
 */
public class PoiListUpdateEvent implements UiEvent {
    public PoiList.PoiFilter2 presenterState;
    public List<AGPoi> added;
    public List<AGPoi> removed;

    /**
     * BaseNavigationController builds this after each location update's POI comparison.
     */
    public PoiListUpdateEvent(PoiList.PoiFilter2 newf, List<AGPoi> added,
                              List<AGPoi> removed) {
        this.presenterState = newf;
        this.added = added;
        this.removed = removed;
    }
}
