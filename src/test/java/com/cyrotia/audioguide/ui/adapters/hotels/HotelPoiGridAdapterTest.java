package com.cyrotia.audioguide.ui.adapters.hotels;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.mobile.Poi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HotelPoiGridAdapterTest {

    @Test
    public void bindsThePoiTitleAndItsDistance() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Poi poi = new Poi();
        poi.setId("poi-17");
        poi.setTitle("  Lion Monument ");
        AGPoi item = new AGPoi(poi);
        Map<String, String> distances = new HashMap<>();
        distances.put("poi-17", "350 m");
        AGActionBarActivity.ScreenLayoutState layout = new AGActionBarActivity.ScreenLayoutState();
        layout.scale = 400;
        layout.count = 2;
        HotelPoiGridAdapter adapter = new HotelPoiGridAdapter(activity, Collections.singletonList(item), layout,
                distances, 0xFF000000, 0xFFFFFFFF, false, "");

        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        assertEquals("Lion Monument", ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.distance_caption) + " 350 m",
                ((TextView) holder.itemView.findViewById(R.id.distanceToPoi)).getText().toString());
    }
}
