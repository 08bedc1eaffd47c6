/*
 * Shows ILabelledImage items as cards with a title, a remotely loaded picture, an optional
 * distance label and an optional image-info button, and reports taps on them. onCreateViewHolder
 * inflates a layout, and the holder looks up the views by id. onBindViewHolder fills those views
 * from the item at the position, reading the distances map by item id and sizing the cell from
 * screenInfo when it is set. A tap goes to the ImageCallbacks listener with a type string derived
 * from the item's class; without a listener, it goes to the context as ViewStringCallbacks.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ImageCallbacks;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.components.ComponentUtils;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HotelItemAdapter extends RecyclerView.Adapter {
    float sidePadding;
    List<? extends ILabelledImage> items;
    /**
     * When non-null, its scale sets the width and height of the title, picture and cell on every
     * bind.
     */
    AGActionBarActivity.ScreenLayoutState screenInfo;
    ImageCallbacks selectionListener = null;
    private Context context;
    /**
     * The constructor sets this to the beacon item layout, so onCreateViewHolder uses the mosaic
     * or grid branch only if layoutId is null.
     */
    private Integer layoutId = null;
    /**
     * Distances keyed by item id, shown with the R.string.distance_m unit; an item without an
     * entry has its distance label hidden. The map is public so callers can fill it.
     */
    public Map<String, Double> distances = new HashMap<>();

    public HotelItemAdapter(Context context, List<? extends ILabelledImage> items, final AGActionBarActivity.ScreenLayoutState config, ImageCallbacks clickAdapter) {
        this.context = context;
        this.items = items;
        this.layoutId = R.layout.beacon_item;
        this.screenInfo = config;
        this.selectionListener = clickAdapter;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final HotelItemViewHolder holder = (HotelItemViewHolder) viewHolder;
        final Context context = this.context;
        // The holder keeps the item so that onClick reports the row's current item.
        holder.item = items.get(position);

        holder.cardView.setCardElevation(context.getResources().getDimension(R.dimen.card_elevation));
        holder.cardView.setRadius(context.getResources().getDimension(R.dimen.corner_radius));

        holder.mapButtonTitle.setVisibility(View.GONE);
        holder.mapIcon.setVisibility(View.GONE);

        // The lookup is checked before unboxing because get returns null for a missing id, and
        // unboxing null would throw.
        if (distances != null && distances.get(holder.item.getId()) != null) {
            holder.distanceText.setVisibility(View.VISIBLE);
            // Rounds to whole units; for example, 0.4 rounds to 0 and shows "<1" plus the unit,
            // while 12.6 shows "13" plus the unit, with no space before the unit.
            long roundedDist = Math.round(distances.get(holder.item.getId()));
            if (roundedDist < 1) {
                holder.distanceText.setText("<1" + context.getString(R.string.distance_m));
            } else {
                holder.distanceText.setText(roundedDist + context.getString(R.string.distance_m));
            }
        } else {
            holder.distanceText.setVisibility(View.GONE);
        }

        // Style, visibility, card color and gravity are reset on each bind so that a recycled
        // holder carries nothing over from its previous item.
        holder.infoText.setTextAppearance(context, R.style.search_main_item);

        holder.infoText.setVisibility(View.GONE);
        holder.innerLayout.setVisibility(View.VISIBLE);
        holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_white));
        holder.cardView.setCardElevation(context.getResources().getDimension(R.dimen.card_elevation));
        holder.infoText.setGravity(Gravity.CENTER);

        // imageUrl keeps the relative image path, and Glide loads that path appended to a fixed
        // media base address.
        holder.imageUrl = holder.item.getImg();
        if (DeviceUtils.isDownloadAllowed()) {
            Glide.with(context).load("https://media.example/pub" + holder.item.getImg()).centerCrop().placeholder(R.drawable.spinner_frame_transparent).into(holder.pictureView);
        } else {
            // When downloads are not allowed, the pending Glide request is cleared and the
            // drawable removed, so a recycled view does not keep showing another item's picture.
            Glide.with(context).clear(holder.pictureView);
            holder.pictureView.setImageDrawable(null);
        }

        if (holder.titleText != null) {
            holder.titleText.setText(holder.item.getName());
        }

        // titleText and cellView are null-checked here, but the sizing block below uses them and
        // pictureView directly, so any layout used with screenInfo set must contain all three.
        if (holder.cellView != null) {
            holder.cellView.setOnClickListener(holder);
        }

        // The info button is shown only when AppData has info text for the image path; tapping it
        // shows that text through ComponentUtils.
        final String imageInfoByName = AppData.getInstance().getImageInfoByName(holder.item.getImg());
        if (holder.informationText != null && imageInfoByName != null) {
            holder.informationText.setVisibility(View.VISIBLE);
            holder.informationText.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ComponentUtils.showImageInfo(context, imageInfoByName);
                }
            });
        } else if (holder.informationText != null) {
            holder.informationText.setVisibility(View.GONE);
        }

        // Size the mosaic cell from the available width
        if (screenInfo != null) {
            // The padding is 0 times sidePadding, so it is always 0 and primarySize is the
            // truncated scale.
            int explicitHorizontalPadding = (int) (0 * sidePadding);

            int primarySize = (int) screenInfo.scale - 2 * explicitHorizontalPadding;
            // Worked example with scale 300: primarySize 300, secondarySize 210, text band
            // (int)(210*0.23) = 48, so the title is 300x48, the picture 300x162 and the cell
            // 300x210.
            int secondarySize = (int) (screenInfo.scale * 0.7f);
            int bottomTextSize = (int) (secondarySize * 0.23f);

            holder.titleText.getLayoutParams().width = primarySize;
            holder.titleText.getLayoutParams().height = bottomTextSize;
            holder.pictureView.getLayoutParams().width = primarySize;
            holder.pictureView.getLayoutParams().height = secondarySize - bottomTextSize;
            holder.cellView.getLayoutParams().width = primarySize;
            holder.cellView.getLayoutParams().height = secondarySize;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        // layoutId takes precedence; when it is null, a non-null screenInfo selects the mosaic
        // layout, and otherwise the grid layout is used.
        if (layoutId != null) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId.intValue(), viewGroup, false);
            return new HotelItemViewHolder(itemView);
        } else if (screenInfo != null) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hotel_grid_item_mosaic, viewGroup, false);
            return new HotelItemViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item, viewGroup, false);
            return new HotelItemViewHolder(itemView);
        }
    }

    final class HotelItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView pictureView;
        public View cellView;
        public TextView titleText;
        public ImageView mapIcon;
        ILabelledImage item;
        String imageUrl;
        TextView mapButtonTitle;
        TextView informationText;
        TextView infoText;
        View innerLayout;
        final TextView distanceText;
        final CardView cardView;

        public HotelItemViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null for ids a layout lacks; binding uses cardView, infoText,
            // mapIcon, innerLayout, mapButtonTitle, distanceText and pictureView without null
            // checks, so every layout used must contain them.
            this.cardView = (CardView) itemView.findViewById(R.id.card_view_outer);
            this.infoText = (TextView) itemView.findViewById(R.id.infoItem);
            this.mapIcon = (ImageView) itemView.findViewById(R.id.mapIcon);
            this.innerLayout = itemView.findViewById(R.id.innerLayout);
            this.cellView = itemView.findViewById(R.id.cellPoi);
            this.titleText = (TextView) itemView.findViewById(R.id.title);
            this.pictureView = (ImageView) itemView.findViewById(R.id.picture);
            this.mapButtonTitle = (TextView) itemView.findViewById(R.id.mapButtonTitle);
            this.informationText = (TextView) itemView.findViewById(R.id.information);
            this.distanceText = (TextView) itemView.findViewById(R.id.distanceToPoi);
        }

        /**
         * Without a selection listener, the context is cast to ViewStringCallbacks, so a host
         * context of any other type would throw ClassCastException.
         */
        public final void onClick(View view) {
            if (selectionListener != null) {
                ILabelledImage item = this.item;
                // Poi gives "poi", Node gives "node", GlobalSearchHeader gives "header", and any
                // other class leaves the type empty.
                String type = "";
                if (item instanceof Poi) {
                    type = "poi";
                } else if (item instanceof Node) {
                    type = "node";
                } else if (item instanceof GlobalSearchHeader) {
                    type = "header";
                }
                selectionListener.onImageSelected(this.item.getId(), type, this.item);
                // Returning here keeps the context fallback from also handling the tap.
                return;
            }
            ((ViewStringCallbacks) view.getContext()).onViewString(view, this.item.getId());
        }
    }
}
