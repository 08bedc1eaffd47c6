package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyVisitorsActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void addVisitor(String name) {
        Visitor visitor = new Visitor();
        visitor.setName(name);
        visitor.setSurname("Berg");
        visitor.setPhone("041 1");
        FootprintHelper.addVisitor(visitor);
    }

    @Test
    public void theCheckedVisitorsAreRegisteredAtThePlaceOfTheScannedCode() throws Exception {
        HotelInfoPreferences.storeToken(HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym",
                new DeviceForm("device-v"), TokenHolder.class).getResponse().getToken());
        addVisitor("Anna");
        addVisitor("Carl");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyVisitorsActivity.class).putExtra("edit_mode_key", false);
        MyVisitorsActivity activity = Robolectric.buildActivity(MyVisitorsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.visitorsRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Anna".contentEquals(((TextView) row.findViewById(R.id.name)).getText())) {
                row.findViewById(R.id.checkbox).performClick();
            }
        }
        activity.findViewById(R.id.registerVisit).performClick();

        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HotelInfoQRScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        FootprintHelper.storeFootprintQR(FootprintHelper.getFootprintStringFromFields("p1", "t2", "Dinner"));
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, null);

        VisitInfo visit = FootprintHelper.getVisitInfos().values().iterator().next();
        assertEquals("p1", visit.getPartnerId());
        assertEquals("t2", visit.getTable());
        assertEquals("Dinner", visit.getEventName());
        assertEquals(1, visit.getVisitors().size());
        assertEquals("Anna", visit.getVisitors().get(0).getName());
        assertNull(FootprintHelper.getFootprintQR());
        assertTrue(activity.isFinishing());
        String db = ResourceProvider.getLocalVisitInfoDBPath();
        for (int i = 0; i < 100 && !SQLiteHelper.getAllItemsFromTable(db, FootprintHelper.SERVER_VISIT_INFO_TABLE_NAME, VisitInfo.class).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(SQLiteHelper.getAllItemsFromTable(db, FootprintHelper.SERVER_VISIT_INFO_TABLE_NAME, VisitInfo.class).isEmpty());
    }
}
