/*
 * Event with no fields; its type alone carries the meaning.
 */
package com.cyrotia.audioguide.ui.event;

public class IdleEvent implements UiEvent {
}
