package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoQRScanPreliminaryActivityTest {

    @Test
    public void theByNameLinkOpensThePartnerSearch() {
        HotelInfoQRScanPreliminaryActivity activity = Robolectric.buildActivity(HotelInfoQRScanPreliminaryActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.findPartnerByNameTV);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);

        links[0].onClick(text);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoStartPageLoadPartnerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromMenu", false));
    }

    @Test
    public void theScanButtonOpensTheScannerForARegisteredDevice() {
        HotelInfoPreferences.storeToken("t1");
        HotelInfoPreferences.storeUserId("u1");
        HotelInfoQRScanPreliminaryActivity activity = Robolectric.buildActivity(HotelInfoQRScanPreliminaryActivity.class).setup().get();

        activity.findViewById(R.id.qrCodeScanButton).performClick();

        assertEquals(HotelInfoQRScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
