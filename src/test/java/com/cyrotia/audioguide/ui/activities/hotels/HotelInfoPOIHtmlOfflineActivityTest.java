package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.CityLiteDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIHtmlOfflineActivityTest {

    @Before
    public void webPoi() {
        AGApplication.getInstance().initSubsystems();
        AppPreferences.getInstance().setFirstRun(false);
        AppData.getInstance().setAskedForVitalPermissions(true);
        File file = new File(DeviceUtils.getFilesDirPath(), "city_d1_en_1700000000.sqlite");
        file.delete();
        CityLiteDb.write("d1");
        SQLiteDatabase city = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        city.execSQL("update document set jsondata = ? where objid = 'poi-p42'", new Object[]{"{\"title\":\"Lake museum\","
                + "\"body\":\"<a href=\\\"https://museum.example/visit\\\">Visit</a>\",\"lat\":46.957,\"lng\":8.366,"
                + "\"viewType\":\"web\",\"tagKeys\":[\":s:museum\"]}"});
        city.close();
        JsonRequestHelper.fillAppDataContainer(null, false, false);
    }

    private HotelInfoPOIHtmlOfflineActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIHtmlOfflineActivity.class).putExtra("poiId", "p42");
        return Robolectric.buildActivity(HotelInfoPOIHtmlOfflineActivity.class, intent).setup().get();
    }

    @Test
    public void offlineTheStoredImageOfThePageIsShown() throws Exception {
        File page = new File(DeviceUtils.getStoragePath(), "cache/p42/page.jpg");
        page.getParentFile().mkdirs();
        page.createNewFile();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        HotelInfoPOIHtmlOfflineActivity activity = open();

        assertEquals("Lake museum", ((TextView) activity.findViewById(R.id.textHeader)).getText().toString());
        String shown = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file", Uri.parse(shown).getScheme());
        assertEquals(page, new File(Uri.parse(shown).getPath()));
    }

    @Test
    public void onlineThePageOfThePoisLinkIsLoaded() {
        HotelInfoPOIHtmlOfflineActivity activity = open();

        assertEquals("https://museum.example/visit", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
