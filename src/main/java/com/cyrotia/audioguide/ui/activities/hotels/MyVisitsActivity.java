/*
 * Lists the stored visits and lets the user start a new registration. onCreate copies
 * FootprintHelper's visits into visitInfos and gives that list to VisitFootprintAdapter; onResume
 * refills the same list in place and notifies the adapter, so visits registered in
 * MyVisitorsActivity appear on return. The floating button opens MyVisitorsActivity in selection
 * mode.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.adapters.hotels.VisitFootprintAdapter;
import com.cyrotia.model.VisitInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyVisitsActivity extends AGActionBarActivity implements DrawableProvider {

    private String activityTitle = null;

    RecyclerView visitsRecycler;
    private VisitFootprintAdapter adapter;
    private GridLayoutManager layoutManager;
    private FloatingActionButton addVisitButton;
    private List<VisitInfo> visitInfos;

    @Override
    public void onBackPressed() {
        // While the services-list fragment's view is visible, Back goes to closeServicesList and the
        // screen stays open; otherwise the activity closes with the back animation.
        FrameLayout frame = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (actionBarHelper != null && actionBarHelper.getView() != null
                && actionBarHelper.getView().getVisibility() == View.VISIBLE
                && frame != null) {
            super.closeServicesList();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adsEnabled = false;
        beaconVisible = false;

        setContentView(R.layout.my_visits_activity);

        displayMetrics = getResources().getDisplayMetrics();

        // Only activityTitle and nodeId are read; a missing title falls back to the my_visits
        // string.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            activityTitle = b.getString("activityTitle");
            currentNodeId = b.getString("nodeId");
        }
        // The list and button are looked up by the same ids that MyVisitorsActivity uses.
        visitsRecycler = (RecyclerView) findViewById(R.id.visitorsRecyclerView);
        addVisitButton = (FloatingActionButton)findViewById(R.id.addVisitorButton);

        // Find or create the actionBarHelper
        if (savedInstanceState == null) {
            // The services-list fragment is set up only on a fresh start with a non-empty cache
            // file or an available network; on recreation the retained fragment is fetched by its
            // "777" tag, and a missing one is swallowed by the empty catch.
            boolean gotData = false;
            File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            if (cacheFile.exists() && cacheFile.length() != 0) {
                gotData = true;
            }
            if (!gotData) {
                if (DeviceUtils.isNetworkAvailable()) {
                    gotData = true;
                }
            }
            if (gotData) {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = cacheFile;
                actionBarHelper.selectedSlug = "contacttracing";
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.serviceListContainer, actionBarHelper, "777")
                        .commit();
            } else {
                // No data and no network
                isSoundOn = false;
            }
        } else {
            try {
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager()
                        .findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception e) {
            }
        }

        chooseFilter(
                activityTitle == null ? getResources().getString(R.string.my_visits) : activityTitle);

        // Get the list of visits
        visitInfos = new ArrayList<>(FootprintHelper.getVisitInfos().values());

        int screenSizeClass = getResources().getConfiguration().orientation;

        layoutManager = new GridLayoutManager(this, 1);
        visitsRecycler.setLayoutManager(layoutManager);
        adapter = new VisitFootprintAdapter(this, visitInfos);
        visitsRecycler.setAdapter(adapter);

        addVisitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MyVisitsActivity.this, MyVisitorsActivity.class);
                Bundle b = new Bundle();
                // false is selection mode, the same mode the footprint menu's register_visit row
                // opens.
                b.putBoolean("edit_mode_key", false);
                myIntent.putExtras(b);
                MyVisitsActivity.this.startActivity(myIntent);
            }
        });
    }

    @Override
    public void onResume() {
        // Runs after onCreate created the list and adapter, and before super.onResume; clearing
        // and re-adding keeps the same list object the adapter was given.
        visitInfos.clear();
        visitInfos.addAll(FootprintHelper.getVisitInfos().values());
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public final Drawable getDrawable2() {
        Drawable d = null;
        // Journal background only while chatVisible is set; null otherwise or when loading runs
        // out of memory.
        if (chatVisible) {
            try {
                d = getResources().getDrawable(R.drawable.journal_background);
            } catch (OutOfMemoryError e) {
            }
        }
        return d;
    }
}
