package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartPageLoadPartnerActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void aPartnerFoundByNameInACityIsValidatedItsMediaDownloadAndItsPageOpensAChild() throws Exception {
        write("destinations.json", "[{\"id\":\"c1\",\"name\":\"Stans\",\"countryId\":\"ch\",\"countryName\":\"Switzerland\"}]");
        write("partners.json", "[{\"hotelId\":\"h1\",\"hotelName\":\"Hotel Alpenblick\",\"hotelLanguage\":\"en\",\"hotelDestinationId\":\"c1\","
                + "\"destinationId\":\"c1\",\"destinationName\":\"Stans\",\"destinationLanguage\":\"en\",\"blobIds\":[\"b1\"]},"
                + "{\"hotelId\":\"h2\",\"hotelName\":\"Seehof\",\"destinationId\":\"c1\",\"blobIds\":[\"b2\"]}]");
        ServedLiteDb.write(data.getRoot(), "city/1/c1", "city_c1_en", "info-c1", "{\"name\":\"Stans\",\"languages\":[\"en\"]}",
                "node-c1", "{\"type\":\"LIST\",\"name\":\"Stans\",\"childNodeIds\":[]}");
        ServedLiteDb.write(data.getRoot(), "hotel/1/h1", "hotel_h1_en", "info", "{\"name\":\"Hotel Alpenblick\",\"destinationId\":\"c1\"}",
                "node-h1", "{\"type\":\"LIST\",\"name\":\"Hotel Alpenblick\",\"ownerType\":\"HTL\",\"childNodeIds\":[\"s1\"]}",
                "node-s1", "{\"type\":\"REQUEST\",\"name\":\"Room service\",\"ownerType\":\"HTL\",\"parentId\":\"h1\"}",
                "media_v2", "{\"mediaFiles\":{\"all\":{\"lobby.jpg\":\"hotel/1/h1/\"},\"en\":{\"welcome.mp4\":\"hotel/1/h1/en/\"}}}");
        ServedLiteDb.file(data.getRoot(), "hotel/1/h1/lobby.jpg", "lobby");
        ServedLiteDb.file(data.getRoot(), "hotel/1/h1/en/welcome.mp4", "welcome");
        server = StandInServer.start(data.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        Intent intent = new Intent(app, HotelInfoStartPageLoadPartnerActivity.class).putExtra("isFromMenu", true);
        HotelInfoStartPageLoadPartnerActivity activity = Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class, intent).setup().get();
        RecyclerView cities = activity.findViewById(R.id.startPageCitiesRecyclerView);
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getItemCount() == 2);
        cities.scrollToPosition(1);
        waitFor(() -> HotelInfoServicesActivityTest.findText(cities, "Stans") != null);
        cities.findContainingItemView(HotelInfoServicesActivityTest.findText(cities, "Stans")).findViewById(R.id.cell).performClick();

        ((EditText) activity.findViewById(R.id.partnerNameET)).setText("alpen");
        activity.findViewById(R.id.searchGlass).performClick();
        RecyclerView partners = activity.findViewById(R.id.recyclerView);
        waitFor(() -> HotelInfoServicesActivityTest.findText(partners, "Hotel Alpenblick") != null);
        assertEquals(1, partners.getAdapter().getItemCount());
        partners.findContainingItemView(HotelInfoServicesActivityTest.findText(partners, "Hotel Alpenblick")).findViewById(R.id.partnerCV).performClick();
        TextView yes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negativeButton);
        assertEquals(activity.getString(android.R.string.yes), yes.getText().toString());
        yes.performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent enter = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), enter.getComponent().getClassName());
        assertTrue(enter.getBooleanExtra("startGetFullCouchJson", false));
        assertEquals("h1", AppPreferences.getInstance().getHotelId());
        assertEquals("c1", AppPreferences.getInstance().getDestinationId());
        assertEquals("Hotel Alpenblick", AppPreferences.getInstance().getHotelName());
        assertFalse(HotelInfoPreferences.getToken().isEmpty());
        assertTrue(AppPreferences.getInstance().getMap("partnersData").get("h1").startsWith("Hotel Alpenblick@@en@@"));
        for (int i = 0; i < 150 && !"100".equals(AppPreferences.getInstance().getMap("hotelsLoad").get("h1")); i++) {
            // the progress check runs at most every 1.8 s of uptime, which Robolectric's clock keeps
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        assertEquals("100", AppPreferences.getInstance().getMap("hotelsLoad").get("h1"));
        File media = new File(DeviceUtils.getStoragePath());
        assertEquals("lobby", new String(Files.readAllBytes(new File(media, "hotel_h1/lobby.jpg").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(media, "hotel_h1_en/welcome.mp4").exists());

        Activity entered = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class, enter).setup().get();
        waitFor(() -> shadowOf(entered).peekNextStartedActivity() != null);
        HotelInfoServicesActivity page = Robolectric.buildActivity(HotelInfoServicesActivity.class,
                shadowOf(entered).getNextStartedActivity()).setup().get();
        RecyclerView grid = page.findViewById(R.id.hotelInfoGridView);
        waitFor(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            return HotelInfoServicesActivityTest.findText(grid, "Room service") != null;
        });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        grid.findContainingItemView(HotelInfoServicesActivityTest.findText(grid, "Room service")).findViewById(R.id.card_view_outer).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(HotelInfoRequestActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("s1", opened.getStringExtra("nodeId"));
    }

    @Test
    public void aFailedCityRequestKeepsTheCachedCitiesAndHidesTheSpinner() throws Exception {
        // a list the stand-in cannot read, so it answers the city request with an error
        write("destinations.json", "{}");
        server = StandInServer.start(data.getRoot());
        File cache = new File(DeviceUtils.getStoragePath(), "placesCache.json");
        cache.getParentFile().mkdirs();
        String cached = "{\"list\":[{\"id\":\"c1\",\"name\":\"Stans\",\"countryId\":\"ch\",\"countryName\":\"Switzerland\"}]}";
        Files.write(cache.toPath(), cached.getBytes(StandardCharsets.UTF_8));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadPartnerActivity.class).putExtra("isFromMenu", true);
        HotelInfoStartPageLoadPartnerActivity activity = Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class, intent).setup().get();
        View spinner = activity.findViewById(R.id.spinnerRL);
        waitFor(() -> spinner.getVisibility() == View.GONE);

        assertEquals(cached, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }


    private void write(String name, String text) throws Exception {
        File file = new File(data.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
