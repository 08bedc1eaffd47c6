/*
 * Builds a one-column menu of three footprint entries and sends a tap on any of them to the
 * matching visitor or visit screen. onCreate sets up the services-list fragment, builds
 * FootprintItem rows and gives them to FootprintAdapter. Each card carries its item's key as a
 * view tag; the holder's click listener reads it back and calls onViewString, which starts
 * MyVisitorsActivity in selection or edit mode, or MyVisitsActivity. Clicks from all rows share
 * one two-second debounce kept on the adapter.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFootprintActivity extends AGActionBarActivity implements ViewStringCallbacks {

    Map<String, FootprintItem> itemsByKey = new HashMap<>();

    public void showHelp(View v) {
    }

    @Override
    public void onBackPressed() {
        // While the services-list fragment's view is visible in serviceListContainer, Back goes to
        // closeServicesList and the screen stays open; otherwise the activity closes with the back
        // animation.
        FrameLayout frame = (FrameLayout) findViewById(R.id.serviceListContainer);
        // The services-list branch also needs serviceListContainer in the current layout;
        // actionBarHelper stays null when onCreate found neither cache nor network, so Back then
        // closes the activity.
        if (actionBarHelper != null && actionBarHelper.getView() != null
                && actionBarHelper.getView().getVisibility() == View.VISIBLE
                && frame != null) {
            super.closeServicesList();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    /**
     * One menu row: key is stored as the card tag and chooses the target in onViewString; date and
     * description are shown only when non-null; viewType is 0 unless set.
     */
    public static final class FootprintItem {
        String title;
        String key;
        String date;
        String description;
        int viewType = 0;
    }

    /**
     * Binds FootprintItem rows into the item_self_protection layout, sizing margins and the arrow
     * image from the sizeLevel, availableWidth and padding passed in by the activity.
     */
    public static final class FootprintAdapter extends RecyclerView.Adapter {
        // Shared by all rows so that clicks on any item are debounced together
        long lastClickTime;
        List<FootprintItem> items;
        private Integer layoutResId;
        float screenWidthDp;
        int sizeLevel;
        float availableWidth;
        DisplayMetrics dm;
        private Activity activity;
        float padding;

        FootprintAdapter(Activity activity,
                                List<FootprintItem> items,
                                int sizeLevel,
                                float availableWidth,
                                float padding) {
            this.activity = activity;
            this.items = items;
            this.layoutResId = R.layout.item_self_protection;
            dm = activity.getResources().getDisplayMetrics();
            screenWidthDp = (dm.widthPixels) / dm.density;
            this.sizeLevel = sizeLevel;
            this.availableWidth = availableWidth;
            this.padding = padding;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final int getItemViewType(int position) {
            // All three rows built in onCreate keep the default 0, and onCreateViewHolder inflates
            // the same layout for any type.
            return items.get(position).viewType;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            try {
                FootprintItem item = items.get(position);

                // Associate the key with the card view
                vh.cardView.setTag(item.key);

                // Layout margins
                ViewGroup.LayoutParams lps = vh.cardView.getLayoutParams();
                ((ViewGroup.MarginLayoutParams) lps).bottomMargin = 0;
                // Margin chosen by size class in dp and converted to pixels: sizeLevel 0, 1, 2
                // give 18, 28, 34 dp, so at density 2.0 sizeLevel 1 yields 56 px; any other level
                // leaves 0. Only the first row also gets it as top margin.
                int margin = 0;
                if (sizeLevel == 0) {
                    margin = (int) (18.0f * dm.density);
                } else if (sizeLevel == 1) {
                    margin = (int) (28.0f * dm.density);
                } else if (sizeLevel == 2) {
                    margin = (int) (34.0f * dm.density);
                }
                ((ViewGroup.MarginLayoutParams) lps).bottomMargin = margin;
                if (position == 0) {
                    ((ViewGroup.MarginLayoutParams) lps).topMargin = margin;
                }
                vh.cardView.requestLayout();

                // Fill the UI
                vh.titleView.setText(item.title);
                vh.arrowLayout.setVisibility(View.VISIBLE);

                vh.cardView.setOnClickListener(vh);

                // Hidden first and shown again only when the item has a value, so a recycled view
                // does not keep a previous row's date; the description follows the same pattern.
                vh.dateView.setVisibility(View.GONE);
                if (item.date != null) {
                    vh.dateView.setText(item.date);
                    vh.dateView.setVisibility(View.VISIBLE);
                }

                vh.descriptionView.setVisibility(View.GONE);
                if (item.description != null) {
                    vh.descriptionView.setText(item.description);
                    vh.descriptionView.setVisibility(View.VISIBLE);
                }

                if (sizeLevel > 0) {
                    // On larger size classes the padded width (availableWidth minus padding on
                    // both sides) is scaled to pixels as the height, and the width is that divided
                    // by 1.75: availableWidth 100, padding 10, density 2.0 give 160 px high and 91
                    // px wide after truncation.
                    int targetCellWidth = (int) (((availableWidth - (2.0f * padding)) * dm.density) / 1.75f);
                    int targetCellHeight = (int) (((availableWidth - (2.0f * padding)) * dm.density));
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                            targetCellWidth, targetCellHeight);
                    vh.arrowImage.setLayoutParams(imageParams);
                }

            } catch (Exception e) {
                // A failure while binding is logged and the row keeps whatever was already set on
                // it.
                AppLog.error("MyFootprintActivity", "Exception!!!", e);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return new ItemViewHolder(view);
        }

        /**
         * Looks up the card's child views once per inflated view and serves as the card's click
         * listener, attached in onBindViewHolder.
         */
        public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView titleView;
            public ImageView arrowImage;
            public CardView cardView;
            TextView dateView;
            TextView descriptionView;
            LinearLayout arrowLayout;
            LinearLayout leftLayout;

            public ItemViewHolder(View view) {
                super(view);

                cardView = (CardView) view.findViewById(R.id.cell);
                arrowImage = (ImageView) view.findViewById(R.id.arrow);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cardView.setRadius(0.0f);
                }
                titleView = (TextView) view.findViewById(R.id.itemTitle);
                dateView = (TextView) view.findViewById(R.id.itemDate);
                descriptionView = (TextView) view.findViewById(R.id.itemDescription);
                arrowLayout = (LinearLayout) view.findViewById(R.id.arrow_LL);
                leftLayout = (LinearLayout) view.findViewById(R.id.left_LL);
            }

            @Override
            public final void onClick(View v) {
                // Untagged views are ignored. lastClickTime is on the adapter, so the 2000 ms
                // window spans all rows: after a click accepted at 10000 ms, a tap at 11500 ms is
                // dropped without updating the time, and one at 12000 ms passes.
                if (v != null && v.getTag() != null) {
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - FootprintAdapter.this.lastClickTime) < 2000) {
                        return;
                    }
                    FootprintAdapter.this.lastClickTime = currentTime;
                    Context context = v.getContext();
                    // Dispatches only when the card's context is this activity; otherwise nothing
                    // happens, though lastClickTime was already updated.
                    if (context instanceof MyFootprintActivity) {
                        ((MyFootprintActivity) context).onViewString(v, (String) v.getTag());
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = getResources().getDisplayMetrics();

        setContentView(R.layout.activity_hotel_self_protection_main);
        isScrollable = false;

        // Find or create the actionBarHelper
        if (savedInstanceState == null) {
            // The services-list fragment is added only on a fresh start and only with something to
            // show: a non-empty servicesCache.json under the storage path, or else an available
            // network. With neither, no fragment is created and isSoundOn is turned off.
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
                // The retained instance survives configuration changes, which is why the restore
                // branch below only looks it up by the "777" tag and points it at the new
                // activity.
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
                // If no fragment was added under that tag, the lookup returns null, setting
                // activity throws, and the empty catch swallows it, leaving actionBarHelper null.
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception e) {
            }
        }

        chooseFilter("myfootprint.city");

        // Three fixed rows in display order; each key must match a branch in onViewString to do
        // anything when tapped.
        final List<FootprintItem> data = new ArrayList<>();

        FootprintItem item = new FootprintItem();
        item.key = "register_visit";
        item.title = getResources().getString(R.string.register_visit);
        itemsByKey.put(item.key, item);
        data.add(item);

        item = new FootprintItem();
        item.key = "my_visitors";
        item.title = getResources().getString(R.string.my_visitors);
        itemsByKey.put(item.key, item);
        data.add(item);

        item = new FootprintItem();
        item.key = "my_visits";
        item.title = getResources().getString(R.string.my_visits);
        itemsByKey.put(item.key, item);
        data.add(item);

        // screenSizeClass, bigSize and smallSize are inherited fields and become the adapter's
        // sizeLevel, availableWidth and padding.
        FootprintAdapter adapter = new FootprintAdapter(this, data, screenSizeClass,
                bigSize,
                smallSize);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setSmoothScrollbarEnabled(false);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens the visitors list with the checkboxes and the register card, to register a visit.
     */
    final void openVisitors() {
        Intent myIntent = new Intent(this, MyVisitorsActivity.class);
        myIntent.putExtra("edit_mode_key", false);
        startActivity(myIntent);
    }

    @Override
    public final void onViewString(View contextView, String key) {
        if (contextView != null) {
            // Got the identity
            if (key != null) {
                if (key.equals("register_visit")) {
                    openVisitors();
                } else if (key.equals("my_visitors")) {
                    Intent myIntent = new Intent(this, MyVisitorsActivity.class);
                    Bundle b = new Bundle();
                    b.putBoolean("edit_mode_key", true);
                    myIntent.putExtras(b);
                    this.startActivity(myIntent);
                } else if (key.equals("my_visits")) {
                    Intent myIntent = new Intent(this, MyVisitsActivity.class);
                    this.startActivity(myIntent);
                }
            }
        }
    }
}
