/*
 * Lists routes as collapsible cards. A collapsed card shows a one-line title over a background
 * photo, while the expanded card, the one at selectedPosition, shows the full title, photo,
 * summary and buttons. A tap on a card expands it, or collapses it if it was already expanded, and
 * rebinds both the old and the new card. The map icons and start button pass a string to the
 * hosting context, cast to ViewStringCallbacks: either the one-based route position or "0" for the
 * whole map. The current route comes from AppData's selected route id, which is also one-based.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.mtg.model.mobile.Route;
import crash.log.AppLog;

import java.util.List;

public final class RouteMapListAdapter extends RecyclerView.Adapter<RouteMapListAdapter.RouteViewHolder> {

    /**
     * -1 means no card is expanded, since it matches no position.
     */
    int selectedPosition = -1;
    /**
     * Position of the last card bound in expanded form, so a tap elsewhere can rebind it
     * collapsed. It starts at 0, so the first tap also rebinds row 0, which just redraws it.
     */
    int expandedPosition;

    private List<Route> routes;

    public RouteMapListAdapter(List<Route> routes) {
        this.routes = routes;
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    @Override
    public void onBindViewHolder(final RouteViewHolder holder, final int position) {
        final Route route = routes.get(position);
        holder.route = route;

        if (route.getSummary() != null) {
            holder.description.setText(Html.fromHtml(route.getSummary()));
        }

        String itemPhotoUri = null;
        // The "free_walk" route uses its first photo entry directly, without a media URL lookup,
        // so it needs a non-empty photo array.
        if (route.getId().equals("free_walk")){
            itemPhotoUri = route.getPhoto()[0];
        } else {
        AppDataContainer dataContainer = AppData.getInstance().getContainer();
        if (dataContainer != null) {
            // Any failure during the lookup is logged and leaves itemPhotoUri null. In that case
            // the image views are cleared in this bind.
            try {
                String originalPhotoName = null;
                if (route.getPhoto() != null) {
                    originalPhotoName = route.getPhoto()[0];
                }
                if (originalPhotoName != null) {
                    // Both "mobile" and "thumb" become "tablet", e.g. "bridge-thumb.jpg" becomes
                    // "bridge-tablet.jpg".
                    String photoName =
                            originalPhotoName.replace("mobile", "tablet").replace("thumb", "tablet");
                    // Hotel media is checked before city media. The map value is a prefix, and the
                    // photo name is appended to it to form the URI.
                    if (dataContainer.hotelMediaUrls != null && dataContainer.hotelMediaUrls.containsKey(photoName)) {
                        itemPhotoUri = dataContainer.hotelMediaUrls.get(photoName) + photoName;
                    } else if (dataContainer.cityMediaUrls != null && dataContainer.cityMediaUrls.containsKey(photoName)){
                        itemPhotoUri = dataContainer.cityMediaUrls.get(photoName) + photoName;
                    }
                }
            } catch (Exception e) {
                AppLog.error("HotelInfoRouteListMapAdapter", "Exception!!!", e);
            }
        }

        }

        // Clearing both views when no URI was found stops a recycled holder from showing the
        // previous route's photo.
        if (itemPhotoUri != null) {
            holder.background.setImageDrawable(AppData.getInstance().getImageByName(itemPhotoUri, holder.background));
            holder.image.setImageDrawable(AppData.getInstance().getImageByName(itemPhotoUri, holder.image));
        } else {
            holder.background.setImageDrawable(null);
            holder.image.setImageDrawable(null);
        }

        // Captured at bind time for the tap listener below, which uses it to decide between
        // expanding and collapsing.
        final boolean isExpanded = position==selectedPosition;
        if (route.getName() != null) {
            Spanned routeTitleSpanned = Html.fromHtml(route.getName());
            if (!isExpanded) {
                holder.title.setMaxLines(1);
            } else {
                holder.title.setMaxLines(Integer.MAX_VALUE);
            }
            holder.title.setText(routeTitleSpanned);
        }
        // selected route ids are one-based positions
        final boolean isSelectedRoute = position == (AppData.getInstance().getSelectedRouteId() - 1);
        // The expanded and collapsed cards show opposite sets of views. The map icon settings here
        // are overridden further down.
        holder.background.setVisibility(isExpanded?View.GONE:View.VISIBLE);
        holder.image.setVisibility(isExpanded?View.VISIBLE:View.GONE);
        holder.description.setVisibility(isExpanded?View.VISIBLE:View.GONE);
        holder.buttonsLayout.setVisibility(isExpanded?View.VISIBLE:View.GONE);
        holder.mapIcon1.setVisibility(isExpanded?View.GONE:View.VISIBLE);
        holder.mapIcon2.setVisibility(isExpanded?View.VISIBLE:View.GONE);
        holder.closeIcon.setVisibility(isExpanded?View.VISIBLE:View.GONE);
        holder.itemView.setActivated(isExpanded);

        // Height is set on every bind because recycled holders keep the last height. Expanded
        // cards wrap their content; collapsed cards use the fixed route_item_height dimension.
        if (isExpanded){
            expandedPosition = position;
            holder.view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else {
            holder.view.getLayoutParams().height = (int)holder.view.getResources().getDimension(R.dimen.route_item_height);
        }


        // The show button is hidden for every route.
        holder.showButton.setVisibility(View.GONE);
        // For the current route, mapIcon1 is INVISIBLE, so it keeps its space, and mapIcon2 is
        // removed. For other routes, the expanded and collapsed pattern from above is restored.
        if (isSelectedRoute) {
            holder.mapIcon1.setVisibility(View.INVISIBLE);
            holder.mapIcon2.setVisibility(View.GONE);
        } else {
            holder.mapIcon1.setVisibility(isExpanded?View.GONE:View.VISIBLE);
            holder.mapIcon2.setVisibility(isExpanded?View.VISIBLE:View.GONE);
        }
        holder.mapIcon1.setImageResource(R.drawable.ic_show_on_map_wrapper);
        holder.mapIcon2.setImageResource(R.drawable.ic_show_on_map_wrapper);
        // A tap on the current route shows the whole map; a tap on any other route opens that
        // route's map.
        holder.mapIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectedRoute) {
                    holder.openWholeRouteMap(v);
                } else {
                    holder.openRouteMap(v, position);
                }
            }
        });

        holder.mapIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectedRoute) {
                    holder.openWholeRouteMap(v);
                } else {
                    holder.openRouteMap(v, position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: card 2 is expanded, so selectedPosition and expandedPosition are both
                // 2. A tap on card 5 sets selectedPosition to 5 and rebinds card 2, now collapsed,
                // and card 5, which sets expandedPosition to 5. A second tap on card 5 sets
                // selectedPosition to -1 and rebinds card 5 twice.
                selectedPosition = isExpanded ? -1 : position;
                notifyItemChanged(expandedPosition);
                notifyItemChanged(position);
            }
        });

        // Sends the one-based route number, e.g. row 0 sends "1". The view's context must
        // implement ViewStringCallbacks, or the cast throws ClassCastException.
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewStringCallbacks) v.getContext()).onViewString(v, (position + 1) + "");
            }
        });

        holder.hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.openWholeRouteMap(v);
            }
        });
    }

    @Override
    public RouteViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.route_map_list_item_layout, parent, false);
        return new RouteViewHolder(v);
    }

    public final class RouteViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView description;
        public ImageView image;
        LinearLayout buttonsLayout;
        Button startButton;
        ImageView background;
        public View view;
        public Route route;
        Button showButton;
        Button hideButton;
        ImageView mapIcon1;
        ImageView mapIcon2;
        ImageView closeIcon;

        public RouteViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            title = itemView.findViewById(R.id.routeTitleText);
            description = itemView.findViewById(R.id.routeDescriptionText);
            image = (ImageView) itemView.findViewById(R.id.routeImage);
            buttonsLayout = itemView.findViewById(R.id.routeButtonsLayout);
            startButton = itemView.findViewById(R.id.startButton);
            background = itemView.findViewById(R.id.routeBackground);
            showButton = itemView.findViewById(R.id.showButton);
            hideButton = itemView.findViewById(R.id.hideButton);
            mapIcon1 = itemView.findViewById(R.id.mapIcon1);
            mapIcon2 = itemView.findViewById(R.id.mapIcon2);
            closeIcon = itemView.findViewById(R.id.closeIcon);
        }

        /**
         * Sets the selected route id to 0, which matches no row because ids are one-based, sends
         * "0", then rebinds all rows so that no card is drawn as the current route.
         */
        final void openWholeRouteMap(View v) {
            Context ctx = v.getContext();
            AppData.getInstance().setSelectedRouteId(0);
            ((ViewStringCallbacks) ctx).onViewString(v, 0 + "");
            notifyDataSetChanged();
        }

        /**
         * Rebinds every row, then sends the one-based route number. It leaves AppData's selected
         * route id unchanged.
         */
        final void openRouteMap(View v, int position) {
            Context ctx = v.getContext();
            notifyDataSetChanged();
            ((ViewStringCallbacks) ctx).onViewString(v, (position + 1) + "");
        }
    }


}
