package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.beacon.BeaconSearchController;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.ServedLiteDb;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class BeaconSearchServiceTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void twoBeaconsOfThePartnerInRangeOpenTheGridOfTheirItems() throws Exception {
        String beacon = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6_1_";
        ServedLiteDb.write(data.getRoot(), "hotel/1/h1", "hotel_h1_en", "info", "{\"name\":\"Hotel Alpenblick\",\"destinationId\":\"c1\","
                + "\"params\":{\"ble_" + beacon + "2\":[\"p1\"],\"ble_" + beacon + "3\":[\"p2\"]}}",
                "node-h1", "{\"type\":\"LIST\",\"name\":\"Hotel Alpenblick\",\"ownerType\":\"HTL\",\"childNodeIds\":[]}");
        StandInServer server = ServedCity.serve(data.getRoot());
        try {
            AppPreferences prefs = AppPreferences.getInstance();
            prefs.setDestinationId("c1");
            prefs.setDestinationLanguage("en");
            prefs.setHotelId("h1");
            prefs.setHotelLanguage("en");
            JsonRequestHelper.fillAppDataContainer(null, true, false);
            prefs.setString("beacon_notification_type", "window");
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            Application app = RuntimeEnvironment.getApplication();
            BeaconSearchController.start();
            BeaconSearchService service = Robolectric.buildService(BeaconSearchService.class, shadowOf(app).getNextStartedService())
                    .create().startCommand(0, 1).get();

            // About one metre away: the library's default curve at the beacon's own transmit power.
            Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
            service.didRangeBeaconsInRegion(Arrays.asList(
                    new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("2").setTxPower(-59).setRssi(-59).build(),
                    new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("3").setTxPower(-59).setRssi(-62).build()),
                    BeaconSearchService.beaconRegion);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(HotelInfoBeaconItemsGridActivity.class.getName(), opened.getComponent().getClassName());
            assertTrue(AppData.getInstance().isBeaconsGridActivityRunning());
            List<String> beacons = new ArrayList<>(BeaconSearchController.getBeaconIds());
            Collections.sort(beacons);
            assertEquals(Arrays.asList(beacon + "2", beacon + "3"), beacons);
            HotelInfoBeaconItemsGridActivity grid = Robolectric.buildActivity(HotelInfoBeaconItemsGridActivity.class, opened).setup().get();

            RecyclerView list = grid.findViewById(R.id.poiGridRecyclerView);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder item = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                list.getAdapter().bindViewHolder(item, i);
                titles.add(((TextView) item.itemView.findViewById(R.id.title)).getText().toString());
            }
            Collections.sort(titles);
            assertEquals(Arrays.asList("Chapel", "Tower"), titles);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDeviceWithoutBluetoothStartsTheSearch() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Application app = RuntimeEnvironment.getApplication();
        BeaconSearchController.start();
        BeaconSearchService.beaconManager = null;
        Robolectric.buildService(BeaconSearchService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        // The scan was set up on the application's beacon manager.
        assertSame(BeaconManager.getInstanceForApplication(app), BeaconSearchService.beaconManager);
    }
}
