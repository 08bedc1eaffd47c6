/*
 * Shows the special-offer banners from AdsManager in a grid, with a caption row first. The number
 * of columns depends on the screen width in dp. onViewString plays a fade on the tapped view and
 * passes its string to onAdClicked.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelInfoAdapter;

import java.util.ArrayList;
import java.util.List;

public class HotelInfoBannersListActivity extends AGActionBarActivity implements ViewStringCallbacks {

    private RecyclerView bannersRecycler;
    private GridLayoutManager gridLayoutManager;
    private HotelInfoAdapter adapter;
    private List<AdsEntry> items;
    private String activityTitle = null;
    /**
     * Stays 1 at 500 dp or less, and becomes 2, 3 or 4 above 500, 900 or 1300 dp; a 600 dp wide
     * screen gets 2 columns.
     */
    private int spanCount = 1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_banners);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            activityTitle = b.getString("activityTitle");
        }

        // Falls back to the special offers string when no "activityTitle" extra was passed.
        chooseFilter(activityTitle == null ? getResources().getString(R.string.special_offers) : activityTitle);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        float dpWidth = metrics.widthPixels / density;
        float dpHeight = metrics.heightPixels / density;
        if (dpWidth > 500) {
            spanCount = 2;
        }
        if (dpWidth > 900) {
            spanCount = 3;
        }
        if (dpWidth > 1300) {
            spanCount = 4;
        }

        items = new ArrayList<>();
        // A synthetic entry with displayFlags 1 acts as the caption and always sits at position 0.
        AdsEntry captionEntry = new AdsEntry();
        captionEntry.title = getResources().getString(R.string.banners_caption);
        captionEntry.displayFlags = 1;
        items.add(captionEntry);

        items.addAll(AdsManager.getInstance().getSpecialOffers());

        bannersRecycler = findViewById(R.id.hotelInfoBannersRecyclerView);
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        // The lookup indexes the same items list that the adapter receives. The two must stay the
        // same list, or the positions drift apart.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items.get(position).displayFlags == 1) { // caption row spans the full width
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        bannersRecycler.setLayoutManager(gridLayoutManager);

        adapter = new HotelInfoAdapter(items);
        bannersRecycler.setAdapter(adapter);
    }

    @Override
    public void onViewString(View v, String s) {
        v.startAnimation(fadeAnimation);
        onAdClicked(s);
    }

}
