package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoServicesActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theChildNodesOfANodeAreShownAndATapOpensTheChildsScreen() throws Exception {
        StandInServer server = ServedCity.serve(folder.getRoot(),
                "node-c1", "{\"type\":\"LIST\",\"name\":\"Stans\",\"childNodeIds\":[\"n2\",\"r1\"]}",
                "node-r1", "{\"type\":\"REQUEST\",\"name\":\"Room service\",\"parentId\":\"c1\"}");
        try {
            ServedCity.load();
            HotelInfoServicesActivity activity = Robolectric.buildActivity(HotelInfoServicesActivity.class,
                    ServedCity.open("c1")).setup().get();
            RecyclerView grid = activity.findViewById(R.id.hotelInfoGridView);
            View card = null;
            for (int i = 0; i < 100 && card == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 1920);
                card = findText(grid, "Room service");
            }
            assertNotNull(card);
            assertNotNull(findText(grid, "Sights"));

            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            grid.findContainingItemView(card).findViewById(R.id.card_view_outer).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(HotelInfoRequestActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("r1", opened.getStringExtra("nodeId"));
        } finally {
            server.stop();
        }
    }

    /** The text view showing the text, searched through the group's views. */
    public static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
