package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.playback.DataLoader;
import com.cyrotia.audioguide.workers.NotificationsUpdateWorker;
import com.cyrotia.audioguide.workers.SubscribeWorker;
import com.cyrotia.audioguide.workers.UnsubscribeWorker;
import com.cyrotia.server.StandInServer;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pushes as Firebase hands them to the service, and the workers they start, with the server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Files.write(new File(data.getRoot(), "notifications.json").toPath(), ("[{\"id\":\"n1\",\"ownerId\":\"h42\","
                + "\"ownerInfo\":\"Lake Hotel\",\"title\":\"Pool open\",\"description\":\"Until 9 pm\","
                + "\"createdAt\":1700000000000}]").getBytes(StandardCharsets.UTF_8));
        server = ServedCity.servePartner(data.getRoot());
        AppPreferences.getInstance().setHotelId("h42");
        AppPreferences.getInstance().setHotelCityId("c7");
        AppPreferences.getInstance().setHotelLanguage("de");
        AppPreferences.getInstance().setString("current_firebase_token", "device-token");
        HotelInfoPreferences.storeToken("user-token");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void partnerContextValuesFromThePartnersTopicSwitchItToAlternativeMode() throws Exception {
        ServedCity.loadPartner("h2", "h2");
        List<String> loaded = new ArrayList<>();
        DataLoader.getInstance().listener = loaded::add;
        // A country banner as the start page loads it: downloaded into RESTImageCache/images/countries.
        File banner = new File(this.data.getRoot(), "images/countries/ch.png");
        banner.getParentFile().mkdirs();
        Files.write(banner.toPath(), new byte[]{1});
        AppData.getInstance().getBackgroundImageByName("images/countries/ch.png", new LinearLayout(context), null, true, true, false);
        File cache = new File(DeviceUtils.getStoragePath(), "RESTImageCache");
        File image = new File(cache, "images/countries/ch.png");
        for (int i = 0; i < 100 && !image.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(image.exists());

        Bundle data = new Bundle();
        data.putString("from", "/topics/h2");
        data.putString("system_message", "partner_context_values");
        data.putString("pool_open", "true");
        data.putString("water", "24");
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(new RemoteMessage(data));

        Map<String, String> stored = AppPreferences.getInstance().getMap("partnersInAlterMode");
        assertEquals("state_1", stored.get("h2"));
        assertEquals("pool_open:true@@water:24", stored.get("h2_cv"));
        assertEquals(Collections.singletonList("setPartnerInAlterMode"), loaded);
        assertEquals(0, cache.list().length);
    }

    @Test
    public void aNotificationPushIsPostedAndItsSenderUnsubscribedFromIt() throws Exception {
        FirebaseService.subscribe();
        meetConstraints(SubscribeWorker.class);
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.notification.title", "Lake Hotel");
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(new RemoteMessage(push));
        meetConstraints(NotificationsUpdateWorker.class);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        for (int i = 0; i < 100 && posted == null; i++) {
            posted = shadowOf(manager).getNotification("n1".hashCode());
            Thread.sleep(50);
        }
        assertNotNull(posted);
        assertEquals(1, AppPreferences.getInstance().getNotifications().size());
        assertTrue(AppPreferences.getInstance().getNotifications().iterator().next().contains("Pool open"));

        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        HotelInfoInformationActivity shown = Robolectric.buildActivity(HotelInfoInformationActivity.class, open).setup().get();
        shown.findViewById(R.id.unsubscribe_button).performClick();
        WorkInfo info = meetConstraints(UnsubscribeWorker.class);
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(info.getId()).get().getState());
        assertFalse(AppPreferences.getInstance().getEnPushOwners().contains("h42"));
        assertNull(AppPreferences.getInstance().preferences.getString("owner_id_to_unsubscribe", null));
    }

    @Test
    public void theSubscribeWorkerSubscribesTheHotelAndEnablesItsPushes() throws Exception {
        FirebaseService.subscribe();
        WorkInfo info = meetConstraints(SubscribeWorker.class);

        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(info.getId()).get().getState());
        assertTrue(AppPreferences.getInstance().getEnPushOwners().contains("h42"));
    }

    /** The one request enqueued for the worker class, run now that its network constraint is met. */
    private WorkInfo meetConstraints(Class<?> worker) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(worker.getName()).get();
        assertEquals(1, infos.size());
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(infos.get(0).getId());
        return infos.get(0);
    }
}
