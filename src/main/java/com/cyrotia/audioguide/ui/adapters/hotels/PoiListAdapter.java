/*
 * Turns a list of labelled images into RecyclerView cells that show a picture found by image name,
 * a title and an optional delete button. onCreateViewHolder picks the layout. The holder
 * constructor then sizes the cell and text from gridConfig, gridMode and textScale, so these
 * fields must be set before any holder is created. onBindViewHolder fills the views and attaches
 * click handlers. A cell click goes to clickListener, or to the hosting Context when clickListener
 * is null. A delete click goes to clickListener only when it also implements StringCallbacks. An
 * item whose id is "plusRoute" is drawn as a blue "add" card.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.StringCallbacks;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.List;

public final class PoiListAdapter extends RecyclerView.Adapter {
    /**
     * Only 1 and 2 change the title size, padding and download button; any other value keeps the
     * layout's own values. It is read only while gridConfig is non-null.
     */
    int gridMode;
    /**
     * When non-null, each cell becomes a square of gridConfig.scale pixels, and the mosaic layout
     * is used if no explicit layout id is set.
     */
    AGActionBarActivity.ScreenLayoutState gridConfig;
    List<? extends ILabelledImage> items;
    /**
     * When null, PoiViewHolder.onClick casts the clicked view's Context to ViewStringCallbacks
     * instead.
     */
    ViewStringCallbacks clickListener = null;
    /**
     * Multiplier for title padding and download button margins and size, in pixels.
     */
    float textScale;
    private Context context;
    /**
     * A non-null value takes precedence over the grid, circle and plain layouts in
     * onCreateViewHolder.
     */
    private Integer layoutResId = null;
    private boolean circleStyle;

    public PoiListAdapter(final Context context, final List<? extends ILabelledImage> items) {
        this.context = context;
        this.items = items;
        layoutResId = R.layout.labeled_image_wide_item;
    }

    public PoiListAdapter(Context c, List<? extends ILabelledImage> items, int layoutResId, ViewStringCallbacks clickListener) {
        this.context = c;
        this.items = items;
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final PoiViewHolder holder = (PoiViewHolder) viewHolder;

        // The item is stored on the holder so that the click handlers read the id of whatever item
        // is bound at click time.
        holder.item = items.get(position);
        final Drawable image;

        image = AppData.getInstance().getImageByName(holder.item.getImg(), holder.picture);


        // The picture is only replaced when a drawable was found. A missing image gets the
        // fallback icon in the non-"plusRoute" branch below.
        if (holder.picture != null && image != null) {
            holder.picture.setImageDrawable(image);
            holder.picture.setVisibility(View.VISIBLE);
        }

        if (holder.title != null)
            holder.title.setText(holder.item.getName());

        if (holder.cell != null) {
            // The holder itself is the listener, so the callback target is resolved at click time
            // in onClick.
            holder.cell.setOnClickListener(holder);
        }
        // Each bind installs a fresh listener that replaces the previous one. It reads holder.item
        // when clicked, so a recycled holder reports its new item's id.
        if (holder.deleteButton != null && holder.item != null && clickListener instanceof StringCallbacks) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((StringCallbacks) clickListener).onStringEvent(holder.item.getId());
                }
            });
        }

        // The special "plusRoute" styling needs all four views and the item to be present.
        if (holder.deleteButton != null && holder.picture != null && holder.cell != null && holder.title != null && holder.item != null && "plusRoute".equals(holder.item.getId())) {
            if (holder.cell instanceof CardView)
                ((CardView) holder.cell).setCardBackgroundColor(context.getResources().getColor(R.color.color_blue));

            holder.title.setTextColor(context.getResources().getColor(R.color.color_white_true));
            holder.picture.setImageResource(R.drawable.ic_add_white_24dp);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            // Holders are recycled, so a cell that was once styled as "plusRoute" must get its
            // white background, black title and visible delete button back here.
            if (holder.cell != null && holder.cell instanceof CardView)
                ((CardView) holder.cell).setCardBackgroundColor(context.getResources().getColor(R.color.color_white_true));

            holder.title.setTextColor(context.getResources().getColor(R.color.color_black));
            if (image == null)
                holder.picture.setImageResource(R.drawable.ic_fav_create_route_wrapper);
            if (holder.deleteButton != null)
                holder.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // An explicit layout id wins over every other layout choice.
        if (layoutResId != null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return new PoiViewHolder(view);
        }

        View view;
        // Otherwise the mosaic layout is used for grids, the circle layout when circleStyle is
        // set, and the plain grid layout in all remaining cases.
        if (gridConfig != null)
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.hotel_grid_item_mosaic, parent, false);
        else if (circleStyle) {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.poi_grid_item_circle, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.poi_grid_item, parent, false);
        }
        return new PoiViewHolder(view);
    }

    final class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View cell;
        public TextView title;
        public ImageView picture;
        public ImageView deleteButton;
        ILabelledImage item;
        public ImageView downloadButton;

        public PoiViewHolder(final View view) {
            super(view);
            // Any of these views may be missing from the chosen layout, which is why
            // onBindViewHolder checks each one for null.
            cell = view.findViewById(R.id.cellPoi);
            title = (TextView) view.findViewById(R.id.title);
            picture = (ImageView) view.findViewById(R.id.picture);
            deleteButton = view.findViewById(R.id.delete);

            // If gridConfig is set
            // we adjust the width and the font
            if (gridConfig != null) {
                // The cell becomes a square of gridConfig.scale truncated to whole pixels, for
                // example 300.7 gives 300 by 300. Half the margin on every side leaves one full
                // margin between neighbouring cells.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) gridConfig.scale, (int) gridConfig.scale);
                lp.setMargins(AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2);
                cell.setLayoutParams(lp);

                downloadButton = view.findViewById(R.id.download);

                if (gridMode == 2) {
                    // For example, textScale 1.5 gives 20sp text with 12px padding, while
                    // textScale 0.8 takes the else branch and gives 14sp text with 4px padding.
                    if (textScale > 1) {
                        title.setTextSize(20);
                        title.setPadding(
                                (int) (8 * textScale),
                                (int) (8 * textScale),
                                (int) (8 * textScale),
                                (int) (8 * textScale));
                    } else {
                        title.setTextSize(14);
                        title.setPadding(
                                (int) (6 * textScale),
                                (int) (6 * textScale),
                                (int) (6 * textScale),
                                (int) (6 * textScale));
                    }

                    // Returning here only ends the constructor early, skipping the button sizing
                    // for layouts without a download view.
                    if (downloadButton == null)
                        return;

                    RelativeLayout.LayoutParams laButtonLayout = (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
                    // For example, textScale 1.5 gives a 21px top and left margin and a 42 by 42
                    // button.
                    laButtonLayout.setMargins((int) (14 * textScale), (int) (14 * textScale), 0, 0);
                    laButtonLayout.width = (int) (28 * textScale);
                    laButtonLayout.height = (int) (28 * textScale);
                    downloadButton.setLayoutParams(laButtonLayout);
                } else if (gridMode == 1) {
                    // In mode 1 the padding differs horizontally (6) and vertically (4), both
                    // scaled by textScale.
                    title.setTextSize(16);
                    title.setPadding(
                            (int) (6 * textScale),
                            (int) (4 * textScale),
                            (int) (6 * textScale),
                            (int) (4 * textScale));

                    if (downloadButton == null)
                        return;

                    RelativeLayout.LayoutParams laButtonLayout = (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
                    laButtonLayout.setMargins((int) (12 * textScale), (int) (12 * textScale), 0, 0);
                    laButtonLayout.width = (int) (24 * textScale);
                    laButtonLayout.height = (int) (24 * textScale);
                    downloadButton.setLayoutParams(laButtonLayout);
                }
            }
        }

        @Override
        public final void onClick(final View view) {
            // Without a clickListener, the view's Context must implement ViewStringCallbacks, or
            // the cast throws ClassCastException.
            final ViewStringCallbacks callbacks = clickListener != null ? clickListener
                    : (ViewStringCallbacks) view.getContext();
            callbacks.onViewString(view, item.getId());
        }
    }
}
