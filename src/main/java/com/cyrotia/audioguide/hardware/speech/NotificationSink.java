/*
 * Contract for a one-shot notification sound that callers can check before playing.
 */
package com.cyrotia.audioguide.hardware.speech;

public interface NotificationSink {

     public void play();

     public boolean isEnabled();

}
