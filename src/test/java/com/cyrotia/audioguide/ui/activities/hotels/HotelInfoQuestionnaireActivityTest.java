package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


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
        server = ServedCity.servePartner(data.getRoot(),
                "node-h1", "{\"type\":\"LIST\",\"name\":\"Seehof\",\"ownerType\":\"HTL\",\"childNodeIds\":[\"q1\"]}",
                "node-q1", "{\"type\":\"FEEDBACK\",\"name\":\"Your stay\",\"ownerType\":\"HTL\",\"parentId\":\"h1\",\"questionItems\":{"
                        + "\"r1\":{\"id\":\"r1\",\"key\":\"r1\",\"title\":\"Breakfast\",\"type\":\"rating\"},"
                        + "\"t1\":{\"id\":\"t1\",\"key\":\"t1\",\"title\":\"Anything else?\",\"type\":\"text\"}}}");
        ServedCity.loadPartner("q1");

        HotelInfoQuestionnaireActivity activity = Robolectric.buildActivity(HotelInfoQuestionnaireActivity.class,
                ServedCity.open("q1")).setup().get();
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
