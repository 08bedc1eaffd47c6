/*
 * Event with no fields, distinguished only by its type.
 */
package com.cyrotia.audioguide.ui.event;

public class ResetEvent implements UiEvent {
}
