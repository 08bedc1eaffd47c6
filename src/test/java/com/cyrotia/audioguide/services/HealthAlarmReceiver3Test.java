package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nidwalden.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HealthAlarmReceiver3Test {

    @Test
    public void theReminderAlarmRemindsOfAPillDueNow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SelfProtectionData pill = new SelfProtectionData();
        pill.setId("pill1");
        pill.setParam1("on");
        pill.setParam2("Aspirin");
        pill.setParam3(new SimpleDateFormat("H:mm").format(new Date()));
        pill.setParam5("pillsetting");
        PushHistoryDB.getInstance().insertOrUpdateSelfProtectionItem(pill);

        AGApplication.scheduleReminders(false);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(HealthAlarmReceiver3.class.getName(), fired.getComponent().getClassName());
        new HealthAlarmReceiver3().onReceive(app, fired);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification("pill1", 5469);
        assertNotNull(reminder);
        assertEquals(app.getString(R.string.take_medication), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Aspirin", reminder.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        List<SelfProtectionData> reminders = PushHistoryDB.getInstance().getReminders("pills");
        assertEquals(1, reminders.size());
        assertEquals("pill1", reminders.get(0).getParam7());
    }
}
