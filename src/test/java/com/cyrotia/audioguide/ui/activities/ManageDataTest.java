package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ads.CouponManager;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoLoginActivity;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.misc.UserCoupon;
import com.cyrotia.server.StandInServer;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tg.mob.dbtask.ObjectStore;

@RunWith(RobolectricTestRunner.class)
public class ManageDataTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void pushSendsTheUsersCouponsToTheServerAndAPullIntoAnEmptyStoreBringsThemBack() throws Exception {
        server = StandInServer.start(data.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        AGApplication.getInstance().initSubsystems();
        HotelInfoLoginActivity register = loginScreen();
        register.choiceGuideRegister(null);
        type(register, R.id.HotelInfoEmailEditText, "anna@mail.example");
        type(register, R.id.HotelInfoPassEditText, "secret-1");
        type(register, R.id.HotelInfoFirstNameEditText, "Anna");
        type(register, R.id.HotelInfoLastNameEditText, "Muster");
        register.onRegisterConfirmPressed(null);
        waitFor(register::isFinishing);
        HotelInfoLoginActivity login = loginScreen();
        login.choiceGuideLogin(null);
        type(login, R.id.HotelInfoEmailEditText, "anna@mail.example");
        type(login, R.id.HotelInfoPassEditText, "secret-1");
        login.onLoginPressed(null);
        waitFor(login::isFinishing);
        AppPreferences.getInstance().setDestinationId("d7");
        CouponManager.issueCoupon(action("a1"));
        CouponManager.issueCoupon(action("a2"));
        String userId = HotelInfoPreferences.getUserId();
        assertEquals(2, ObjectStore.getInstance().getPushObjects2(userId).size());

        ManageData activity = Robolectric.buildActivity(ManageData.class).setup().get();
        activity.findViewById(R.id.dmj_bt_push).performClick();
        waitFor(() -> ObjectStore.getInstance().getPushObjects2(userId).isEmpty());

        // the app's store emptied, as on another device of the same user
        ObjectStore.getInstance().close();
        app.deleteDatabase("TGDB_test.db");
        ObjectStore.open(app, tg.mob.dbtask.DbTasks.getConfig());
        assertTrue(ObjectStore.getInstance().getObjects2(UserCoupon.class).isEmpty());
        activity.findViewById(R.id.dmj_bt_pull).performClick();
        waitFor(() -> ObjectStore.getInstance().getObjects2(UserCoupon.class).size() == 2);

        TreeSet<String> actions = new TreeSet<>();
        for (UserCoupon coupon : ObjectStore.getInstance().getObjects2(UserCoupon.class)) {
            assertEquals(userId, coupon.getUserId());
            actions.add(coupon.getAdsActionId());
        }
        assertEquals("[a1, a2]", actions.toString());
    }

    private static HotelInfoLoginActivity loginScreen() {
        HotelInfoLoginActivity activity = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.HotelInfoTermsCheckBox)).setChecked(true);
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static AdsAction action(String id) {
        AdsAction action = new AdsAction();
        action.setId(id);
        action.setCampaignId(7);
        return action;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}
