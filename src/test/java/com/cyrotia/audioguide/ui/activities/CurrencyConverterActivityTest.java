package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotia.audioguide.nidwalden.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterActivityTest {

    private static HashMap<String, String> currency(String title, String rate) {
        HashMap<String, String> values = new HashMap<>();
        values.put("title", title);
        values.put("rate", rate);
        return values;
    }

    @Test
    public void anAmountIsConvertedThroughBothRates() {
        // Offline, so the services list makes no server request.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        HashMap<String, HashMap<String, String>> currencies = new HashMap<>();
        currencies.put("EUR", currency("Euro", "1"));
        currencies.put("CHF", currency("Franc", "0.95"));
        Intent intent = new Intent()
                .putExtra("source", "Bank")
                .putExtra("time", "10:00")
                .putExtra("defaultCurrencyTo", "CHF")
                .putExtra("currencies", currencies);
        CurrencyConverterActivity activity = Robolectric.buildActivity(CurrencyConverterActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.amount)).setText("100");
        activity.hideBeaconLayout();

        assertEquals("95.00", ((TextView) activity.findViewById(R.id.result)).getText().toString());
        assertEquals("Bank 10:00", ((TextView) activity.findViewById(R.id.source)).getText().toString());
    }
}
