package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ads.CouponManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.misc.UserCoupon;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import tg.mob.dbtask.ObjectStore;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPOIBusinessActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    /** The city's sight p1 is a hotel with an offer of one coupon. */
    @Before
    public void businessPoi() throws Exception {
        ServedLiteDb.write(data.getRoot(), "city/1/c1", "cityads_c1", "bannerContent_o1",
                "{\"campaignId\":\"o1\",\"type\":\"SPE\",\"title\":\"Half board\",\"landing\":\"p1\",\"adsActions\":[{\"id\":\"a1\"}]}",
                "bannerContent_o2", "{\"campaignId\":\"o2\",\"type\":\"SPE\",\"title\":\"Cake\",\"landing\":\"p2\",\"adsActions\":[{\"id\":\"a2\","
                        + "\"node\":{\"icoSmall\":{\"files\":{\"mobile\":{\"name\":\"cake.png\"}}}}}]}");
        server = ServedCity.serve(data.getRoot(), "poi-p1", "{\"title\":\"Lakeside hotel\",\"body\":\"Rooms by the lake.\","
                + "\"lat\":46.96,\"lng\":8.365,\"viewType\":\"business\",\"tagKeys\":[\":s:sight\"],"
                + "\"qrCodeData\":{\"hotelId\":\"h9\",\"hotelName\":\"Lakeside\",\"hotelLanguage\":\"en\",\"hotelPassword\":\"pw9\"}}",
                "poi-p2", "{\"title\":\"Lake cafe\",\"lat\":46.955,\"lng\":8.365,\"viewType\":\"business\",\"tagKeys\":[\":s:sight\"]}");
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        AppPreferences.getInstance().setFirstRun(false);
        AppData.getInstance().setAskedForVitalPermissions(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the hotel by a tap on its row in the grid that the city's sights link opens offline. */
    private HotelInfoPOIBusinessActivity open() {
        Intent intent = tapInSightsGrid("Lakeside hotel");
        assertEquals(HotelInfoPOIBusinessActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HotelInfoPOIBusinessActivity.class, intent).setup().get();
    }

    /** Taps the POI's row in the grid that the city's sights link opens offline, and returns the screen it starts. */
    static Intent tapInSightsGrid(String title) {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        HotelInfoPOIStaticGridActivity grid = Robolectric.buildActivity(HotelInfoPOIStaticGridActivity.class, ServedCity.open("n2")).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // taps within a second of the clock's start are dropped
        RecyclerView items = grid.findViewById(R.id.poiGridRecyclerView);
        items.findContainingItemView(HotelInfoServicesActivityTest.findText(items, title)).findViewById(R.id.card_view_outer).performClick();
        shadowOf(network).setActiveNetworkInfo(online);
        return shadowOf(grid).getNextStartedActivity();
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
        assertEquals("c1", prefs.getHotelCityId());
        assertTrue(prefs.getMap("partnersData").get("h9").toString().startsWith("Lakeside@@en@@pw9@@"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("startGetFullCouchJson", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCouponOfThePoisOfferOpensItsActivationWhichIssuesItOnce() {
        HotelInfoPOIBusinessActivity activity = open();
        RecyclerView coupons = activity.findViewById(R.id.couponGridView);
        assertEquals(1, coupons.getAdapter().getItemCount());
        coupons.getChildAt(0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoCouponActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1", next.getStringExtra("couponId"));
        HotelInfoCouponActivationActivity activation = Robolectric.buildActivity(HotelInfoCouponActivationActivity.class, next).setup().get();
        activation.findViewById(R.id.couponActivationImage).performClick();

        assertTrue(activation.isFinishing());
        List<UserCoupon> issued = ObjectStore.getInstance().getObjects2(UserCoupon.class);
        assertEquals(1, issued.size());
        assertEquals("a1", issued.get(0).getAdsActionId());
        assertNull(CouponManager.getActionById("a1"));
    }

    /** The coupon's icon has no URL yet: its action still equals itself, so the coupon is offered. */
    @Test
    public void aCouponWhoseIconHasNoUrlYetIsOffered() {
        Intent intent = tapInSightsGrid("Lake cafe");
        HotelInfoPOIBusinessActivity activity = Robolectric.buildActivity(HotelInfoPOIBusinessActivity.class, intent).setup().get();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.couponGridView)).getAdapter().getItemCount());
    }
}
