package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.TokenHolderDelayed;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.AuthForm;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * The login screen against the auth server's stand-in: e-mail registration and login, and the social sign-ins,
 * whose account goes to the server and whose answer the screen keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoLoginActivityTest {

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
        LoginButton.setSignInAnswer(null);
        TwitterLoginButton.setSignInAnswer(null);
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void anEmailRegistrationMakesAnAccountWithTheFormsNames() throws Exception {
        HotelInfoLoginActivity activity = openWithTermsAccepted();
        activity.findViewById(R.id.tgButtonLLRegister).performClick();
        type(activity, R.id.HotelInfoEmailEditText, "anna@mail.example");
        type(activity, R.id.HotelInfoPassEditText, "secret-1");
        type(activity, R.id.HotelInfoFirstNameEditText, "Anna");
        type(activity, R.id.HotelInfoLastNameEditText, "Muster");

        activity.findViewById(R.id.hotelInfoRegisterConfirmButton).performClick();
        awaitFinish(activity);

        assertEquals("Anna", HotelInfoPreferences.getFirstName());
        assertEquals(activity.getString(R.string.registering_success), ShadowToast.getTextOfLatestToast());
        HttpRequestHelper.setToken(null);
        TokenHolderDelayed login = HttpRequestHelper.sendHttpRequest(AUTH + "delayedLogin",
                new AuthForm("anna@mail.example", "secret-1"), TokenHolderDelayed.class).getResponse();
        assertEquals("Muster", login.getLastName());
    }

    @Test
    public void anEmailLoginRefusesAWrongPasswordAndKeepsTheAccountOfTheRightOne() throws Exception {
        HttpRequestHelper.setToken(null);
        TokenHolderDelayed account = HttpRequestHelper.sendHttpRequest(AUTH + "delayedRegister",
                new AuthForm("ben@mail.example", "secret-1", "Ben", "Berg"), TokenHolderDelayed.class).getResponse();
        HotelInfoLoginActivity activity = openWithTermsAccepted();
        activity.findViewById(R.id.tgButtonLLLogin).performClick();
        type(activity, R.id.HotelInfoEmailEditText, "ben@mail.example");

        String tokenBefore = HotelInfoPreferences.getToken();
        ShadowToast.reset();
        type(activity, R.id.HotelInfoPassEditText, "secret-2");
        activity.findViewById(R.id.hotelInfoLoginButton).performClick();
        String refused = activity.getString(R.string.hotel_info_incorrect);
        for (int i = 0; i < 100 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) idle();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(tokenBefore, HotelInfoPreferences.getToken());

        type(activity, R.id.HotelInfoPassEditText, "secret-1");
        activity.findViewById(R.id.hotelInfoLoginButton).performClick();
        awaitFinish(activity);

        assertNotEquals(tokenBefore, HotelInfoPreferences.getToken());
        assertEquals(account.getUserId(), HotelInfoPreferences.getUserId());
        assertEquals("Berg", HotelInfoPreferences.getLastName());
    }

    @Test
    public void facebookSendsTheSignedInTokenAndKeepsTheServersAnswer() throws Exception {
        LoginButton.setSignInAnswer(new AccessToken("fb-token", "1001", new Date(System.currentTimeMillis() + 3600000)));
        HotelInfoLoginActivity activity = openWithTermsAccepted();

        activity.findViewById(R.id.fbButtonLL).performClick();
        awaitFinish(activity);

        assertEquals("facebook", HotelInfoPreferences.getSnUser());
        assertEquals(accountOf("facebook", "fb-token"), HotelInfoPreferences.getUserId());
    }

    @Test
    public void twitterSendsTheSessionsTokenAndSecret() throws Exception {
        TwitterLoginButton.setSignInAnswer(new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret")));
        HotelInfoLoginActivity activity = openWithTermsAccepted();

        activity.findViewById(R.id.twButtonLL).performClick();
        awaitFinish(activity);

        assertEquals("twitter", HotelInfoPreferences.getSnUser());
        assertEquals(accountOf("twitter", "tw-token@@@tw-secret"), HotelInfoPreferences.getUserId());
    }

    @Test
    public void googleRegistersTheAccountWithItsNamesAndAPasswordFromItsId() throws Exception {
        HotelInfoLoginActivity activity = openWithTermsAccepted();
        activity.findViewById(R.id.glButtonLL).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;

        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"1098765432\",\"email\":\"ann@guest.example\","
                + "\"givenName\":\"Ann\",\"familyName\":\"Lee\",\"expirationTime\":4102444800,"
                + "\"obfuscatedIdentifier\":\"ann\",\"grantedScopes\":[]}");
        Intent answer = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, answer);
        awaitFinish(activity);

        HttpRequestHelper.setToken(null);
        TokenHolderDelayed login = HttpRequestHelper.sendHttpRequest(AUTH + "delayedLogin",
                new AuthForm("ann@guest.example", "10987654"), TokenHolderDelayed.class).getResponse();
        assertEquals("Lee", login.getLastName());
        assertEquals(login.getUserId(), HotelInfoPreferences.getUserId());
    }

    @Test
    public void aCanceledSignInSendsNothingAndWarnsOfNothing() throws Exception {
        HotelInfoLoginActivity activity = openWithTermsAccepted();
        String tokenBefore = HotelInfoPreferences.getToken();
        ShadowToast.reset();

        activity.findViewById(R.id.fbButtonLL).performClick();
        activity.findViewById(R.id.twButtonLL).performClick();
        for (int i = 0; i < 5; i++) idle();

        assertNull(HotelInfoLoginActivity.socialToken);
        assertEquals(tokenBefore, HotelInfoPreferences.getToken());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aTurnKeepsTheRegistrationForm() {
        ActivityController<HotelInfoLoginActivity> controller = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup();
        ((CheckBox) controller.get().findViewById(R.id.HotelInfoTermsCheckBox)).setChecked(true);
        controller.get().findViewById(R.id.tgButtonLLRegister).performClick();

        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);

        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.hotelInfoRegisterConfirmButton).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.hotelInfoLoginButton).getVisibility());
    }

    @Test
    public void facebookSignsInAfterARecreatedLoginFormIsCanceled() throws Exception {
        LoginButton.setSignInAnswer(new AccessToken("fb-token", "1001", new Date(System.currentTimeMillis() + 3600000)));
        ActivityController<HotelInfoLoginActivity> controller = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup();
        ((CheckBox) controller.get().findViewById(R.id.HotelInfoTermsCheckBox)).setChecked(true);
        controller.get().findViewById(R.id.tgButtonLLLogin).performClick();
        HotelInfoLoginActivity activity = controller.recreate().get();

        activity.findViewById(R.id.hotelInfoCancelButton).performClick();
        ((CheckBox) activity.findViewById(R.id.HotelInfoTermsCheckBox)).setChecked(true);
        activity.findViewById(R.id.fbButtonLL).performClick();
        awaitFinish(activity);

        assertEquals(accountOf("facebook", "fb-token"), HotelInfoPreferences.getUserId());
    }

    private static HotelInfoLoginActivity openWithTermsAccepted() {
        HotelInfoLoginActivity activity = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.HotelInfoTermsCheckBox)).setChecked(true);
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The account that the server keeps for a social sign-in with this token. */
    private static String accountOf(String socialType, String socialToken) {
        HttpRequestHelper.setToken(null);
        return HttpRequestHelper.sendHttpRequest(AUTH + "delayedLoginViaSN2", new AuthForm(null, null, null, socialType, socialToken),
                TokenHolderDelayed.class).getResponse().getUserId();
    }

    /** Lets the task's answer reach the screen, which leaves once it has kept it. */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) idle();
        assertTrue("the screen did not take the server's answer: " + ShadowToast.getTextOfLatestToast(), activity.isFinishing());
    }

    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(100);
    }
}
