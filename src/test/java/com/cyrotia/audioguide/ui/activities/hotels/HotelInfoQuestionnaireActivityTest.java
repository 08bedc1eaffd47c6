package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.QuestionItem;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import android.content.Intent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;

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
        server = StandInServer.start(data.getRoot());
        TokenHolder device = HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym",
                new DeviceForm("device-1"), TokenHolder.class).getResponse();
        HotelInfoPreferences.storeToken(device.getToken());
        HotelInfoPreferences.storeUserId(device.getUserId());
        Node node = new Node();
        node.setId("q1");
        node.setQuestionItems(Arrays.asList(new QuestionItem("r1", "r1", "Breakfast", "rating"),
                new QuestionItem("t1", "t1", "Anything else?", "text")));
        JsonDoc doc = new JsonDoc();
        doc.pois = new HashMap<>();
        doc.nodes = new HashMap<>();
        doc.nodes.put("q1", node);
        doc.destinationInfoDoc = new DestinationInfoDoc();
        doc.destinationInfoDoc.name = "Stans";
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new DestinationDAO(doc), null, null, null, null, null,
                new MapArea(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null));
        AppPreferences.getInstance().setHotelId("h1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoQuestionnaireActivity.class).putExtra("nodeId", "q1");
        HotelInfoQuestionnaireActivity activity = Robolectric.buildActivity(HotelInfoQuestionnaireActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        root.findViewWithTag("0_3").performClick();
        EditText comment = findEditText((ViewGroup) root);
        comment.setText("Fine coffee");
        findSubmit((ViewGroup) root, activity.getString(R.string.submit)).performClick();
        ShadowLooper.idleMainLooper();

        ObjectEstimation saved = UserDb.getInstance(activity).getObjectEstimation("h1");
        assertEquals("4", saved.getEstimations().get("r1").toString());
        assertEquals("Fine coffee", saved.getEstimations().get("t1").toString());
        HttpRequestHelper.setToken(device.getToken());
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
