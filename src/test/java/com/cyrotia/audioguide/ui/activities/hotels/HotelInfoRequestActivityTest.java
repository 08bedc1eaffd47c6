package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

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

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoRequestActivityTest {

    @Test
    public void aRequestNodeShowsItsNameAndHtml() {
        Node node = new Node();
        node.setId("r1");
        node.setType("REQUEST");
        node.setName("Room service");
        node.setDescription("<p>Dial 9 for breakfast</p>");
        JsonDoc doc = new JsonDoc();
        doc.pois = new HashMap<>();
        doc.nodes = new HashMap<>();
        doc.nodes.put("r1", node);
        doc.destinationInfoDoc = new DestinationInfoDoc();
        doc.destinationInfoDoc.name = "Stans";
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new DestinationDAO(doc), null, null, null, null, null,
                new MapArea(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoRequestActivity.class).putExtra("nodeId", "r1");
        HotelInfoRequestActivity activity = Robolectric.buildActivity(HotelInfoRequestActivity.class, intent).setup().get();

        assertEquals("Room service", activity.titleView.getText().toString());
        WebView web = (WebView) ((FrameLayout) activity.findViewById(R.id.web_container)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<p>Dial 9 for breakfast</p>"));
    }
}
