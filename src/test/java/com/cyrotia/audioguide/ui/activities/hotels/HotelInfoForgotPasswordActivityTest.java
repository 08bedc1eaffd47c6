package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
public class HotelInfoForgotPasswordActivityTest {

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
    public void theStoredLoginGetsANewPasswordInPlaceOfTheOldOne() throws Exception {
        HttpRequestHelper.sendHttpRequest(AUTH + "delayedRegister", new AuthForm("eva@mail.example", "old-secret", "Eva", "Stein"),
                TokenHolderDelayed.class);
        HotelInfoPreferences.storeLogin("eva@mail.example");
        HotelInfoLoginActivity login = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup().get();
        login.findViewById(R.id.HotelInfoForgotText).performClick();
        Intent starter = shadowOf(login).getNextStartedActivity();

        HotelInfoForgotPasswordActivity activity = Robolectric.buildActivity(HotelInfoForgotPasswordActivity.class, starter).setup().get();
        assertEquals("eva@mail.example", ((EditText) activity.findViewById(R.id.HotelInfoEmailEditText)).getText().toString());
        activity.findViewById(R.id.hotelInfoForgetButton).performClick();
        String done = activity.getString(R.string.hotel_info_generate_password_success);
        for (int i = 0; i < 100 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertEquals("401", HttpRequestHelper.sendHttpRequest(AUTH + "delayedLogin", new AuthForm("eva@mail.example", "old-secret"),
                TokenHolderDelayed.class).getResponseCode());
    }
}
