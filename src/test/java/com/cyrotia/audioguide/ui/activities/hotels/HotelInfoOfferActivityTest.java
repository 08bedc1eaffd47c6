package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoOfferActivityTest {

    @Test
    public void anOfferShowsItsTitleAndDiscount() {
        SpecialOffer offer = MadeOffer.offer("Spa day", 15, 0f, null, 0L, "shop-1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoOfferActivity.class).putExtra("specialOffer", offer);
        HotelInfoOfferActivity activity = Robolectric.buildActivity(HotelInfoOfferActivity.class, intent).setup().get();

        assertEquals("Spa day", ((TextView) activity.findViewById(R.id.hotelInfoOfferDetailsTitleText)).getText().toString());
        assertEquals("-15" + activity.getString(R.string.special_offers_coupon_percent),
                ((TextView) activity.findViewById(R.id.hotelInfoOfferDetailsDiscountPercentTextView)).getText().toString());
        Button claim = activity.findViewById(R.id.hotelInfoOfferDetailsGetButton);
        assertFalse(claim.isEnabled());
        ((EditText) activity.findViewById(R.id.hotelInfoOfferDetailsAmount)).setText("40");
        assertTrue(claim.isEnabled());
    }

    @Test
    public void anAmountStartedWithADecimalPointLeavesTheClaimDisabledUntilItIsANumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoOfferActivity.class)
                .putExtra("specialOffer", MadeOffer.offer("Spa day", 15, 0f, null, 0L, "shop-1"));
        HotelInfoOfferActivity activity = Robolectric.buildActivity(HotelInfoOfferActivity.class, intent).setup().get();
        EditText amount = activity.findViewById(R.id.hotelInfoOfferDetailsAmount);
        Button claim = activity.findViewById(R.id.hotelInfoOfferDetailsGetButton);

        amount.setText(".");
        assertFalse(claim.isEnabled());
        amount.setText(".5");
        assertTrue(claim.isEnabled());
    }

    @Test
    public void claimingPassesTheAmountAndCurrencyWithAFiveMinuteCoupon() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoOfferActivity.class)
                .putExtra("specialOffer", MadeOffer.offer("Spa day", 15, 0f, null, 0L, "shop-1"));
        HotelInfoOfferActivity activity = Robolectric.buildActivity(HotelInfoOfferActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.hotelInfoOfferDetailsAmount)).setText("40");
        Spinner currency = activity.findViewById(R.id.hotelInfoOfferDetailsCurrencySpinner);
        currency.setSelection(1);

        activity.findViewById(R.id.hotelInfoOfferDetailsGetButton).performClick();

        Intent coupon = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoOfferCouponActivity.class.getName(), coupon.getComponent().getClassName());
        SpecialOffer claimed = coupon.getParcelableExtra("specialOffer");
        assertEquals(40f, claimed.getAmount(), 0f);
        assertEquals(currency.getItemAtPosition(1).toString(), claimed.getCurrrency());
        assertEquals(5 * 60 * 1000L, claimed.getValidMilliseconds());
    }
}
