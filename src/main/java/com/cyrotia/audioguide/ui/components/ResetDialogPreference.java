/*
 * A dialog preference whose confirm button writes a fixed set of playback, notification and
 * navigation-engine defaults, then closes the settings screen.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ui.activities.SettingsActivity;

public class ResetDialogPreference
extends DialogPreference {
    private Context context;

    public ResetDialogPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Other buttons go only to the default handling below.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppPreferences appPreferences = AppPreferences.getInstance();
            // Each key is written with its own synchronous commit, so if a commit fails, the
            // values written before it stay saved.
            appPreferences.preferences.edit().putBoolean("autoplay", false).commit();
            appPreferences.preferences.edit().putBoolean("mute", false).commit();
            appPreferences.preferences.edit().putBoolean("allow_dow_map", false).commit();
            appPreferences.preferences.edit().putBoolean("repeat_poi_notification", false).commit();
            // Speech-always is set through the AppPreferences setter instead of the raw editor.
            appPreferences.setSpeechAlways(true);
            appPreferences.preferences.edit().putBoolean("vibration", true).commit();
            appPreferences.preferences.edit().putInt("audio_volume", 100).commit();
            appPreferences.preferences.edit().putInt("notification_volume", 100).commit();
            appPreferences.preferences.edit().putInt("engine_treshold_distance", 5).commit();
            appPreferences.preferences.edit().putInt("engine_segment_endpoint_radius", 30).commit();
            appPreferences.preferences.edit().putInt("engine_turn_notification_distance", 30).commit();
            appPreferences.preferences.edit().putInt("engine_turn_notification_distance", 30).commit();
            ((SettingsActivity)this.context).finish();
        }
        // Every button, the confirm button included, reaches DialogPreference's default handling.
        super.onClick(dialogInterface, which);
    }
}
