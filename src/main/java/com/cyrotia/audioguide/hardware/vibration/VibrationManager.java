/*
 * Process-wide VibrationManager that plays a VibrationPattern on the system vibrator unless the
 * "vibration" preference is off. init must run with a Context before getInstance returns anything
 * but null.
 */
package com.cyrotia.audioguide.hardware.vibration;

import android.content.Context;
import android.os.Vibrator;

import com.cyrotia.audioguide.AppPreferences;

public class VibrationManager implements VibrationListener {

    private static volatile VibrationManager instance = null;

    public static VibrationManager getInstance() {
        return VibrationManager.instance;
    }

    /**
     * Double-checked locking on the class with a volatile field, so concurrent first calls build
     * one instance; later calls ignore their Context.
     */
    public static void init(Context context) {
        if (VibrationManager.instance == null) {
            synchronized (VibrationManager.class) {
                if (VibrationManager.instance == null) {
                    VibrationManager.instance = new VibrationManager(context);
                }
            }
        }
    }

    private Vibrator vibrator;

    private boolean muted = false;

    private VibrationManager(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public final void vibrate(VibrationPattern pattern) {
        // Read on every call, so turning the preference off takes effect at the next vibration; a
        // missing key counts as on.
        muted = ! AppPreferences.getInstance().preferences.getBoolean("vibration", true);
        if (muted) return;
        // A repeat index of -1 plays the pattern once.
        vibrator.vibrate(pattern.getPattern(), -1);
    }
}
