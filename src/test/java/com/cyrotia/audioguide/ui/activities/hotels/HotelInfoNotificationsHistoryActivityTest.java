package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.NotificationHistoryData;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoNotificationsHistoryActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        Files.write(new File(data.getRoot(), "notifications.json").toPath(), ("[{\"id\":\"n1\",\"ownerId\":\"h1\","
                + "\"ownerInfo\":\"Lake Inn\",\"title\":\"Spa opens\",\"description\":\"From nine\","
                + "\"imageUrls\":[],\"createdAt\":1700000000000},{\"id\":\"n2\",\"ownerId\":\"h1\",\"ownerInfo\":\"Lake Inn\","
                + "\"title\":\"Boat trip\",\"description\":\"At ten\",\"imageUrls\":[],\"createdAt\":1700100000000},"
                + "{\"id\":\"n3\",\"ownerId\":\"h1\",\"ownerInfo\":\"Lake Inn\",\"title\":\"Advent market\","
                + "\"description\":\"In the hall\",\"imageUrls\":[],\"createdAt\":1702000000000}]").getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void showsTheNotificationsOfTheFollowedPartner() throws Exception {
        TokenHolder user = HttpRequestHelper.sendHttpRequest("https://tourapp.example/rest/auth/registerAnonym",
                new DeviceForm("device-n"), TokenHolder.class).getResponse();
        HttpURLConnection subscribe = (HttpURLConnection) new URL("https://tourapp.example/rest/notifications/subscribe").openConnection();
        subscribe.setRequestMethod("POST");
        subscribe.setDoOutput(true);
        subscribe.setRequestProperty("Authorization", "Bearer " + user.getToken());
        try (OutputStream out = subscribe.getOutputStream()) {
            out.write("{\"ownerId\":\"h1\",\"language\":\"en\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, subscribe.getResponseCode());
        HotelInfoPreferences.storeToken(user.getToken());
        HotelInfoPreferences.storeUserId(user.getUserId());

        HotelInfoNotificationsHistoryActivity activity = Robolectric.buildActivity(HotelInfoNotificationsHistoryActivity.class).setup().get();
        for (int i = 0; i < 100 && PushHistoryDB.getInstance().getNotificationHistoryData("n1") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        NotificationHistoryData stored = PushHistoryDB.getInstance().getNotificationHistoryData("n1");
        assertEquals("Spa opens", stored.getTitle());
        assertEquals("h1", stored.getOwnerId());
        boolean listed = false;
        for (NotificationHistoryData row : PushHistoryDB.getInstance().getAllNotifications("ownerId")) {
            listed |= "Spa opens".equals(row.getTitle());
        }
        assertTrue(listed);
        RecyclerView list = activity.findViewById(R.id.notificationsRecyclerView);
        assertTrue(list.getAdapter().getItemCount() > 0);

        activity.findViewById(R.id.buttonGroupByMonthCV).performClick();
        list = activity.findViewById(R.id.notificationsRecyclerView);
        int months = 0;
        for (NotificationHistoryData row : PushHistoryDB.getInstance().getAllNotifications("month")) {
            if (row.getGuiViewType() == 2) months++;
        }
        assertEquals(2, months);
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void aRefusedHistoryRequestLeavesTheSplashForTheStoredList() throws Exception {
        // credentials of a session that the server no longer knows
        HotelInfoPreferences.storeToken("token-of-an-old-session");
        HotelInfoPreferences.storeUserId("user-of-an-old-session");

        HotelInfoNotificationsHistoryActivity activity = Robolectric.buildActivity(HotelInfoNotificationsHistoryActivity.class).setup().get();
        View list = activity.findViewById(R.id.listLL);
        for (int i = 0; i < 100 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splashFL).getVisibility());
    }
}
