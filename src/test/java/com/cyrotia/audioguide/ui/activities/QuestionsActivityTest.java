package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.server.StandInServer;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionsActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void aWrongAnswerLocksTheNodeForItsMinutes() throws Exception {
        File served = data.getRoot();
        ServedLiteDb.write(served, "hotel/1/h1", "hotel_h1_en", "info", "{\"name\":\"Seehof\",\"destinationId\":\"c1\"}",
                "node-h1", "{\"type\":\"LIST\",\"name\":\"Seehof\",\"ownerType\":\"HTL\",\"childNodeIds\":[\"n1\"]}",
                "node-n1", "{\"type\":\"INFO\",\"name\":\"Lake quiz\",\"ownerType\":\"HTL\",\"parentId\":\"h1\",\"pressedAnswer\":5,"
                        + "\"userProfile\":[{\"id\":\"q1\",\"text\":\"Which lake?\",\"answers\":[{\"id\":\"a1\",\"text\":\"Lucerne\",\"valid\":true},"
                        + "{\"id\":\"a2\",\"text\":\"Geneva\",\"valid\":false}]}]}");
        ServedLiteDb.file(served, "partners.json", "[{\"hotelId\":\"h1\",\"hotelName\":\"Seehof\",\"hotelLanguage\":\"en\","
                + "\"hotelDestinationId\":\"c1\",\"destinationId\":\"c1\",\"destinationName\":\"Stans\",\"destinationLanguage\":\"en\"}]");
        server = ServedCity.serve(served);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AppPreferences.getInstance().setCurrentLanguage("en");
        // The partner's web link: the app registers the device, validates the partner and loads its content.
        Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class, new Intent(app, HotelInfoStartPageLoadPartnerActivity.class)
                .putExtra("destinationIdFromWebLink", "c1").putExtra("partnerIdFromWebLink", "h1")).setup();
        for (int i = 0; i < 100 && AppData.getInstance().getNodeById("n1") == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        LinkHandlerActivity host = Robolectric.buildActivity(LinkHandlerActivity.class).create().get();
        host.openNode(AppData.getInstance().getNodeById("n1"));
        HotelInfoInformationActivity info = Robolectric.buildActivity(HotelInfoInformationActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View check = info.findViewById(R.id.check_yourself_CV);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();

        QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        RadioGroup answers = activity.findViewById(R.id.singleAnswerContainer);
        ((RadioButton) answers.findViewWithTag("a2")).performClick();
        activity.findViewById(R.id.save_CV).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String state = QuestionsHelper.getAnswered().get("n1");
        assertTrue(state, state != null && state.startsWith("not_passed:"));
    }
}
