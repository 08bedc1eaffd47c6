package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoRequestActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aRequestNodeShowsItsNameAndHtml() throws Exception {
        StandInServer server = ServedCity.serve(folder.getRoot(), "node-r1",
                "{\"type\":\"REQUEST\",\"name\":\"Room service\",\"parentId\":\"c1\",\"description\":\"<p>Dial 9 for breakfast</p>\"}");
        try {
            ServedCity.load();
            HotelInfoRequestActivity activity = Robolectric.buildActivity(HotelInfoRequestActivity.class,
                    ServedCity.open("r1")).setup().get();

            assertEquals("Room service", activity.titleView.getText().toString());
            WebView web = (WebView) ((FrameLayout) activity.findViewById(R.id.web_container)).getChildAt(0);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Dial 9 for breakfast</p>"));
        } finally {
            server.stop();
        }
    }
}
