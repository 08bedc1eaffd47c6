package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.TokenHolderDelayed;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.AuthForm;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoProfileActivityTest {

    private static final String AUTH = "https://guide-service.example/rest/auth/";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void savedNamesGoToTheAccountAndAreKept() throws Exception {
        TokenHolderDelayed account = HttpRequestHelper.sendHttpRequest(AUTH + "delayedRegister",
                new AuthForm("olga@mail.example", "secret-1", "Olga", "Berg"), TokenHolderDelayed.class).getResponse();
        HotelInfoPreferences.storeToken(account.getToken());
        HotelInfoPreferences.storeLogin("olga@mail.example");
        HotelInfoPreferences.storeFirstName("Olga");
        HotelInfoPreferences.storeLastName("Berg");

        HotelInfoProfileActivity activity = Robolectric.buildActivity(HotelInfoProfileActivity.class).setup().get();
        assertEquals("Olga", text(activity, R.id.HotelInfoFirstNameEditText));
        assertEquals("olga@mail.example", text(activity, R.id.HotelInfoEmailEditText));
        ((EditText) activity.findViewById(R.id.HotelInfoLastNameEditText)).setText("Lind");
        ((EditText) activity.findViewById(R.id.HotelInfoCompanyNameEditText)).setText("Lake Inn");
        activity.findViewById(R.id.hotelInfoSaveButton).performClick();
        String saved = activity.getString(R.string.profile_saved);
        for (int i = 0; i < 100 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        assertEquals("Lind", HotelInfoPreferences.getLastName());
        assertEquals("Lake Inn", HotelInfoPreferences.getCompanyName());
        TokenHolderDelayed login = HttpRequestHelper.sendHttpRequest(AUTH + "delayedLogin", new AuthForm("olga@mail.example", "secret-1"),
                TokenHolderDelayed.class).getResponse();
        assertEquals("Lind", login.getLastName());
        assertEquals("Lake Inn", login.getCompanyName());
    }

    private static String text(HotelInfoProfileActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
