package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.LinkHandlerActivity;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoQuestionnaireActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void theGivenRatingAndCommentAreSavedForTheHotelAndSentToItsServer() throws Exception {
        File served = data.getRoot();
        ServedLiteDb.write(served, "hotel/1/h1", "hotel_h1_en", "info", "{\"name\":\"Seehof\",\"destinationId\":\"c1\"}",
                "node-h1", "{\"type\":\"LIST\",\"name\":\"Seehof\",\"ownerType\":\"HTL\",\"childNodeIds\":[\"q1\"]}",
                "node-q1", "{\"type\":\"FEEDBACK\",\"name\":\"Your stay\",\"ownerType\":\"HTL\",\"parentId\":\"h1\",\"questionItems\":{"
                        + "\"r1\":{\"id\":\"r1\",\"key\":\"r1\",\"title\":\"Breakfast\",\"type\":\"rating\"},"
                        + "\"t1\":{\"id\":\"t1\",\"key\":\"t1\",\"title\":\"Anything else?\",\"type\":\"text\"}}}");
        ServedLiteDb.file(served, "partners.json", "[{\"hotelId\":\"h1\",\"hotelName\":\"Seehof\",\"hotelLanguage\":\"en\","
                + "\"hotelDestinationId\":\"c1\",\"destinationId\":\"c1\",\"destinationName\":\"Stans\",\"destinationLanguage\":\"en\"}]");
        server = ServedCity.serve(served);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AppPreferences.getInstance().setCurrentLanguage("en");
        // The partner's web link: the app registers the device, validates the partner and loads its content.
        Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class, new Intent(app, HotelInfoStartPageLoadPartnerActivity.class)
                .putExtra("destinationIdFromWebLink", "c1").putExtra("partnerIdFromWebLink", "h1")).setup();
        for (int i = 0; i < 100 && AppData.getInstance().getNodeById("q1") == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        LinkHandlerActivity host = Robolectric.buildActivity(LinkHandlerActivity.class).create().get();
        host.openNode(AppData.getInstance().getNodeById("q1"));
        HotelInfoQuestionnaireActivity activity = Robolectric.buildActivity(HotelInfoQuestionnaireActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View root = activity.getWindow().getDecorView();
        root.findViewWithTag("0_3").performClick();
        EditText comment = findEditText((ViewGroup) root);
        comment.setText("Fine coffee");
        findSubmit((ViewGroup) root, activity.getString(R.string.submit)).performClick();
        ShadowLooper.idleMainLooper();

        ObjectEstimation saved = UserDb.getInstance(activity).getObjectEstimation("h1");
        assertEquals("4", saved.getEstimations().get("r1").toString());
        assertEquals("Fine coffee", saved.getEstimations().get("t1").toString());
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        String held = null;
        for (int i = 0; i < 50 && (held == null || !held.contains("t1")); i++) {
            Thread.sleep(100);
            held = String.valueOf(HttpRequestHelper.sendGetRequest("https://tours.example/rest/user/nodeAnswers/h1").getBody());
        }
        assertTrue(held, held.contains("nodeId=q1") && held.contains("id=r1, selectedAnswerIds=[4]")
                && held.contains("id=t1, selectedAnswerIds=[Fine coffee]"));
    }

    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) return (EditText) child;
            if (child instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findSubmit(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return group;
            if (child instanceof ViewGroup) {
                View found = findSubmit((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
