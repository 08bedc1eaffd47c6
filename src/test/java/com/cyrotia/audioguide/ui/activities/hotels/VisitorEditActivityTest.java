package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.Visitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisitorEditActivityTest {

    private static VisitorEditActivity fillAndSave(String visitorId, String name, String surname, String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorEditActivity.class).putExtra("visitorId", visitorId);
        VisitorEditActivity activity = Robolectric.buildActivity(VisitorEditActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.surname)).setText(surname);
        ((EditText) activity.findViewById(R.id.telephone)).setText(phone);
        activity.findViewById(R.id.saveVisitor).performClick();
        return activity;
    }

    @Test
    public void newVisitorsAreSavedEachUnderItsOwnIdAndAnEditKeepsIt() {
        assertTrue(fillAndSave(null, "Anna", "Berg", "041 123").isFinishing());
        fillAndSave(null, "Carl", "Dahl", "041 456");
        List<Visitor> visitors = FootprintHelper.getVisitors();
        assertEquals(2, visitors.size());

        Visitor anna = "Anna".equals(visitors.get(0).getName()) ? visitors.get(0) : visitors.get(1);
        VisitorEditActivity edit = fillAndSave(anna.getId(), "Anna", "Berg-Meier", "041 123");
        assertEquals("Berg-Meier", ((EditText) edit.findViewById(R.id.surname)).getText().toString());
        assertEquals(2, FootprintHelper.getVisitors().size());
        assertEquals("Berg-Meier", FootprintHelper.getVisitor(anna.getId()).getSurname());
    }
}
