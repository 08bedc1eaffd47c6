package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionAnswer;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.mobile.MapArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionsActivityTest {

    private static QuestionAnswer answer(String id, String text, boolean valid) {
        QuestionAnswer a = new QuestionAnswer();
        a.setId(id);
        a.setText(text);
        a.setValid(valid);
        return a;
    }

    @Test
    public void aWrongAnswerLocksTheNodeForItsMinutes() {
        MadeCity.offline();
        AppPreferences.getInstance().setHotelId("h1");
        JsonDoc hotel = new JsonDoc();
        hotel.hotelInfoDoc = new HotelInfoDoc();
        hotel.hotelInfoDoc.name = "Seehotel";
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new com.cyrotia.audioguide.data.sqllite.DestinationDAO(MadeCity.doc()),
                new HotelDAO(hotel), null, null, null, null, new MapArea(), null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null));
        Question q = new Question();
        q.setId("q1");
        q.setText("Which lake?");
        q.setAnswers(Arrays.asList(answer("a1", "Lucerne", true), answer("a2", "Geneva", false)));
        NodeDocWrapper node = new NodeDocWrapper(new NodeDoc());
        node.setId("n1");
        node.setPressedAnswer(5);
        node.setUserProfile(new ArrayList<>(Collections.singletonList(q)));
        AppData.getInstance().getGlobalSearchResult().put("n1", node);

        QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class,
                new Intent().putExtra("nodeIdWithQuestions", "n1")).setup().get();
        RadioGroup answers = activity.findViewById(R.id.singleAnswerContainer);
        ((RadioButton) answers.findViewWithTag("a2")).performClick();
        activity.findViewById(R.id.save_CV).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String state = QuestionsHelper.getAnswered().get("n1");
        assertTrue(state, state != null && state.startsWith("not_passed:"));
    }
}
