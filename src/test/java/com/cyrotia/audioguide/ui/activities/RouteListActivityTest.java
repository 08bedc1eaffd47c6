package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteListActivityTest {

    @Test
    public void aRouteOfTheListOpensItsDetailsAndStartsTheRouteMap() {
        MadeCity.offline();
        JsonDoc doc = MadeCity.doc();
        MadeCity.addRoute(doc);
        MadeCity.load(doc);
        AGApplication.getInstance().initSubsystems();
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ListView routes = list.findViewById(android.R.id.list);
        assertEquals(2, routes.getAdapter().getCount());

        shadowOf(routes).performItemClick(1);

        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), details.getComponent().getClassName());
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, details).setup().get();
        detail.findViewById(R.id.btn_start).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("key_route_id", -1));
    }
}
