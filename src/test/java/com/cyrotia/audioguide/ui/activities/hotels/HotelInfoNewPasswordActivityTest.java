package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
public class HotelInfoNewPasswordActivityTest {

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
    public void theNewPasswordOpensTheLoggedInAccount() throws Exception {
        HttpRequestHelper.sendHttpRequest(AUTH + "delayedRegister", new AuthForm("tom@mail.example", "old-secret", "Tom", "Kern"),
                TokenHolderDelayed.class);
        TokenHolderDelayed login = HttpRequestHelper.sendHttpRequest(AUTH + "delayedLogin", new AuthForm("tom@mail.example", "old-secret"),
                TokenHolderDelayed.class).getResponse();
        HotelInfoPreferences.storeToken(login.getToken());
        HotelInfoPreferences.storeLogin("tom@mail.example");
        HotelInfoProfileActivity profile = Robolectric.buildActivity(HotelInfoProfileActivity.class).setup().get();
        profile.findViewById(R.id.HotelInfoChangePassText).performClick();
        Intent starter = shadowOf(profile).getNextStartedActivity();

        HotelInfoNewPasswordActivity activity = Robolectric.buildActivity(HotelInfoNewPasswordActivity.class, starter).setup().get();
        ((EditText) activity.findViewById(R.id.HotelInfoPassEditText)).setText("new-secret");
        activity.findViewById(R.id.hotelInfoSetPassButton).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        assertEquals(activity.getString(R.string.hotel_info_change_password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(login.getUserId(), HttpRequestHelper.sendHttpRequest(AUTH + "delayedLogin", new AuthForm("tom@mail.example", "new-secret"),
                TokenHolderDelayed.class).getResponse().getUserId());
    }
}
