package com.cyrotia.audioguide.ui.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.vibration.VibrationManager;
import com.cyrotia.audioguide.ui.event.StepChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class NotificationVibratorTest {

    @Test
    public void aStepChangeVibratesThreeShortPulsesWithoutSpeechUnlessVibrationIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        VibrationManager.init(app);
        NotificationVibrator.init(VibrationManager.getInstance());
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

        AppPreferences.getInstance().setSpeechAlways(false);
        RouteController.getInstance().post(new StepChangeEvent(null, null));
        assertArrayEquals(new long[] {0, 300, 300, 300, 300, 300}, vibrator.getPattern());

        vibrator.reset();
        AppPreferences.getInstance().preferences.edit().putBoolean("vibration", false).commit();
        RouteController.getInstance().post(new StepChangeEvent(null, null));
        assertFalse(vibrator.isVibrating());
    }
}
