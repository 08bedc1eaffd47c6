/*
 * Lets the user manage stored visitors and, in selection mode, tick some and register a visit.
 * Visitors are read from FootprintHelper whenever the list is built, and each Visitor's check flag
 * is written back with updateVisitor, so selection survives adapter rebuilds and returns from
 * other screens. edit_mode_key true hides the select-all row and register card. Registering needs
 * a stored footprint QR; without one, the scan screen is started for result 111 and
 * onActivityResult completes the registration.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.adapters.hotels.VisitorAdapter;
import com.cyrotia.audioguide.ui.animation.VisitorCallback;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class MyVisitorsActivity extends AGActionBarActivity implements DrawableProvider, ViewStringCallbacks, VisitorCallback {

    RecyclerView visitorsRecycler;
    private GridLayoutManager layoutManager;
    private FloatingActionButton addVisitorButton;
    private RelativeLayout checkboxLayout;
    private ImageView selectAllCheckbox;
    private CardView registerVisitCard;
    private String activityTitle = null;
    private boolean editMode;

    private boolean allSelected = false;

    /**
     * The icon shows selected only when no visitor is unchecked, so an empty list also counts as
     * all selected.
     */
    private void refreshSelectAllIcon() {
        boolean checkedAll = true;
        for (Visitor r : FootprintHelper.getVisitors()) {
            if (!r.isChecked()) {
                checkedAll = false;
                break;
            }
        }
        updateSelectAllIcon(checkedAll);
    }

    private static ArrayList<Visitor> getCheckedVisitors() {
        // find checked visitors
        ArrayList<Visitor> checkedVisitors = new ArrayList<>();
        for (Visitor v : FootprintHelper.getVisitors()) {
            if (v.isChecked()) {
                checkedVisitors.add(v);
            }
        }
        return checkedVisitors;
    }

    /**
     * Builds a VisitInfo stamped with the current time from the partnerId, tableId and eventName
     * fields parsed from the stored QR, saves it, sends to the server only when the network is up,
     * then stores null as the QR so the next registration needs a new one, shows a toast and
     * leaves via onBackPressed.
     */
    private void registerVisit(ArrayList<Visitor> selectedVisitors) {
        Map<String, String> fields = FootprintHelper.getFootprintFieldsFromQr(FootprintHelper.getFootprintQR());
        VisitInfo visit = new VisitInfo(System.currentTimeMillis(), fields.get("partnerId"), selectedVisitors);
        visit.setTable(fields.get("tableId"));
        visit.setEventName(fields.get("eventName"));
        FootprintHelper.addVisitInfo(visit);
        if (DeviceUtils.isNetworkAvailable()) {
            FootprintHelper.sendVisitInfoToServer();
        }
        FootprintHelper.storeFootprintQR(null);
        showToast(getString(R.string.visit_registered_text));
        onBackPressed();
    }

    /**
     * Keeps allSelected in step with the icon, since onClickSelectDeselectAll toggles from that
     * flag.
     */
    private void updateSelectAllIcon(final boolean allChecked) {
        if (allChecked) {
            selectAllCheckbox.setBackgroundResource(R.drawable.ic_background_square_2);
            allSelected = true;
        } else {
            selectAllCheckbox.setBackgroundResource(R.drawable.ic_background_square);
            allSelected = false;
        }
    }

    private void openVisitorEditor(String visitorId) {
        Intent myIntent = new Intent(this, VisitorEditActivity.class);
        Bundle b = new Bundle();
        b.putString("visitorId", visitorId);
        myIntent.putExtras(b);
        this.startActivity(myIntent);
    }

    /**
     * Returns the journal background only while chatVisible is set; otherwise, or if loading it
     * runs out of memory, null.
     */
    @Override
    public final Drawable getDrawable2() {
        Drawable d = null;
        if (chatVisible) {
            try {
                d = getResources().getDrawable(R.drawable.journal_background);
            } catch (OutOfMemoryError e) {
            }
        }
        return d;
    }

    @Override
    public final void onViewString(View contextView, String key) {
        openVisitorEditor(key);
    }

    @Override
    public final void acceptVisitor(Visitor v) {
        // The list is rebuilt with a new adapter after removal; the adapter's last argument is
        // !editMode, true in selection mode.
        FootprintHelper.removeVisitor(v.getId());
        visitorsRecycler.setAdapter(new VisitorAdapter(this, FootprintHelper.getVisitors(), this, this, !editMode));
    }

    @Override
    public final void acceptVisitorWithFlag(Visitor v, boolean selected) {
        // Persisting the flag keeps it after the adapter is replaced; the icon is recomputed
        // because one change can complete or break "all selected".
        v.setChecked(selected);
        FootprintHelper.updateVisitor(v);
        refreshSelectAllIcon();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 111 is the request code of the QR scan started from the register card; only RESULT_OK
        // proceeds, and the checked set is read again from FootprintHelper rather than carried
        // over from the click.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Visitor> checkedVisitors = getCheckedVisitors();
                registerVisit(checkedVisitors);
            }
        }
    }

    @Override
    public void onBackPressed() {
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

        setContentView(R.layout.my_visitors_activity);

        displayMetrics = getResources().getDisplayMetrics();

        // Without extras editMode stays false, so the screen opens in selection mode; a missing
        // activityTitle falls back to the my_visitors string in chooseFilter.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            activityTitle = b.getString("activityTitle");
            currentNodeId = b.getString("nodeId");
            editMode = b.getBoolean("edit_mode_key");
        }
        visitorsRecycler = (RecyclerView) findViewById(R.id.visitorsRecyclerView);
        registerVisitCard = (CardView)findViewById(R.id.registerVisit);
        checkboxLayout = (RelativeLayout)findViewById(R.id.checkboxLayout);
        selectAllCheckbox = (ImageView)findViewById(R.id.checkbox1);
        addVisitorButton = (FloatingActionButton)findViewById(R.id.addVisitorButton);
        checkboxLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);

        // Find or create the actionBarHelper
        if (savedInstanceState == null) {
            // Created only on a fresh start when servicesCache.json is non-empty or the network is
            // up, otherwise isSoundOn is turned off; after recreation the retained fragment is
            // found by the "777" tag and a failed lookup is swallowed.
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
                activityTitle == null ? getResources().getString(R.string.my_visitors) : activityTitle);

        registerVisitCard.setVisibility(editMode ? View.GONE : View.VISIBLE);
        registerVisitCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<Visitor> checkedVisitors = getCheckedVisitors();
                // With nothing ticked only a tip is shown; with a stored QR the visit is
                // registered at once; otherwise the scan screen starts and registration continues
                // in onActivityResult.
                if (checkedVisitors.isEmpty()) {
                    showToast(getString(R.string.select_visitor_tip));
                } else {
                    if (FootprintHelper.getFootprintQR() != null) {
                        registerVisit(checkedVisitors);
                    } else {
                        // scan the qr
                        startActivityForResult(new Intent(MyVisitorsActivity.this,
                                HotelInfoQRScanActivity.class), 111);
                    }
                }
            }
        });

        int screenSizeClass = getResources().getConfiguration().orientation;

        layoutManager = new GridLayoutManager(this, 1);
        visitorsRecycler.setLayoutManager(layoutManager);
        visitorsRecycler.setAdapter(new VisitorAdapter(this, FootprintHelper.getVisitors(), this, this,
                !editMode));

        addVisitorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openVisitorEditor(null);
            }
        });

        // Sets the icon and allSelected from the stored flags before any tap, so the first
        // select-all click toggles from the real state.
        refreshSelectAllIcon();
    }

    /**
     * Toggles allSelected and the icon, then sets, saves and redisplays every visitor's flag with
     * the new value. With three visitors and one unchecked, allSelected starts false, so a click
     * checks all three.
     */
    public void onClickSelectDeselectAll(View v) {
        if (allSelected) {
            selectAllCheckbox.setBackgroundResource(R.drawable.ic_background_square);
            allSelected = false;
        } else {
            selectAllCheckbox.setBackgroundResource(R.drawable.ic_background_square_2);
            allSelected = true;
        }

        // Using the current condition, mark visitors active or inactive
        for (Visitor visitor : FootprintHelper.getVisitors()) {
            visitor.setChecked(allSelected);
            FootprintHelper.updateVisitor(visitor);
        }
        visitorsRecycler.setAdapter(new VisitorAdapter(this, FootprintHelper.getVisitors(), this, this,
                !editMode));
    }

    @Override
    public void onResume() {
        // Rebuilt on each resume so visitors added or edited in VisitorEditActivity show up on
        // return.
        visitorsRecycler.setAdapter(new VisitorAdapter(this, FootprintHelper.getVisitors(), this, this,
                !editMode));
        super.onResume();
    }
}
