package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.CityLiteDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIBusinessActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void businessPoi() throws Exception {
        server = StandInServer.start(data.getRoot());
        AGApplication.getInstance().initSubsystems();
        AppPreferences.getInstance().setFirstRun(false);
        AppData.getInstance().setAskedForVitalPermissions(true);
        File file = new File(DeviceUtils.getFilesDirPath(), "city_d1_en_1700000000.sqlite");
        file.delete();
        CityLiteDb.write("d1");
        SQLiteDatabase city = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        city.execSQL("update document set jsondata = ? where objid = 'poi-p42'", new Object[]{"{\"title\":\"Lakeside hotel\","
                + "\"body\":\"Rooms by the lake.\",\"lat\":46.957,\"lng\":8.366,\"viewType\":\"business\",\"tagKeys\":[\":s:hotel\"],"
                + "\"qrCodeData\":{\"hotelId\":\"h9\",\"hotelName\":\"Lakeside\",\"hotelLanguage\":\"en\",\"hotelPassword\":\"pw9\"}}"});
        city.close();
        JsonRequestHelper.fillAppDataContainer(null, false, false);
    }

    @After
    public void stop() {
        server.stop();
    }

    private HotelInfoPOIBusinessActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIBusinessActivity.class).putExtra("poiId", "p42");
        return Robolectric.buildActivity(HotelInfoPOIBusinessActivity.class, intent).setup().get();
    }

    @Test
    public void downloadingTheHotelStoresItAsPartnerAndEntersIt() {
        HotelInfoPOIBusinessActivity activity = open();
        assertEquals("Lakeside hotel", ((TextView) activity.findViewById(R.id.textHeader)).getText().toString());
        View download = activity.findViewById(R.id.downloadHotelButtonCV);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();

        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("h9", prefs.getHotelId());
        assertEquals("Lakeside", prefs.getHotelName());
        assertEquals("d1", prefs.getHotelCityId());
        assertTrue(prefs.getMap("partnersData").get("h9").toString().startsWith("Lakeside@@en@@pw9@@"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("startGetFullCouchJson", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCouponOfThePoisOfferOpensItsActivation() throws Exception {
        AdsAction action = new AdsAction();
        action.setId("a1");
        AdsEntry offer = new AdsEntry();
        offer.setId("o1");
        offer.type = "SPE";
        offer.landing = "p42";
        Field actions = AdsEntry.class.getDeclaredField("adsActions");
        actions.setAccessible(true);
        actions.set(offer, new ArrayList<>(Collections.singletonList(action)));
        AdsManager.getInstance();
        AdsManager.ads = new ArrayList<>(Collections.singletonList(offer));

        HotelInfoPOIBusinessActivity activity = open();
        RecyclerView coupons = activity.findViewById(R.id.couponGridView);
        assertEquals(1, coupons.getAdapter().getItemCount());
        coupons.getChildAt(0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoCouponActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1", next.getStringExtra("couponId"));
    }
}
