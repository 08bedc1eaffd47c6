package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.server.StandInServer;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        server = ServedCity.servePartner(data.getRoot(),
                "node-h1", "{\"type\":\"LIST\",\"name\":\"Seehof\",\"ownerType\":\"HTL\",\"childNodeIds\":[\"n1\"]}",
                "node-n1", "{\"type\":\"INFO\",\"name\":\"Lake quiz\",\"ownerType\":\"HTL\",\"parentId\":\"h1\",\"pressedAnswer\":5,"
                        + "\"userProfile\":[{\"id\":\"q1\",\"text\":\"Which lake?\",\"answers\":[{\"id\":\"a1\",\"text\":\"Lucerne\",\"valid\":true},"
                        + "{\"id\":\"a2\",\"text\":\"Geneva\",\"valid\":false}]}]}");
        ServedCity.loadPartner("n1");
        HotelInfoInformationActivity info = Robolectric.buildActivity(HotelInfoInformationActivity.class,
                ServedCity.open("n1")).setup().get();
        View check = info.findViewById(R.id.check_yourself_CV);
        assertEquals(View.VISIBLE, check.getVisibility());
        assertEquals(info.getString(R.string.check_yourself), ((TextView) info.findViewById(R.id.check_yourself_TV)).getText().toString());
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
