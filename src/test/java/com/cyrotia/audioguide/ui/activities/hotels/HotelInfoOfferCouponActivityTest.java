package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoOfferCouponActivityTest {

    @Test
    public void theCouponCountsDownAndLeadsToTheInvoicePhotoOnlyWhileValid() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Valid for five minutes and a half second, so each tick falls inside a whole second.
        SpecialOffer offer = MadeOffer.offer("Spa day", 15, 40f, "CHF", 5 * 60 * 1000 + 500, "shop-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoOfferCouponActivity.class).putExtra("specialOffer", offer);
        HotelInfoOfferCouponActivity activity = Robolectric.buildActivity(HotelInfoOfferCouponActivity.class, intent).setup().get();

        assertEquals("40.0", ((TextView) activity.findViewById(R.id.hotelInfoOfferCouponAmount)).getText().toString());
        assertEquals("CHF", ((TextView) activity.findViewById(R.id.hotelInfoOfferCouponCurrency)).getText().toString());
        ShadowLooper.idleMainLooper(55, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.special_offers_coupon_minutes, 4L) + activity.getString(R.string.special_offers_coupon_seconds, 5L),
                ((TextView) activity.findViewById(R.id.hotelInfoOfferCouponTimeText)).getText().toString());

        activity.findViewById(R.id.hotelInfoOfferCouponCameraButton).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Spa day", camera.<SpecialOffer>getParcelableExtra("specialOffer").getTitle());

        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hotelInfoOfferCouponNotValidLayout).getVisibility());
        activity.findViewById(R.id.hotelInfoOfferCouponCameraButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
