/*
 * Opens the content for a beacon and closes at once: it marks a single beacon activity as running
 * in AppData and reads the nodeId and poiId extras. A known node is opened first, otherwise the
 * POI by id, and with neither it shows the error_nopoi toast before finishing.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.Node;

public class BeaconActivity extends AGActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon);
        AppData.getInstance().setSingleBeaconActivityRunning(true);

        // Read parameters from the intent
        Bundle b = getIntent().getExtras();
        String nodeId = null;
        String poiId = null;
        if(b != null) {
            nodeId = b.getString("nodeId");
            poiId  = b.getString("poiId");
        }

        // Open node if node id is given and known, otherwise the POI
        Node node;
        // The node lookup runs only when nodeId is present; an unknown node id falls through to
        // the poiId branch.
        if(nodeId != null && (node = AppData.getInstance().getNodeById(nodeId)) != null) {
            openNode(node);
        } else if(poiId != null) {
            openPoiById(poiId);
        } else {
            Toast.makeText(this, R.string.error_nopoi, Toast.LENGTH_LONG).show();
        }

        // close activity
        finish();
    }
}
