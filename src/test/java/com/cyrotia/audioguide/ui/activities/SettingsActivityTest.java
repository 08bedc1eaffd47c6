package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import com.cyrotia.audioguide.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void aTickedSettingIsWhatTheAppReads() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(AppPreferences.getInstance().isAutoplay());

        CheckBoxPreference autoplay = (CheckBoxPreference) activity.getPreferenceScreen().findPreference("autoplay");
        autoplay.setChecked(true);

        assertTrue(AppPreferences.getInstance().isAutoplay());
    }
}
