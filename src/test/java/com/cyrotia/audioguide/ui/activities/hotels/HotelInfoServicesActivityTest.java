package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    @Test
    public void aGuestStandingAtTheHotelIsAskedWhetherHeIsAVisitor() throws Exception {
        StandInServer server = ServedCity.servePartner(folder.getRoot());
        ServedLiteDb.write(folder.getRoot(), "hotel/1/h1", "hotel_h1_en", "info", "{\"name\":\"Seehof\",\"destinationId\":\"c1\","
                + "\"region\":{\"lat\":46.9518,\"lng\":8.365,\"radius\":300}}", "node-h1", "{\"type\":\"LIST\",\"name\":\"Seehof\",\"ownerType\":\"HTL\"}");
        try {
            ServedCity.loadPartner("h1");
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // The fix is the centre of the hotel's region.
            DeviceUtils.getInstance().location = new LatLng(46.9518, 8.365);
            HotelInfoServicesActivity activity = Robolectric.buildActivity(HotelInfoServicesActivity.class,
                    ServedCity.open("h1")).setup().get();
            assertNotNull(findText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    activity.getString(R.string.you_are_visitor)));
        } finally {
            DeviceUtils.getInstance().location = null;
            // The other test loads its own city c1.
            JsonRequestHelper.removeLiteDbsForCityOrHotel("city_c1");
            AppData.getInstance().getLiteJsonDocs().clear();
            AppData.getInstance().setContainer(null);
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
