package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyVisitsActivityTest {

    @Test
    public void theStoredVisitsAreListedWithPlaceAndVisitors() {
        Visitor anna = new Visitor();
        anna.setName("Anna");
        anna.setSurname("Berg");
        Visitor carl = new Visitor();
        carl.setName("Carl");
        carl.setSurname("Dahl");
        VisitInfo visit = new VisitInfo(1700000000000L, "p1", Arrays.asList(anna, carl));
        visit.setEventName("Dinner");
        FootprintHelper.addVisitInfo(visit);

        MyVisitsActivity activity = Robolectric.buildActivity(MyVisitsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.visitorsRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        String visitors = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Dinner".contentEquals(((TextView) row.findViewById(R.id.restaurantName)).getText())) {
                visitors = ((TextView) row.findViewById(R.id.visitors)).getText().toString();
            }
        }
        assertEquals("Anna Berg\nCarl Dahl", visitors);
    }

    @Test
    public void aVisitRegisteredMeanwhileIsListedOnReturn() {
        ActivityController<MyVisitsActivity> controller = Robolectric.buildActivity(MyVisitsActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.visitorsRecyclerView);
        int before = list.getAdapter().getItemCount();

        controller.pause().stop();
        FootprintHelper.addVisitInfo(new VisitInfo(1700000000000L, "p1", new ArrayList<Visitor>()));
        controller.restart().start().resume();

        assertEquals(before + 1, list.getAdapter().getItemCount());
    }
}
