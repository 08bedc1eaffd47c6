package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.CityLiteDb;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.ServedLiteDb;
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

import java.io.FileWriter;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartPageActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void theLauncherListsTheServersCountriesAndOpensACountryToItsCities() throws Exception {
        try (FileWriter out = new FileWriter(data.newFile("destinations.json"))) {
            out.write("[{\"id\":\"c1\",\"name\":\"Lucerne\",\"countryId\":\"ch\",\"countryName\":\"Switzerland\"},"
                    + "{\"id\":\"c2\",\"name\":\"Stans\",\"countryId\":\"ch\",\"countryName\":\"Switzerland\"},"
                    + "{\"id\":\"c3\",\"name\":\"Salzburg\",\"countryId\":\"at\",\"countryName\":\"Austria\"}]");
        }
        server = StandInServer.start(data.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AGApplication);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        AppPreferences.getInstance().setFirstRun(false);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.dialog_negativeButton).performClick();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && !texts(root).contains("Austria"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        String shown = texts(root);
        assertTrue(shown, shown.contains("Switzerland") && shown.contains("Austria") && !shown.contains("Lucerne"));

        activity.findViewById(R.id.countryLL_2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shown = texts(root);
        assertTrue(shown, shown.contains("Lucerne") && shown.contains("Stans") && !shown.contains("Salzburg"));
    }

    @Test
    public void theStartPageReopenedAfterALoadOpensTheCitysCountryAndTheCityAgain() throws Exception {
        ServedLiteDb.file(data.getRoot(), "destinations.json", "[{\"id\":\"c1\",\"name\":\"Stans\",\"countryId\":\"ch\",\"countryName\":\"Switzerland\"}]");
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AppPreferences.getInstance().setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        HotelInfoStartPageActivity start = Robolectric.buildActivity(HotelInfoStartPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageActivity.class).putExtra("isFromMenu", true)).setup().get();
        View root = start.getWindow().getDecorView();
        for (int i = 0; i < 100 && !texts(root).contains("Stans"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(texts(root), texts(root).contains("Stans"));
        start.findViewById(R.id.countryLL_2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(texts(root), !texts(root).contains("Stans"));
        start.findViewById(R.id.countryLL_2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.findViewWithTag("c1").performClick();

        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(HotelInfoServicesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c1", opened.getStringExtra("nodeId"));
    }

    @Test
    public void aLinkToAPoiOfAnotherDestinationLoadsThatDestinationThenOpensThePoi() throws Exception {
        ServedLiteDb.write(data.getRoot(), "city/1/c9", "city_c9_en", "info-c9", "{\"name\":\"Engelberg\",\"languages\":[\"en\"]}",
                "node-c9", "{\"type\":\"LIST\",\"name\":\"Engelberg\",\"childNodeIds\":[]}", "poi-p9", "{\"title\":\"Monastery\",\"lat\":46.82,\"lng\":8.40}");
        server = StandInServer.start(data.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().setFirstRun(false);
        AppPreferences.getInstance().setCurrentLanguage("en");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/mobileapp?destination_c9_poi_p9"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(HotelInfoStartPageActivity.class.getName(), handler.activityInfo.name);
        link.setClassName(app, handler.activityInfo.name);
        HotelInfoStartPageActivity activity = Robolectric.buildActivity(HotelInfoStartPageActivity.class, link).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoStartPageLoadMultiCityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c9", next.getStringExtra("cityId"));
        Activity load = Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, next).setup().get();
        Activity enter = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class,
                shadowOf(load).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 300 && shadowOf(enter).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        next = shadowOf(enter).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p9", next.getStringExtra("poiId"));
    }

    @Test
    public void aLinkToAPoiOfTheLoadedDestinationOpensThePoiScreen() throws Exception {
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AppPreferences.getInstance().setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);

        Intent link = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageActivity.class)
                .setData(Uri.parse("https://share.example/link?destination_c1_poi_p1"));
        HotelInfoStartPageActivity activity = Robolectric.buildActivity(HotelInfoStartPageActivity.class, link).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), next.getComponent().getClassName());
        Activity poiScreen = Robolectric.buildActivity(HotelInfoPOIActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String shown = texts(poiScreen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Chapel"));
    }

    @Test
    public void aLinkEndingInItsQuestionMarkOpensTheStartPageItself() throws Exception {
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AppPreferences.getInstance().setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);

        Intent link = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageActivity.class)
                .setData(Uri.parse("https://share.example/link?"));
        HotelInfoStartPageActivity activity = Robolectric.buildActivity(HotelInfoStartPageActivity.class, link).setup().get();

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCityLeftPartlyDownloadedTakesItsDownloadUpWhenTheAppStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().setFirstRun(false);
        AppPreferences.getInstance().setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        CityLiteDb.write("c5");
        Map<String, String> viewModes = AppPreferences.getInstance().getMap("citiesViewMode");
        viewModes.put("c5", "40");
        AppPreferences.getInstance().storeMap(viewModes, "citiesViewMode");

        Robolectric.buildActivity(HotelInfoStartPageActivity.class, new Intent(app, HotelInfoStartPageActivity.class)).setup();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        String queued = "";
        for (int i = 0; i < 50 && !queued.contains("/c5/c5_2.mbtiles"); i++) {
            Thread.sleep(100);
            try (Cursor c = downloads.query(new DownloadManager.Query())) {
                while (c.moveToNext()) queued += c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)) + "\n";
            }
        }
        assertTrue(queued, queued.contains("http://citydata.example/pub/city/1/c5/c5_2.mbtiles"));
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
