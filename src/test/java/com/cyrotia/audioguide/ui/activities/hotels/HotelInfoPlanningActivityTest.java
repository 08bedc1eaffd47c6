package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tg.mob.dbtask.ObjectStore;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoPlanningActivityTest {

    @Test
    public void theCitysPlansAreListed() throws Exception {
        AGApplication.getInstance().initSubsystems();
        AppPreferences.getInstance().setDestinationId("d1");
        ObjectStore.getInstance().putObjectWithStamp(journal("d1", "Lake day"), 0L);
        ObjectStore.getInstance().putObjectWithStamp(journal("d2", "Other city"), 0L);

        HotelInfoPlanningActivity activity = Robolectric.buildActivity(HotelInfoPlanningActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Lake day", ((TextView) list.getChildAt(0).findViewById(R.id.planningDayTitleText)).getText().toString());
    }

    @Test
    public void aNoteTypedForANewDayIsStoredForTheCity() throws Exception {
        HotelInfoPlanningActivity activity = typeANoteForANewDay("d3");
        activity.findViewById(R.id.editTextSave).performClick();

        List<Journal> plans = new ArrayList<>();
        for (Journal journal : ObjectStore.getInstance().getObjects2(Journal.class)) {
            if ("d3".equals(journal.getDestinationId())) plans.add(journal);
        }
        assertEquals(1, plans.size());
        assertEquals(1, plans.get(0).getTrackersList().size());
        Tracker note = plans.get(0).getTrackersList().get(0);
        assertEquals(Tracker.TYPE.note, note.getType());
        assertEquals("Buy tickets", note.getTitle());
    }

    @Test
    public void aCancelledNoteIsNotStored() throws Exception {
        HotelInfoPlanningActivity activity = typeANoteForANewDay("d4");
        activity.findViewById(R.id.editTextCancel).performClick();

        for (Journal journal : ObjectStore.getInstance().getObjects2(Journal.class)) {
            if ("d4".equals(journal.getDestinationId())) assertEquals(0, journal.getTrackersList().size());
        }
    }

    @Test
    public void backOnThePlanListItsCityTitleRowIsShownAgain() throws Exception {
        HotelInfoPlanningActivity activity = typeANoteForANewDay("d5");
        activity.findViewById(R.id.editTextSave).performClick();
        activity.findViewById(R.id.toolbarDayNumber).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarLayout).getVisibility());
    }

    /** Opens the plans of the given city, taps plus and types "Buy tickets" into the note field. */
    private static HotelInfoPlanningActivity typeANoteForANewDay(String destinationId) throws Exception {
        AGApplication.getInstance().initSubsystems();
        AppPreferences.getInstance().setDestinationId(destinationId);
        HotelInfoPlanningActivity activity = Robolectric.buildActivity(HotelInfoPlanningActivity.class).setup().get();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.plusButtonCenter).performClick();
        ((EditText) activity.findViewById(R.id.editText)).setText("Buy tickets");
        return activity;
    }

    private static Journal journal(String destinationId, String title) {
        Journal journal = UserDb.getNewJournal();
        journal.setJtype(Journal.JTYPE.plan);
        journal.setTitle(title);
        journal.setDestinationId(destinationId);
        return journal;
    }
}
