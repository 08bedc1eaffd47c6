/*
 * Shows ad entries as square picture cards, plus full-width text rows for entries whose
 * displayFlags is 1, inflating the same item layout for both. The fields itemLayoutRes, sizing,
 * metrics and layoutStyle are not set by the constructor and must be assigned before the first
 * holder is created or bound, since the holder reads sizing.scale and binding reads sizing.count
 * and metrics.density. Binding sets square layout parameters whose margins depend on layoutStyle
 * and on whether the card falls among the first sizing.count positions. Picture clicks report the
 * entry's campaign id to the hosting Context, which must implement ViewStringCallbacks.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;

import java.util.List;

public final class PoiHorizontalAdapter extends RecyclerView.Adapter<PoiHorizontalAdapter.PoiSquareViewHolder> {
    public int itemLayoutRes;
    AGActionBarActivity.ScreenLayoutState sizing;
    DisplayMetrics metrics;
    /**
     * 0, 1 and 2 pick 4, 5 or 6 dp side margins with twice that vertically; any other value leaves
     * all margins at zero.
     */
    int layoutStyle;
    private int textColor;
    private int backgroundColor;
    private List<AdsEntry> items;
    /**
     * Set when an info row is bound and never cleared, so every card bound afterwards loses its
     * top margin.
     */
    boolean hasInfoItem = false;

    final class PoiSquareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cardView;
        public FrameLayout pictureFrame;
        public TextView titleView;
        TextView poiIdView;
        public ImageView pictureView;
        public TextView infoView;
        AdsEntry item;
        int textColor;
        int backgroundColor;

        public PoiSquareViewHolder(View view, int viewType, int textColor, int backgroundColor) {
            super(view);
            cardView = view.findViewById(R.id.card_view_outer);
            pictureFrame = view.findViewById(R.id.pictureFL);
            titleView = view.findViewById(R.id.title);
            poiIdView = view.findViewById(R.id.poiId);
            pictureView = view.findViewById(R.id.picture);
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;

            // The item layout must hold the info text, picture, title and card views, since info
            // rows use it too; info rows get a flat, full-width card and no click listener.
            if (viewType == 1) {
                infoView = view.findViewById(R.id.infoItem);
                infoView.setVisibility(View.VISIBLE);
                pictureView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                cardView.setCardElevation(0);
                cardView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                cardView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;

                return;
            }

            // Square card sized by sizing.scale; the click target is the picture frame, not the
            // whole card.
            int size = (int) sizing.scale;

            cardView.getLayoutParams().height = size;
            cardView.getLayoutParams().width = size;

            pictureFrame.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // The context must implement ViewStringCallbacks or the cast fails; item is the entry
            // bound last.
            Context context = v.getContext();
            ((ViewStringCallbacks)context).onViewString(v, item.campaignId);
        }
    }

    public PoiHorizontalAdapter(List<AdsEntry> items, int textColor, int backgroundColor) {
        this.items = items;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return items.get(position).displayFlags;
    }

    @Override
    public final void onBindViewHolder(PoiSquareViewHolder squareViewHolder, int position) {
        PoiSquareViewHolder holder = squareViewHolder;
        AdsEntry ad = items.get(position);
        holder.item = ad;

        // Returns before the card code, since info rows use none of it.
        if (ad.displayFlags == 1) {
            hasInfoItem = true;

            if (holder.infoView != null) {
                holder.infoView.setText(ad.title);
            }

            return;
        }

        LinearLayout.LayoutParams layoutParams;

        // Only the first sizing.count positions get a top margin, and none do once an info row has
        // been bound; e.g. count 3, layoutStyle 1 and density 2 give 10, 20, 10, 20 px (left, top,
        // right, bottom) at positions 0 to 2 and 10, 0, 10, 20 px from position 3 on.
        if (hasInfoItem || (position < 0) || (position > sizing.count - 1)) {
            layoutParams = new LinearLayout.LayoutParams((int)sizing.scale, (int)(sizing.scale));

            if (layoutStyle == 0) {
                layoutParams.setMargins((int)(4 * metrics.density), 0, (int)(4 * metrics.density), (int)(8 * metrics.density));
            }

            if (layoutStyle == 1) {
                layoutParams.setMargins((int)(5 * metrics.density), 0, (int)(5 * metrics.density), (int)(10 * metrics.density));
            }

            if (layoutStyle == 2) {
                layoutParams.setMargins((int)(6 * metrics.density), 0, (int)(6 * metrics.density), (int)(12 * metrics.density));
            }
        } else {
            layoutParams = new LinearLayout.LayoutParams((int)sizing.scale, (int)(sizing.scale));

            if (layoutStyle == 0) {
                layoutParams.setMargins((int)(4 * metrics.density), (int)(8 * metrics.density), (int)(4 * metrics.density), (int)(8 * metrics.density));
            }

            if (layoutStyle == 1) {
                layoutParams.setMargins((int)(5 * metrics.density), (int)(10 * metrics.density), (int)(5 * metrics.density), (int)(10 * metrics.density));
            }

            if (layoutStyle == 2) {
                layoutParams.setMargins((int)(6 * metrics.density), (int)(12 * metrics.density), (int)(6 * metrics.density), (int)(12 * metrics.density));
            }
        }

        // New parameters are set on every bind so a recycled holder takes this position's size and
        // margins.
        holder.cardView.setLayoutParams(layoutParams);

        String poiTitle = ad.title;

        if (poiTitle == null) {
            poiTitle = AdsManager.getInstance().getAdTitle(holder.item.campaignId);
        }

        // The picture is replaced only when a drawable comes back; otherwise the view keeps what
        // it showed before.
        Drawable poiImage =  AppData.getInstance().getImageByName(ad.imagePath, holder.pictureView);

        if (poiImage != null) {
            holder.pictureView.setImageDrawable(poiImage);
        }

        holder.titleView.setTextColor(holder.textColor);
        holder.titleView.setBackgroundColor(holder.backgroundColor);
        holder.titleView.setTextColor(holder.textColor);
        holder.titleView.setBackgroundColor(holder.backgroundColor);

        // Titles that are null, empty or contain "::" are hidden with INVISIBLE, so the title
        // keeps its space.
        if ((poiTitle != null) && !poiTitle.contains("::") && !poiTitle.isEmpty()) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(poiTitle);
        } else {
            holder.titleView.setVisibility(View.INVISIBLE);
        }

        holder.poiIdView.setText(ad.campaignId);
        // The tag is "Pos" followed by the campaign id.
        holder.poiIdView.setTag("Pos" + ad.campaignId);
    }

    @Override
    public final PoiSquareViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both view types inflate itemLayoutRes, and the holder adapts it by type.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutRes, viewGroup, false);
        return new PoiSquareViewHolder(view, viewType, textColor, backgroundColor);
    }
}
