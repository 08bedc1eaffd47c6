package com.cyrotia.audioguide.ui.event;

/**
 * Событие
 */
public interface UiEvent {
}
