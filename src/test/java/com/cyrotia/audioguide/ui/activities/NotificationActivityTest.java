package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void aStoredNotificationOpensInTheInformationScreen() {
        AppData.getInstance().setContainer(new AppDataContainer(null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
        AppData.getInstance().setWasContainerUpdated(true);
        AppPreferences.getInstance().addNotification("{\"name\":\"Pool closed\"}");

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoInformationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"name\":\"Pool closed\"}", opened.getStringExtra("json_node"));
        assertEquals(2, opened.getIntExtra("button_code", 0));
    }
}
