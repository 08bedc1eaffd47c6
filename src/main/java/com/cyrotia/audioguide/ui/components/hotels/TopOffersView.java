/*
 * Custom RelativeLayout that shows ad entries in a horizontal RecyclerView with previous and next
 * arrows. showOffers builds a campaign-id to distance-text map, the adapter and the layout
 * manager. Each arrow moves an index just outside the visible range, wrapping around at either
 * end. That index is kept across instance-state save and restore.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.PoiGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopOffersView extends RelativeLayout {

    private RelativeLayout offersLayout;
    private RecyclerView offersRecyclerView;
    private LinearLayoutManager layoutManager;
    private List<AdsEntry> offers = new ArrayList<>();
    private ImageView nextButton;
    private ImageView prevButton;
    private PoiGridAdapter adapter;
    /**
     * Field initialisers run after the RelativeLayout constructor, so getContext already returns
     * the context here.
     */
    private final Animation alphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha);
    /**
     * Offer position last scrolled to; it is saved and restored with the view state.
     */
    private int currentIndex;

    public TopOffersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_top_offers_view, this);
        // In the layout editor only the inflated layout is shown. The views are not looked up or
        // wired there, so these fields stay null.
        if (isInEditMode()) return;
        offersLayout = (RelativeLayout) findViewById(R.id.topOffersLayout);
        offersRecyclerView = (RecyclerView) findViewById(R.id.topOffersRecyclerView);
        prevButton = findViewById(R.id.prevImageButton);
        prevButton.setOnClickListener(v -> prevButtonClick(v));
        nextButton = findViewById(R.id.nextImageButton);
        nextButton.setOnClickListener(v -> nextButtonClick(v));
    }

    /**
     * Null or empty lists are ignored and leave the view as it was. The arrows are made visible
     * only when there are at least two offers, and nothing here hides them again.
     */
    public void showOffers(List<AdsEntry> offers, int indicatorTextColorId, int indicatorLabelColorId, AGActionBarActivity.ScreenLayoutState screenLayoutState) {
        if (offers == null || offers.isEmpty())
            return;
        this.offers = offers;
        Map<String,String> map = new HashMap();
        // Only offers with a distance text get an entry, keyed by campaign id.
        for (AdsEntry ads : offers) {
            final String dist = AdsManager.getDistanceText(ads);
            if (dist != null)
                map.put(ads.campaignId,dist);
        }
        if (this.offers.size() > 1) {
            prevButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The context is cast to Activity, so this view must be inflated with an Activity context.
        this.adapter = new PoiGridAdapter((Activity)this.getContext(), this.offers, displayMetrics.density, indicatorTextColorId, indicatorLabelColorId, screenLayoutState, map, R.layout.poi_grid_item_offers_edges, null);
        layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false);
        offersRecyclerView.setLayoutManager(layoutManager);
        offersRecyclerView.setAdapter(adapter);
        offersLayout.setVisibility(VISIBLE);
    }

    public void nextButtonClick(View v) {
        v.startAnimation(alphaAnimation);
        // The comparison reads the same position that was just stored, so the index becomes one
        // past the last visible item. With items 2 to 4 visible it becomes 5, and with 5 offers
        // scrollToCurrentIndex then wraps it to 0.
        currentIndex = layoutManager.findLastVisibleItemPosition();
        if (currentIndex == layoutManager.findLastVisibleItemPosition()) currentIndex++;
        scrollToCurrentIndex();
    }

    /**
     * Wraps out-of-range indexes: past the end goes to 0, and below zero goes to the last offer.
     * scrollToPosition scrolls only as far as needed to bring that item into view.
     */
    private void scrollToCurrentIndex() {
        if (layoutManager == null) return;
        if (currentIndex >= offers.size()) {
            currentIndex = 0;
        } else if (currentIndex < 0) {
            currentIndex = offers.size() - 1;
        }
        layoutManager.scrollToPosition(currentIndex);
    }

    public void prevButtonClick(View v) {
        if (layoutManager == null) return;
        v.startAnimation(alphaAnimation);
        // Mirrors the next arrow: the index becomes one before the first visible item, so from the
        // first offer it wraps to the last.
        currentIndex = layoutManager.findFirstVisibleItemPosition();
        if (currentIndex ==  layoutManager.findFirstVisibleItemPosition()) currentIndex--;
        scrollToCurrentIndex();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.savedIndex = currentIndex;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Casts directly to SavedState, so the incoming state is expected to come from
        // onSaveInstanceState. If showOffers has not run yet, the index is kept but no scroll
        // happens.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentIndex = savedState.savedIndex;
        scrollToCurrentIndex();
    }

    static class SavedState extends BaseSavedState {
        int savedIndex;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: the superclass state first, then the
         * index.
         */
        private SavedState(Parcel in) {
            super(in);
            savedIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedIndex);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild the state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
