/*
 * Event carrying the previous and the new route step; ArrivalState passes null as the previous
 * step when it resets to a leg's first step.
 */
package com.cyrotia.audioguide.ui.event;

import com.cyrotia.mtg.model.mobile.DirectionsStep;

/**
 * Информирует об изменении шага
 */
public class StepChangeEvent implements UiEvent {
    public DirectionsStep from;
    public DirectionsStep to;

    public StepChangeEvent(DirectionsStep from, DirectionsStep to) {
        this.from = from;
        this.to = to;
    }
}
