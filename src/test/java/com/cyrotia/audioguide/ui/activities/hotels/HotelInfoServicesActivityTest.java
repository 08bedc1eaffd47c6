package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.mobile.MapArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoServicesActivityTest {

    private static Node node(String id, String type, String name) {
        Node n = new Node();
        n.setId(id);
        n.setType(type);
        n.setName(name);
        return n;
    }

    @Test
    public void theChildNodesOfANodeAreShownAndATapOpensTheChildsScreen() throws Exception {
        Node root = node("d1", "LIST", "Nidwalden");
        root.setChildNodeIds(Arrays.asList("n1", "n2"));
        JsonDoc doc = new JsonDoc();
        doc.pois = new HashMap<>();
        doc.nodes = new HashMap<>();
        doc.nodes.put("d1", root);
        doc.nodes.put("n1", node("n1", "INFO", "Old town"));
        doc.nodes.put("n2", node("n2", "REQUEST", "Room service"));
        doc.destinationInfoDoc = new DestinationInfoDoc();
        doc.destinationInfoDoc.name = "Nidwalden";
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new DestinationDAO(doc), null, null, null, null, null,
                new MapArea(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null));
        AppPreferences.getInstance().setDestinationId("d1");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoServicesActivity.class).putExtra("nodeId", "d1");
        HotelInfoServicesActivity activity = Robolectric.buildActivity(HotelInfoServicesActivity.class, intent).setup().get();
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
        assertNotNull(findText(grid, "Old town"));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        grid.findContainingItemView(card).findViewById(R.id.card_view_outer).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoRequestActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n2", opened.getStringExtra("nodeId"));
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
