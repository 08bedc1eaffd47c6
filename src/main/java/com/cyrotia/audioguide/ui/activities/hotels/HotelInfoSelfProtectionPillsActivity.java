/*
 * Lists the pill reminders stored in the push history database under "pillsetting" and opens an
 * edit screen for a tapped pill or for a new one. Each onStart reads the stored rows again, turns
 * each into a PillEditState and shows them in a one-column grid, so changes made in the edit
 * screen appear on return. onCreate attaches a services list fragment under the tag "777", either
 * newly or, after recreation, by looking it up. After the list is built, the user is asked once,
 * when exactly one pill exists, to allow background services.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.adapters.hotels.PillsRecyclerAdapter;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;

import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HotelInfoSelfProtectionPillsActivity extends AGActionBarActivity implements ViewStringCallbacks{
    /**
     * Fetched once when the class loads and shared by all instances.
     */
    private static PushHistoryDB pushHistoryDb = PushHistoryDB.getInstance();
    private GridLayoutManager gridLayoutManager;
    RecyclerView pillsRecyclerView;
    private List<HotelInfoSelfProtectionPillEditActivity.PillEditState>  pills;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adsEnabled = false;
        beaconVisible = false;

        setContentView(R.layout.activity_hotel_self_protection_pills);
        this.displayMetrics = getResources().getDisplayMetrics();

        pillsRecyclerView = (RecyclerView) findViewById(R.id.pillsRecyclerView);

        if (savedInstanceState == null) {
            // The fragment is added only when a non-empty servicesCache.json exists in storage or
            // the network is up; otherwise no fragment is added and isSoundOn is cleared.
            File servicesCacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            if ((servicesCacheFile.exists() && servicesCacheFile.length() != 0) || DeviceUtils.isNetworkAvailable()) {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                // Retained across recreation, so the else branch below finds it again by the "777"
                // tag.
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = servicesCacheFile;
                // Opens the services list on the contacttracing entry.
                actionBarHelper.selectedSlug = "contacttracing";
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
            } else {
                isSoundOn = false;
            }
        } else {
            try {
                // The retained fragment is pointed at the new activity; if no fragment has the
                // tag, the access on null throws, is ignored, and actionBarHelper stays null.
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception e) {  }
        }

        this.chooseFilter(getResources().getString(R.string.pills_settings));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records this screen as the last page, written as "class:" plus the relative class name.
        AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoSelfProtectionPillsActivity");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilt each time so the list matches the database.
        pills = new ArrayList<>();

        for(SelfProtectionData item: pushHistoryDb.getAllSelfProtectionItems("pillsetting")){
            HotelInfoSelfProtectionPillEditActivity.PillEditState pill = new HotelInfoSelfProtectionPillEditActivity.PillEditState();
            pill.pillId = item.getId();
            // param1 "on" enables the pill and any other value or null disables it; param2 is the
            // text and param4 the photo path, each left at its default when null.
            pill.enabled = item.getParam1() != null && item.getParam1().equals("on");
            if( item.getParam2() != null) {
                pill.text = item.getParam2();
            }
            if( item.getParam3() != null && !item.getParam3().isEmpty()) {
                // param3 holds the times split on "|", so "08:00|20:00" gives the two entries
                // "08:00" and "20:00"; an empty or null param3 leaves the default times.
                String[] times = item.getParam3().split("\\|");
                pill.times = new ArrayList<>(Arrays.asList(times));
            }
            if(item.getParam4() != null) {
                pill.photoPath = item.getParam4();
            }
            pills.add(pill);
        }
        // Clears the old child views before a new layout manager and adapter replace the old ones.
        pillsRecyclerView.removeAllViews();
        gridLayoutManager = new GridLayoutManager(this, 1);
        pillsRecyclerView.setLayoutManager(gridLayoutManager);
        // The activity is the callback, so a tap reaches onViewString with the pill id.
        PillsRecyclerAdapter adapter = new PillsRecyclerAdapter(this, pills, this);
        pillsRecyclerView.setAdapter(adapter);

        askForBackgroundServicesIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        FrameLayout frameLayout = ((FrameLayout) findViewById(R.id.serviceListContainer));
        // While the services list view is visible, back calls closeServicesList instead of leaving.
        if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE && frameLayout != null) {
            closeServicesList();
        } else {
            // The back transition animation runs after the normal back handling.
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    @Override
    public void onViewString(View view, String item) {
        // Opens the edit screen for the tapped pill, passing its id as pillId.
        Intent intent = new Intent(this, HotelInfoSelfProtectionPillEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("pillId", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void newPill(View view) {
        // Without a pillId the edit screen is opened for a new pill.
        Intent intent = new Intent(this, HotelInfoSelfProtectionPillEditActivity.class);
        startActivity(intent);
    }

    private void askForBackgroundServicesIfNeeded() {
        // Ask once, after the first pill exists, to allow background services
        if(!AppPreferences.getInstance().isAskedForHealthNotifications() && pills.size() == 1) {
            // Marked before the dialog shows, so closing it any way still counts as asked.
            AppPreferences.getInstance().markAskedForHealthNotifications();

            Intent settingsIntent = null;
            // Takes the first intent in backgroundServiceIntents that resolves to an activity on
            // this device.
            for(Intent intent : AGApplication.backgroundServiceIntents) {
                ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if(info != null) {
                    settingsIntent = intent;
                    break;
                }
            }

            if(settingsIntent != null) {
                // A settings intent whose text names StartupNormalAppListActivity gets its own
                // message; any other gets the common one.
                int message = settingsIntent.toString().contains("StartupNormalAppListActivity") ? R.string.allow_background_services_huawei :
                        R.string.allow_background_services_common_2;
                final Intent finalSettingsIntent = settingsIntent;

                // The settings button opens the found screen and logs any failure to start it; the
                // "no" button only closes.
                AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(this, R.string.background_services_title,
                        message, R.string.go_to_settings, android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    startActivity(finalSettingsIntent);
                                } catch (Exception e) {
                                    AppLog.error("HotelInfoSelfProtectionPillsActivity", "Exception!!!", e);
                                }
                            }
                        }, null).show();
            } else {
                // When no settings screen resolves, a one-button dialog only explains what to
                // allow, and Close does nothing more.
                AlertDialogBuilder.InstanceHolder.getInstance().createOneButtonDialog(this, R.string.background_services_title,
                        R.string.allow_background_services_common_1, R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
            }
        }
    }
}
