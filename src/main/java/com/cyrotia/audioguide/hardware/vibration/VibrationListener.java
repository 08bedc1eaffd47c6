/*
 * Contract for anything that can play a VibrationPattern.
 */
package com.cyrotia.audioguide.hardware.vibration;

public interface VibrationListener {
    void vibrate(VibrationPattern pattern);
}
