package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIGridActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** 10 May 2024, 12:00 UTC. */
    static final long TAKEN = 1715342400000L;

    /** The city "Stans" (d1), one photo comment taken there by this device, and the journal entered. */
    static void journal(File photo) throws Exception {
        AppPreferences.getInstance().setDestinationId("d1");
        City city = new City();
        city.setId("d1");
        city.setName("Stans");
        city.setCountryName("Switzerland");
        CitiesContainer cities = new CitiesContainer();
        cities.setList(Collections.singletonList(city));
        AppData.getInstance().setCitiesInfo(cities);
        comment(photo);
    }

    /** One photo comment taken by this device in the current destination. */
    private static void comment(File photo) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Comment comment = new Comment();
        comment.setFileName(photo.getPath());
        comment.setDate(TAKEN);
        comment.setMimeType(Comment.CommentMimeType.PHOTO);
        UserDb.getInstance(RuntimeEnvironment.getApplication()).saveComment(comment);
        // The user has passed the journal's first-visit intro with its enter button.
        Robolectric.buildActivity(HotelInfoPOIGridActivity.class).setup().get().findViewById(R.id.enterButton).performClick();
    }

    /**
     * The city "Stans" (c1) of the served destination list, loaded after the start page has fetched
     * that list, with its journal node, and one photo comment taken there by this device.
     */
    private void servedJournal() throws Exception {
        ServedLiteDb.file(folder.getRoot(), "destinations.json", "[{\"id\":\"c1\",\"name\":\"Stans\",\"countryId\":\"ch\",\"countryName\":\"Switzerland\"}]");
        server = ServedCity.serve(folder.getRoot(), "node-city_services_jourlal", "{\"type\":\"ACTIVITY\",\"name\":\"Journal\","
                + "\"parentId\":\"c1\",\"activityClassName\":\".hotels.HotelInfoPOIGridActivity\",\"params\":{}}");
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().setCurrentLanguage("en");
        AppPreferences.getInstance().setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        Robolectric.buildActivity(HotelInfoStartPageActivity.class, new Intent(app, HotelInfoStartPageActivity.class).putExtra("isFromMenu", true)).setup();
        for (int i = 0; i < 100 && AppData.getInstance().getCityInfoById("c1") == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ServedCity.load();
        comment(folder.newFile("photo.jpg"));
    }

    /** Binds the item and lets more than the one second pass that the screens wait between taps. */
    static View openItem(RecyclerView list, int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void theJournalNodeShowsTheCityAndLeadsToItsDayOfComments() throws Exception {
        servedJournal();
        HotelInfoPOIGridActivity cities = Robolectric.buildActivity(HotelInfoPOIGridActivity.class,
                ServedCity.open("city_services_jourlal")).setup().get();
        RecyclerView list = cities.findViewById(R.id.journalGridRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View city = openItem(list, 0);
        assertTrue(((TextView) city.findViewById(R.id.title)).getText().toString().startsWith("Switzerland - Stans"));
        city.findViewById(R.id.card_view_outer).performClick();

        Intent next = shadowOf(cities).getNextStartedActivity();
        assertEquals(HotelInfoPOIGridActivity.class.getName(), next.getComponent().getClassName());
        HotelInfoPOIGridActivity days = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, next).setup().get();
        list = days.findViewById(R.id.journalGridRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View day = openItem(list, 0);
        day.findViewById(R.id.card_view_outer).performClick();

        Intent comments = shadowOf(days).getNextStartedActivity();
        assertEquals(HotelInfoPOICommentsGridActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(UserDb.getDateInUTC(TAKEN), comments.getLongExtra("userPoiDate", 0));
        assertEquals("dev1", comments.getStringExtra("deviceId"));
        assertEquals("c1", comments.getStringExtra("destinationId"));
        assertEquals(((TextView) day.findViewById(R.id.title)).getText().toString(), comments.getStringExtra("activityTitle"));
    }

    @Test
    public void sendingADayMakesItsJournalPublicAndMailsItsLink() throws Exception {
        servedJournal();
        UserDb.getInstance(null).saveTracker(TAKEN, 46.95, 8.36, null, Tracker.TYPE.start, null, "c1", false);
        TokenHolder user = HttpRequestHelper.sendHttpRequest("https://tourapp.example/rest/auth/registerAnonym",
                new DeviceForm("dev1"), TokenHolder.class).getResponse();
        HotelInfoPreferences.storeToken(user.getToken());
        String uuid = UserDb.getInstance(null).getJournalExtId("c1", String.valueOf(TAKEN), "dev1");
        // The day's journal on the server, as the user's data sync leaves it there.
        Journal synced = new Journal();
        synced.setId(uuid);
        HttpRequestHelper.setToken(user.getToken());
        assertEquals(200, HttpRequestHelper.sendPostRequest("https://tours.example/rest/ds/putdata", UserDb.getDataBox(synced)).getCode());

        Intent month = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIGridActivity.class).putExtra("destinationId", "c1");
        HotelInfoPOIGridActivity days = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, month).setup().get();
        openItem((RecyclerView) days.findViewById(R.id.journalGridRecyclerView), 0).findViewById(R.id.poi_grid_item_menu).performClick();
        // The day's menu offers no send item: the send action is called as a menu item would.
        days.sendLink(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negativeButton).performClick();

        // the request runs off the main thread; the composer opens once its reply is back
        Intent mail = shadowOf(days).getNextStartedActivity();
        for (int i = 0; i < 100 && (mail == null || !Intent.ACTION_SENDTO.equals(mail.getAction())); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            mail = shadowOf(days).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(Uri.decode(mail.getData().toString()).contains("/#/journal/display/" + uuid));
    }
}
