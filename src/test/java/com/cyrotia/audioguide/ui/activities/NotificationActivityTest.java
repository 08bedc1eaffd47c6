package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void aStoredNotificationOpensInTheInformationScreen() throws Exception {
        StandInServer server = ServedCity.serve(data.getRoot());
        try {
            ServedCity.load();
            AppPreferences.getInstance().addNotification("{\"name\":\"Pool closed\"}");

            NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();

            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(HotelInfoInformationActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("{\"name\":\"Pool closed\"}", opened.getStringExtra("json_node"));
            assertEquals(2, opened.getIntExtra("button_code", 0));
        } finally {
            server.stop();
        }
    }
}
