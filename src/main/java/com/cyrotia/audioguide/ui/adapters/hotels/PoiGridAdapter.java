/*
 * Shows ad entries as a grid of cards, each with a remotely loaded picture, a title, an id label
 * and an optional distance, plus plain text rows for entries whose displayFlags is 1. The display
 * flag doubles as the view type, so onCreateViewHolder picks the info layout or a card layout, the
 * holder constructor sizes and styles the card once from the ScreenLayoutState, and
 * onBindViewHolder fills the per-entry content and margins. Distances come from a static map keyed
 * by campaign id that every constructor replaces. Card clicks go to the hosting Context, which
 * must implement ViewStringCallbacks, with the entry's campaign id.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;

import java.util.List;
import java.util.Map;

/**
 * Populates a list of POIs that is presented as a grid.
 */
public final class PoiGridAdapter extends RecyclerView.Adapter<PoiGridAdapter.PoiViewHolder> {
    private Activity activity;
    /**
     * Supplies the card size (scale) and the column count that decides the title text size.
     */
    private AGActionBarActivity.ScreenLayoutState gridConfig;
    private List<AdsEntry> items;
    private String label;
    /**
     * -1 means no custom item layout; any other value is inflated for card rows and, when it names
     * an offers layout, also switches on the offers styling.
     */
    private int layoutResId = -1;
    private float density;
    private boolean visible;
    /**
     * True only when the custom layout is the mosaic-edges one; drives the info-row width
     * adjustment on small devices.
     */
    private boolean mosaicEdges;
    private int textColor;
    private int backgroundColor;
    /**
     * Static, so every instance reads the map passed to the most recently constructed adapter;
     * null means no distances are shown.
     */
    static Map<String,String> distanceByPoiId = null;

    /**
     * Holds either an info row (viewType 1, only infoTextView found) or a card; for info rows the
     * card, title and picture fields stay null.
     */
    final class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        public ImageView pictureView;
        TextView titleView;
        TextView poiIdView;
        public ImageView webAvailabilityView;
        public ImageView badgeView;
        public TextView infoTextView;
        /**
         * Entry bound last; onClick reads it, so a click reports the current entry of a recycled
         * holder.
         */
        AdsEntry item;
        int textColor;
        int backgroundColor;
        float density;
        TextView distanceView;

        public PoiViewHolder(View view, int viewType, boolean hideBadge, boolean hideWebAvailability, float density, boolean mosaic, int textColor, int backgroundColor, AGActionBarActivity.ScreenLayoutState gridConfig, int layoutResId) {
            super(view);
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            // Info rows get no click handling and no card sizing.
            if (viewType == 1) {
                infoTextView = view.findViewById(R.id.infoItem);
                if (infoTextView != null && mosaic && AppData.getInstance().isSmallDevice()) {
                    DisplayMetrics dm = AGApplication.getAppContext().getResources().getDisplayMetrics();
                    // Stretches the info text across the screen minus both outer margins and 8dp,
                    // e.g. 720 px wide, margin 16 and density 2 give 720 - 32 - 16 = 672 px.
                    infoTextView.getLayoutParams().width = dm.widthPixels - 2 * AGActionBarActivity.margin - (int)(8 * dm.density);
                    infoTextView.setTextSize(14);
                }
                return;
            }

            cardView = view.findViewById(R.id.card_view_outer);
            titleView = view.findViewById(R.id.title);
            if (cardView != null) {
                cardView.setOnClickListener(this);
            }

            distanceView = view.findViewById(R.id.distanceToPoi);
            poiIdView = view.findViewById(R.id.poiId);
            pictureView = view.findViewById(R.id.picture);
            if(pictureView instanceof RoundedImageView) {
                ((RoundedImageView)pictureView).setDropShadow(false);
            }
            webAvailabilityView = view.findViewById(R.id.webAvailability);

            // With hideBadge the web icon is set INVISIBLE, and the step below only makes it
            // visible again when hideWebAvailability is false.
            if (hideBadge) {
                if (badgeView != null) {
                    badgeView.setVisibility(View.INVISIBLE);
                }
                if (webAvailabilityView != null) {
                    webAvailabilityView.setVisibility(View.INVISIBLE);
                }
            }

            if (webAvailabilityView != null) {
                // Network state is sampled once when the holder is created, so a recycled holder
                // keeps the icon it was given then.
                if (DeviceUtils.isNetworkAvailable()) {
                    webAvailabilityView.setImageResource(R.drawable.web_available);
                } else {
                    webAvailabilityView.setImageResource(R.drawable.web_not_available);
                }

                if (!hideWebAvailability) {
                    webAvailabilityView.setVisibility(View.VISIBLE);
                }
            }

            this.density = density;

            // Offers layouts draw the distance as a rounded badge with a 4dp radius in the
            // background color, in front of a full-width picture; these layouts must contain both
            // the distance and the picture views.
            if ((layoutResId == R.layout.poi_grid_item_offers) || (layoutResId == R.layout.poi_grid_item_offers_edges)) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadius(density * 4);
                gradientDrawable.setColor(backgroundColor);
                gradientDrawable.setStroke(0, backgroundColor);

                distanceView.setBackgroundDrawable(gradientDrawable);
                distanceView.setTextColor(textColor);
                distanceView.bringToFront();
                pictureView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // Card width is the configured scale and its height 70% of it, e.g. scale 300 gives
            // 300 x 210 px.
            int size = (int) gridConfig.scale;

            if (cardView != null) {
                cardView.getLayoutParams().width = size;
                cardView.getLayoutParams().height = (int) (0.7f * size);

                cardView.setForeground(cardView.getContext().getResources().getDrawable(R.drawable.ripple_effect_4));
                cardView.setClickable(true);
                cardView.setOnClickListener(this);

                if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.LOLLIPOP) {
                    cardView.setRadius(0);
                }
            }

            DisplayMetrics displayMetrics = AGApplication.getInstance().getResources().getDisplayMetrics();
            // Screen width in dp per column decides the title size: 360 dp over 2 columns is 180,
            // below 270, so titles drop to 14sp, while 1280 dp over 4 columns is 320 and keeps the
            // layout's size.
            int width = (int) (displayMetrics.widthPixels / displayMetrics.density);

            if (width / gridConfig.count < 270) {
                titleView.setTextSize(14);
            }
        }

        @Override
        public final void onClick(View v) {
            // The view's context must implement ViewStringCallbacks, otherwise the cast fails when
            // the card is clicked.
            Context context = v.getContext();
            new StringBuilder("onClick(v): ad.getCampaignId=").append(item.campaignId);
            ((ViewStringCallbacks)context).onViewString(v , item.campaignId);
        }
    }


    public PoiGridAdapter(Activity activity, List<AdsEntry> items, float density, int textColor, int backgroundColor, AGActionBarActivity.ScreenLayoutState gridConfig, Map<String, String>distances, int layoutResId, String label) {
        this.items = items;
        this.activity = activity;
        this.density = density;
        this.visible = true;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        // Replaces the shared static map for every adapter, including ones already attached.
        PoiGridAdapter.distanceByPoiId = distances;
        this.layoutResId = layoutResId;
        this.mosaicEdges = false;
        this.gridConfig = gridConfig;
        this.label = label;

        if (layoutResId == R.layout.poi_grid_item_mosaic_edges) {
            this.mosaicEdges = true;
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The display flag is the view type, so 1 selects the info layout in onCreateViewHolder
        // and any other value a card layout.
        return items.get(position).displayFlags;
    }

    @Override
    public final void onBindViewHolder(PoiViewHolder poiViewHolder, int position) {
        PoiViewHolder holder = poiViewHolder;
        AdsEntry ad = items.get(position);
        Context context = activity;
        holder.item = ad;

        // Info holders have no card or title views, so this branch must return before the card
        // code below.
        if (ad.displayFlags == 1) {
            if (holder.infoTextView != null) {
                holder.infoTextView.setText(ad.title);
            }

            return;
        } else {
            ViewGroup.LayoutParams layoutParams = holder.cardView.getLayoutParams();

            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                // Half the outer margin on each side keeps neighbouring cards one full margin
                // apart, e.g. margin 16 gives 8 px left and right, 16 px above and none below;
                // requestLayout applies the changed parameters.
                marginLayoutParams.leftMargin = AGActionBarActivity.margin / 2;
                marginLayoutParams.topMargin = AGActionBarActivity.margin;
                marginLayoutParams.rightMargin = AGActionBarActivity.margin / 2;
                marginLayoutParams.bottomMargin = 0;
                holder.cardView.requestLayout();
            }
        }

        // The distance text is looked up by campaign id in the static map.
        String distanceToPoi = null;

        if (distanceByPoiId != null) {
            distanceToPoi = distanceByPoiId.get(ad.campaignId);
        }

        // The label is only shown here when a non-empty distance exists; a missing distance hides
        // the view.
        if ((distanceToPoi != null)
                && (!distanceToPoi.isEmpty())) {
            if (holder.distanceView != null) {
                holder.distanceView.setVisibility(View.VISIBLE);
                holder.distanceView.setText(distanceToPoi);
            }
        } else if (holder.distanceView != null) {
            // Clearing the text and hiding with GONE resets a recycled holder that showed a
            // distance for an earlier entry and frees its space.
            holder.distanceView.setText("");
            holder.distanceView.setVisibility(View.GONE);
        }

        String poiTitle = ad.title;
        // Falls back to the ads manager's title when the entry carries none; the Glide request
        // that follows loads the picture from a fixed remote prefix plus the image path,
        // center-cropped, with the spinner placeholder shown until it arrives.
        if(poiTitle == null) poiTitle = AdsManager.getInstance().getAdTitle(holder.item.campaignId);


        ((RequestBuilder) ((RequestBuilder) Glide
                .with(context)
                .load("https://cdn.example/pub/" + ad.imagePath)
                .centerCrop())
                .placeholder(R.drawable.spinner_frame_transparent))
                .into(holder.pictureView);

        holder.titleView.setTextColor(holder.textColor);
        holder.titleView.setBackgroundColor(holder.backgroundColor);
        holder.titleView.setMaxLines(2);
        // 8dp of horizontal padding in pixels, e.g. density 2 gives 16 px.
        int px8dp = (int) (8 * holder.density);
        holder.titleView.setPadding(px8dp, 0, px8dp, 0);
        context.getResources().getDisplayMetrics();

        // Titles that are null, empty or contain "::" are hidden with INVISIBLE, so the title
        // keeps its space in the card.
        if(poiTitle!=null && !poiTitle.contains("::") && !poiTitle.isEmpty()) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(poiTitle);
        } else {
            holder.titleView.setVisibility(View.INVISIBLE);
        }

        holder.poiIdView.setText(ad.campaignId);
        // The tag is "Pos" followed by the id, e.g. id "42" gives "Pos42".
        holder.poiIdView.setTag("Pos" + ad.campaignId);
    }

    @Override
    public final PoiViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        // Info rows always use the info layout, whatever custom layout is set.
        if (viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item_info, viewGroup, false);
            return new PoiViewHolder(view, viewType, false, visible, density, mosaicEdges, textColor, backgroundColor, gridConfig, layoutResId);
        } else {
            // A custom layout gets both the badge and the web icon hidden and returns here; the
            // two fallback layouts share the construction at the end.
            if (layoutResId != -1) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
                return new PoiViewHolder(view, viewType, true, true, density, mosaicEdges, textColor, backgroundColor, gridConfig, layoutResId);
            } else if (mosaicEdges) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item_mosaic, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item, viewGroup, false);
            }
        }

        return new PoiViewHolder(view, viewType, false, visible, density, mosaicEdges, textColor, backgroundColor, gridConfig, layoutResId);
    }
}
