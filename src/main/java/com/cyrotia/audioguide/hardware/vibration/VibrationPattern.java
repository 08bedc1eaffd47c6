/*
 * Timing arrays for the Vibrator in milliseconds, alternating wait and buzz and starting with a 0
 * ms wait. TripleShort, for example, gives three 300 ms pulses with 300 ms pauses between them.
 */
package com.cyrotia.audioguide.hardware.vibration;

public enum VibrationPattern {
    Long(new long[] { 0, 600}),
    TripleShort(new long[] { 0, 300, 300, 300, 300, 300}),
    TripleLong(new long[] { 0, 600, 300, 600, 300, 600}),
    Short(new long[] { 0, 300});

    private long[] pattern;

    VibrationPattern(long[] pattern) {
        this.pattern = pattern;
    }

    public final long[] getPattern() {
        // Returns the shared array itself, so a caller that changes it changes the pattern for
        // everyone.
        return pattern;
    }
}
