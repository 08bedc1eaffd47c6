package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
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
import com.cyrotia.audioguide.json.JsonRequestHelper;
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

        ((HotelInfoStartPageActivity) activity).selectCountry(null, "0_ch_-1");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shown = texts(root);
        assertTrue(shown, shown.contains("Lucerne") && shown.contains("Stans") && !shown.contains("Salzburg"));
    }

    @Test
    public void aLinkToAPoiOfAnotherDestinationLoadsThatDestinationThenOpensThePoi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().setFirstRun(false);
        AppPreferences.getInstance().setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        CityLiteDb.write("c7");
        AppPreferences.getInstance().clearDestinationId();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/mobileapp?destination_c7_poi_p42"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(HotelInfoStartPageActivity.class.getName(), handler.activityInfo.name);
        link.setClassName(app, handler.activityInfo.name);
        HotelInfoStartPageActivity activity = Robolectric.buildActivity(HotelInfoStartPageActivity.class, link).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoStartPageLoadMultiCityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c7", next.getStringExtra("cityId"));
        Activity load = Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, next).setup().get();
        Activity enter = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class,
                shadowOf(load).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 300 && shadowOf(enter).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        next = shadowOf(enter).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p42", next.getStringExtra("poiId"));
    }

    @Test
    public void aLinkToAPoiOfTheLoadedDestinationOpensThePoiScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().setFirstRun(false);
        AppPreferences.getInstance().setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        CityLiteDb.write("d1");
        JsonRequestHelper.fillAppDataContainer(null, false, false);

        Intent link = new Intent(app, HotelInfoStartPageActivity.class)
                .setData(Uri.parse("https://share.example/link?destination_d1_poi_p42"));
        HotelInfoStartPageActivity activity = Robolectric.buildActivity(HotelInfoStartPageActivity.class, link).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), next.getComponent().getClassName());
        Activity poiScreen = Robolectric.buildActivity(HotelInfoPOIActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String shown = texts(poiScreen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Winkelried monument"));
    }

    @Test
    public void aLoadedCityOpensItsPageWithItsChildNodes() throws Exception {
        AppPreferences.getInstance().setFirstRun(false);
        AppPreferences.getInstance().setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        CityLiteDb.write("d2");
        JsonRequestHelper.fillAppDataContainer(null, false, false);
        HotelInfoStartPageActivity start = Robolectric.buildActivity(HotelInfoStartPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageActivity.class).putExtra("isFromMenu", true)).setup().get();

        View city = new View(start);
        city.setTag("d2");
        start.goToCity(city);
        Activity page = Robolectric.buildActivity(HotelInfoServicesActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        View grid = page.findViewById(R.id.hotelInfoGridView);
        for (int i = 0; i < 100 && !texts(grid).contains("Old town"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
        }
        assertTrue(texts(grid).contains("Old town"));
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
