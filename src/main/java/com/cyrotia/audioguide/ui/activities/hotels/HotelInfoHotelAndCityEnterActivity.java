package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

/**
 * Shown while the content of a newly loaded partner or city is built. With startGetFullCouchJson
 * it waits for the APP_DATA_CONTAINER broadcast of that build; then, with hotelContentAutoStart,
 * it opens the POI a link named when the content has it, else the partner's root services page, or
 * the city's root node when no partner is loaded, and otherwise returns to the start page.
 */
public class HotelInfoHotelAndCityEnterActivity extends AGActionBarActivity {

    private boolean autoStart;
    private boolean receiverRegistered;

    private final BroadcastReceiver containerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            enterContent();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_hotel_and_city_enter);
        Bundle extras = getIntent().getExtras();
        boolean waitForContent = extras != null && extras.getBoolean("startGetFullCouchJson");
        autoStart = extras != null && extras.getBoolean("hotelContentAutoStart");
        if (waitForContent && !AppData.getInstance().getWasContainerUpdated()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(containerReceiver, new IntentFilter("APP_DATA_CONTAINER"));
            receiverRegistered = true;
        } else {
            enterContent();
        }
    }

    void enterContent() {
        if (isFinishing()) {
            return;
        }
        if (AppData.getInstance().getContainer() == null && AppData.getInstance().isDestinationNull()) {
            showToast(getString(R.string.something_went_wrong));
            goHome(null);
        } else if (!autoStart) {
            goHome(null);
        } else if (AppData.getInstance().getPoiById(AppData.getInstance().getPoiIdFromLink()) != null) {
            openPoi(AppData.getInstance().getPoiById(AppData.getInstance().getPoiIdFromLink()));
        } else {
            Intent intent = new Intent(this, HotelInfoServicesActivity.class);
            if (AppData.getInstance().getHotelInfo() == null) {
                intent.putExtra("nodeId", AppPreferences.getInstance().getDestinationId());
            }
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(containerReceiver);
        }
        super.onDestroy();
    }
}
