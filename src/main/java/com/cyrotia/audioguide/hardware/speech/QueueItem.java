/*
 * Marker type with no methods, used as the element type of AudioPlayer's queue list.
 */
package com.cyrotia.audioguide.hardware.speech;

public interface QueueItem {
}
