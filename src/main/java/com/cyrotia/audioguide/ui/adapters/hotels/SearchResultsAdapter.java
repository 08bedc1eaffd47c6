/*
 * Shows global search results in card rows, where each item is either a GlobalSearchHeader or a
 * regular labelled image such as a Poi or Node. onBindViewHolder first resets card elevation,
 * corner radius and the map controls. It then styles headers as flat section rows, and regular
 * items as cards with a picture, title and optional image-info button, resized when a mosaic
 * configuration is present. The holder keeps the bound item. Header cards and item cells route
 * taps to its onClick, which forwards the item id, a type string and the item to the
 * ImageCallbacks listener, or, without one, to the hosting Context as ViewStringCallbacks.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ImageCallbacks;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.components.ComponentUtils;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.List;

public final class SearchResultsAdapter extends RecyclerView.Adapter {
    ImageCallbacks clickListener = null;
    /**
     * Headers and items share one list and one holder class, so each position's runtime type, not
     * a view type, decides how its row is styled.
     */
    List<? extends ILabelledImage> items;
    /**
     * When non-null, regular items are sized from its scale value during binding, and
     * onCreateViewHolder can pick the mosaic layout.
     */
    AGActionBarActivity.ScreenLayoutState mosaicConfig;
    float density;
    private Context context;
    /**
     * The constructor sets this layout, and onCreateViewHolder prefers it over the mosaic and grid
     * layouts.
     */
    private Integer layoutResId = null;

    public SearchResultsAdapter(Context context, List<? extends ILabelledImage> items,
                                AGActionBarActivity.ScreenLayoutState listState, ImageCallbacks listener) {
        this.context = context;
        this.items = items;
        layoutResId = R.layout.global_search_item;
        mosaicConfig = listState;
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder holder2 = (SearchViewHolder) holder;
        Context context = this.context;
        holder2.item = items.get(position);
        // These defaults, and the hidden map title and icon, are restored on every bind because
        // holders are recycled between headers and items, which override them.
        holder2.card.setCardElevation(context.getResources().getDimension(R.dimen.card_elevation));
        holder2.card.setRadius(context.getResources().getDimension(R.dimen.corner_radius));
        holder2.mapButtonTitle.setVisibility(View.GONE);
        holder2.mapIcon.setVisibility(View.GONE);

        if (holder2.item instanceof GlobalSearchHeader) {
            holder2.infoText.setVisibility(View.VISIBLE);
            holder2.card.setOnClickListener(holder2);
            holder2.card.setCardElevation(0f);
            holder2.card.setRadius(0f);
            GlobalSearchHeader headerItem = (GlobalSearchHeader) holder2.item;

            // Types 0 and 3 are transparent section titles that differ only in text style, and
            // type 1 is a gray expandable bar; any other header type keeps the defaults set above.
            if (headerItem.getHeaderType() == 0 || headerItem.getHeaderType() == 3) {
                holder2.card.setCardBackgroundColor(context.getResources().getColor(R.color.color_transparent));
                holder2.card.setCardElevation(0f);
                holder2.infoText.setGravity(Gravity.START);

                if (headerItem.getHeaderType() == 0)
                    holder2.infoText.setTextAppearance(context, R.style.search_header_pois_and_nodes);
                else
                    holder2.infoText.setTextAppearance(context, R.style.search_header_destination_and_partner);

                // The map button appears only when the header has child results. Its colour filter
                // is cleared because a recycled holder may still carry the red tint from a type-1
                // header.
                if (!headerItem.getChildItems().isEmpty()) {
                    holder2.mapIcon.setVisibility(View.VISIBLE);
                    holder2.mapButtonTitle.setVisibility(View.VISIBLE);
                    holder2.mapIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.map_button_background));
                    holder2.mapIcon.setColorFilter(null);
                }
            } else if (headerItem.getHeaderType() == 1) {
                holder2.mapIcon.setVisibility(View.VISIBLE);
                // The arrow points up while the header is expanded and down while it is collapsed.
                // SRC_IN tinting recolours only its opaque shape with the toolbar red.
                holder2.mapIcon.setImageDrawable(context.getResources().getDrawable(headerItem.isExpanded() ? R.drawable.ic_keyboard_arrow_up_black_48dp : R.drawable.ic_keyboard_arrow_down_black_48dp));
                holder2.mapIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_toolbar_red), PorterDuff.Mode.SRC_IN);
                holder2.infoText.setTextAppearance(context, R.style.search_header_destination_and_partner);
                holder2.infoText.setGravity(Gravity.START);
                holder2.card.setCardBackgroundColor(context.getResources().getColor(R.color.color_gray_border));
            }

            // Headers show only infoText; the block holding the picture and title is hidden.
            holder2.innerLayout.setVisibility(View.GONE);
            holder2.infoText.setText(holder2.item.getName());
        } else {
            // Regular items reverse the header styling: infoText is hidden, the inner layout is
            // shown, and the card is white and elevated again.
            holder2.infoText.setTextAppearance(context, R.style.search_main_item);
            holder2.infoText.setVisibility(View.GONE);
            holder2.innerLayout.setVisibility(View.VISIBLE);
            holder2.card.setCardBackgroundColor(context.getResources().getColor(R.color.color_white));
            holder2.card.setCardElevation(context.getResources().getDimension(R.dimen.card_elevation));
            holder2.infoText.setGravity(Gravity.CENTER);

            // The picture is looked up through AppData by the item's image name and replaces the
            // current image only when both the view and a drawable exist.
            Drawable pictureDrawale = AppData.getInstance().getImageByName(holder2.item.getImg(), holder2.pictureView);
            if (holder2.pictureView != null && pictureDrawale != null) {
                holder2.pictureView.setImageDrawable(pictureDrawale);
                holder2.pictureView.setVisibility(View.VISIBLE);
            }

            if (holder2.titleText != null)
                holder2.titleText.setText(holder2.item.getName());

            if (holder2.cellPoi != null)
                holder2.cellPoi.setOnClickListener(holder2);


            // The information view works as a button only when AppData has info for this image.
            // Otherwise it is hidden and its listener removed, so a recycled row cannot open the
            // previous item's info.
            final String imageInfoByName = AppData.getInstance().getImageInfoByName(holder2.item.getImg());

            if (holder2.informationText != null && imageInfoByName != null) {
                holder2.informationText.setVisibility(View.VISIBLE);

                holder2.informationText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ComponentUtils.showImageInfo(context, imageInfoByName);
                    }
                });
            } else if (holder2.informationText != null) {
                holder2.informationText.setVisibility(View.GONE);
                holder2.informationText.setOnClickListener(null);
            }

            // Mosaic sizing: width is the integer part of scale, and the container height is 70%
            // of scale, split 23% title and the rest picture. For scale 300 this gives width 300,
            // container 210, title 48 and picture 162.
            if (mosaicConfig != null) {
                int containerWidth = (int) mosaicConfig.scale - (int) (density * 0 * 2);
                int containerHeight = (int) (mosaicConfig.scale * 0.7f);
                int titleHeight = (int) (containerHeight * 0.23f);
                int pictureHeight = containerHeight - titleHeight;

                // The layout params of the title, picture and cell views are changed in place, so
                // the mosaic layout is expected to contain all three.
                holder2.titleText.getLayoutParams().width = containerWidth;
                holder2.titleText.getLayoutParams().height = titleHeight;

                holder2.pictureView.getLayoutParams().width = containerWidth;
                holder2.pictureView.getLayoutParams().height = pictureHeight;

                holder2.cellPoi.getLayoutParams().width = containerWidth;
                holder2.cellPoi.getLayoutParams().height = containerHeight;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // A non-null layoutResId wins. Otherwise the mosaic layout is used when mosaicConfig is
        // set, and the grid layout when it is not.
        if (layoutResId != null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return new SearchViewHolder(itemView);
        } else if (mosaicConfig != null)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hotel_grid_item_mosaic, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_grid_item, parent, false);

        return new SearchViewHolder(itemView);
    }

    /**
     * Looks up every view once. findViewById returns null for views a layout lacks, which is why
     * binding checks pictureView, titleText, cellPoi and informationText before use.
     */
    final class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public ImageView pictureView;
        public View cellPoi;
        ILabelledImage item;
        View innerLayout;
        TextView mapButtonTitle;
        TextView informationText;
        TextView infoText;
        public ImageView mapIcon;
        final CardView card;

        public SearchViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card_view_outer);
            infoText = view.findViewById(R.id.infoItem);
            mapIcon = view.findViewById(R.id.mapIcon);
            innerLayout = view.findViewById(R.id.innerLayout);
            cellPoi = view.findViewById(R.id.cellPoi);
            titleText = view.findViewById(R.id.title);
            pictureView = view.findViewById(R.id.picture);
            mapButtonTitle = view.findViewById(R.id.mapButtonTitle);
            informationText = view.findViewById(R.id.information);
        }

        @Override
        public void onClick(View v) {
            // Type tags are tested in the order Poi, Node, header, and any other item sends the
            // initial value. Without a listener, the tapped view's Context must implement
            // ViewStringCallbacks, or the cast throws ClassCastException.
            if (clickListener != null) {
                String type = "";
                if (item instanceof Poi) type = "poi";
                else if (item instanceof Node) type = "node";
                else if (item instanceof GlobalSearchHeader) type = "header";

                clickListener.onImageSelected(item.getId(), type, item);
            } else {
                ((ViewStringCallbacks) v.getContext()).onViewString(v, item.getId());
            }
        }
    }
}
