package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroFromMenuActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoLoginActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoNotificationsHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoProfileActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoQRScanPreliminaryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSearchTypeSelectActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadMultiCityActivity;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionBarItemsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void theStartPagesItemsOpenTheirScreens() {
        HotelInfoStartPageActivity start = startPage();
        int[] items = {R.id.action_login, R.id.action_search, R.id.action_journal, R.id.action_chat, R.id.action_qr_scan,
                R.id.action_notifications, R.id.action_how_it_works, R.id.action_settings, R.id.action_terms};
        Class<?>[] screens = {HotelInfoLoginActivity.class, HotelInfoSearchTypeSelectActivity.class, HotelInfoPOIGridActivity.class,
                ChatStartActivity.class, HotelInfoQRScanPreliminaryActivity.class, HotelInfoNotificationsHistoryActivity.class,
                HotelInfoIntroFromMenuActivity.class, SettingsActivity.class, BrowserActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), tap(start, items[i]).getComponent().getClassName());
        }

        // The terms opened from the bar offer no items of their own.
        Activity terms = Robolectric.buildActivity(BrowserActivity.class, new Intent(start, BrowserActivity.class)).setup().get();
        assertNull(menu(terms).findItem(R.id.action_login));
    }

    @Test
    public void aLoggedInUserGetsTheProfileWhichOffersNoLoginItem() {
        HotelInfoPreferences.storeLogin("olga@mail.example");
        HotelInfoStartPageActivity start = startPage();
        assertEquals(start.getString(R.string.my_profile), menu(start).findItem(R.id.action_login).getTitle().toString());

        Intent profile = tap(start, R.id.action_login);
        assertEquals(HotelInfoProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertNull(menu(Robolectric.buildActivity(HotelInfoProfileActivity.class, profile).setup().get()).findItem(R.id.action_login));
    }

    @Test
    public void theJournalOffersItsAboutPageInsteadOfItself() throws Exception {
        loadCity();
        HotelInfoStartPageActivity start = startPage();

        Activity journal = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, tap(start, R.id.action_journal)).setup().get();
        // The first visit shows the intro, whose enter button opens the journal itself.
        journal.findViewById(R.id.enterButton).performClick();
        journal = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, shadowOf(journal).getNextStartedActivity()).setup().get();
        assertNull(menu(journal).findItem(R.id.action_journal));
        Intent about = tap(journal, R.id.action_journal_about);
        assertEquals(HotelInfoPOIGridActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(about.getBooleanExtra("jurnal_info", false));
        assertEquals("c1", about.getStringExtra("destinationId"));
        Activity aboutPage = Robolectric.buildActivity(HotelInfoPOIGridActivity.class, about).setup().get();
        assertTrue(aboutPage.findViewById(R.id.loginButton).isShown());
    }

    @Test
    public void aLoadedDestinationOffersMyPlacesAndItsLanguages() throws Exception {
        loadCity();
        HotelInfoStartPageActivity start = startPage();

        Intent places = tap(start, R.id.action_places);
        assertEquals(FastMapActivity.class.getName(), places.getComponent().getClassName());
        assertTrue(places.getBooleanExtra("my_points_key", false));

        assertTrue(start.onOptionsItemSelected(menu(start).findItem(R.id.action_language)));
        ShadowAlertDialog languages = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("German", languages.getItems()[1].toString());
        languages.clickOnItem(1);
        Intent reload = shadowOf(start).getNextStartedActivity();
        assertEquals(HotelInfoStartPageLoadMultiCityActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals("de", reload.getStringExtra("newLang"));
        assertEquals("c1", reload.getStringExtra("cityId"));
        assertEquals("de", AppPreferences.getInstance().getCurrentLanguage());
    }

    /** Serves the city c1, in English and German, and loads it as the city list does. */
    private void loadCity() throws Exception {
        server = ServedCity.serve(data.getRoot(), "info-c1", "{\"name\":\"Stans\",\"languages\":[\"en\",\"de\"]}");
        ServedCity.load();
    }

    static HotelInfoStartPageActivity startPage() {
        AppPreferences.getInstance().setFirstRun(false);
        AppPreferences.getInstance().setString("gps_popup_shown", "yes");
        AppData.getInstance().setAskedForVitalPermissions(true);
        return Robolectric.buildActivity(HotelInfoStartPageActivity.class).setup().get();
    }

    static RoboMenu menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Taps the screen's menu item, which must be offered, and returns the screen it starts. */
    static Intent tap(Activity activity, int itemId) {
        MenuItem item = menu(activity).findItem(itemId);
        assertNotNull(activity.getResources().getResourceEntryName(itemId), item);
        assertTrue(activity.onOptionsItemSelected(item));
        return shadowOf(activity).getNextStartedActivity();
    }
}
