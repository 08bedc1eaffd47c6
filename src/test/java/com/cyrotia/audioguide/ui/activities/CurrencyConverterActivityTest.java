package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivityTest;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoForgotPasswordActivity;
import com.cyrotia.server.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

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
        activity.convertAmount();

        assertEquals("95.00", ((TextView) activity.findViewById(R.id.result)).getText().toString());
        assertEquals("Bank 10:00", ((TextView) activity.findViewById(R.id.source)).getText().toString());
    }

    @Test
    public void theConverterWithoutCurrenciesClosesWithoutACrash() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Intent intent = new Intent()
                .putExtra("source", "Bank")
                .putExtra("time", "10:00");
        CurrencyConverterActivity activity = Robolectric.buildActivity(CurrencyConverterActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theServicesListOfAPageOpensTheConverter() throws Exception {
        File services = new File(data.getRoot(), "rest/site/services/en");
        services.getParentFile().mkdirs();
        Files.write(services.toPath(), ("[{\"slug\":\"currencyconverter\",\"title\":\"Currency converter\",\"description\":\"\","
                + "\"galleryGradientBGColor\":\"#336699\",\"order\":1}]").getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(data.getRoot());
        HotelInfoForgotPasswordActivity page = Robolectric.buildActivity(HotelInfoForgotPasswordActivity.class).setup().get();

        shadowOf(page).clickMenuItem(R.id.action_services);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && HotelInfoServicesActivityTest.findText(list, "Currency converter") == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View row = list.findContainingItemView(HotelInfoServicesActivityTest.findText(list, "Currency converter")).findViewById(R.id.main_LL);
        assertTrue(row.getHeight() > 0);
        row.performClick();
        assertEquals(CurrencyConverterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

}
