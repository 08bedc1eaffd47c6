package com.cyrotia.audioguide.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.model.DrawablePair;
import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.model.IRoute;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.utils.CommonUtils;

import java.util.List;

/**
 * Adapter for the Route grid
 */
public final class RouteGridAdapter extends ArrayAdapter {

    private Activity activity;
    private List<IPoiSummary> routes;
    // text size mode; any value other than 0 sets a fixed size for duration and length
    private int enlargeText;
    private float columnWidth;
    private float rowHeight;

    /**
     * Standard constructor: delegates to the superclass and keeps the list
     */
    public RouteGridAdapter(Activity activity, List<IPoiSummary> routes, float columnWidth,
                            int enlargeText, float rowHeight) {
        super(activity, R.layout.route_grid_item_mosaic, routes);
        this.activity = activity;
        this.routes = routes;
        this.enlargeText = enlargeText;
        this.columnWidth = columnWidth;
        this.rowHeight = rowHeight;
    }

    @Override
    public final Object getItem(int i) {
        return routes.get(i);
    }

    @Override
    public final View getView(final int position, View rowView, final ViewGroup parent) {
        RouteViewHolder routeView;

        if (rowView == null) {
            // get the rowView from the row
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.route_grid_item_mosaic_edges, parent, false);
            // configure rowView object holder
            routeView = new RouteViewHolder();
            routeView.title = (TextView) rowView.findViewById(R.id.routeTitle);
            routeView.image = (ImageView) rowView.findViewById(R.id.routeImage);
            routeView.summary = (TextView) rowView.findViewById(R.id.description);
            routeView.summary.setFocusable(false);
            routeView.duration = (TextView) rowView.findViewById(R.id.duration);
            routeView.length = (TextView) rowView.findViewById(R.id.length);
            routeView.container = (LinearLayout) rowView.findViewById(R.id.routeGridItem);

            // Destination colours are applied only when a cell is inflated, and recycled cells
            // keep them. Color.parseColor throws IllegalArgumentException for a colour string it
            // cannot parse.
            Node destination = AppData.getInstance().getNodeById(AppPreferences.getInstance().getDestinationId());
            if (destination != null){
                // set colors of texts and background to destination specific values
                routeView.container.setBackgroundColor(Color.parseColor(destination.getGalleryGradientBGColor()));
                routeView.title.setTextColor(Color.parseColor(destination.getGalleryFontColor()));
                routeView.summary.setTextColor(Color.parseColor(destination.getGalleryFontColor()));
                routeView.duration.setTextColor(Color.parseColor(destination.getGalleryFontColor()));
                routeView.length.setTextColor(Color.parseColor(destination.getGalleryFontColor()));

            }

            // store the holder with the rowView
            rowView.setTag(routeView);

        } else {
            // get the object holder from the rowView
            routeView = (RouteViewHolder) rowView.getTag();
        }

        final IPoiSummary route =  routes.get(position);
        routeView.title.setText(route.getTitle());
        // Set on every bind, in sp units.
        routeView.title.setTextSize(22);

        // recreate correct summary if route does not have one
        String summaryText = route.getDescription();
        // A null or empty description falls back to the string resource. Anything else has its
        // HTML stripped before it is shown.
        if (summaryText == null || summaryText.isEmpty()){
            summaryText = activity.getString(R.string.route_has_no_summary);
        } else {// if it has text, clean it from html
            summaryText = CommonUtils.stripHtml(summaryText);
        }

        routeView.summary.setText(summaryText);

        // check if it is route or poi
        if (route instanceof IRoute){
            IRoute extendedRoute = (IRoute)route;
            routeView.duration.setVisibility(View.VISIBLE);
            routeView.length.setVisibility(View.VISIBLE);
            // The duration view shows getDurationText() unless getDurationMinutes() is 0. The length view shows
            // the locale's distance text unless getDistanceMeters() is 0.
            routeView.duration.setText(extendedRoute.getDurationMinutes() == 0 ? "" : extendedRoute.getDurationText());
            routeView.length.setText(extendedRoute.getDistanceMeters() == 0 ? "" : extendedRoute.getDistanceText(activity.getResources().getConfiguration().locale));

            // set text size depending on enlarge text flag
            if (enlargeText != 0) { // other than normal
                routeView.duration.setTextSize(15);
                routeView.length.setTextSize(15);
            }
        } else {
            // we have a single poi route, no duration
            routeView.duration.setText("");
            routeView.length.setText("");
            routeView.duration.setVisibility(View.GONE);
            routeView.length.setVisibility(View.GONE);
            // set text size depending on enlarge text flag
            if (enlargeText != 0) { // other than normal
                routeView.duration.setTextSize(15);
                routeView.length.setTextSize(15);
            }
        }
        // Set image
        Drawable drawable = null;
        // Only the primary image of the pair is used in this grid.
        DrawablePair twoImages = AppData.getInstance().getImages(route);
        if (twoImages != null) {
            drawable = twoImages.primary;
        }

        if (drawable != null) {
            routeView.image.setImageDrawable(drawable);
        } else {
            String imageName = null;
            // Logo fallback order: the first logo name if the destination has a logo array,
            // otherwise the stored destination image. An empty logo array leaves the name null; it
            // does not fall back to the preference.
            if (AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getLogo() != null) {
                String[] imageNames = AppData.getInstance().getDestination().getLogo();
                if (imageNames != null && imageNames.length > 0) {
                    imageName = imageNames[0];
                }
            } else {
                imageName = AppPreferences.getInstance().getDestinationImage();
            }
            if (imageName != null && !imageName.isEmpty()) {
                // String.replace swaps every occurrence of "mobile", not only the first.
                imageName = imageName.replace("mobile", "tablet");
            }
            routeView.image.setImageDrawable(AppData.getInstance().getImageByName(imageName, routeView.image));
        }
        routeView.image.setVisibility(View.VISIBLE);

        // A new listener is made on each bind so it carries the current position. Its item id is
        // always 0. The parent must be a GridView, or the cast throws ClassCastException on click.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0);
            }
        };
        // in case of grid view click the whole container is clickable
        routeView.container.setOnClickListener(onClickListener);

        return rowView;
    }

    // Using a static inner class because it does not access the enclosing object's free member variables
    static final class RouteViewHolder {
        public TextView title;
        public TextView summary;
        public ImageView image;
        public TextView duration;
        public TextView length;
        public LinearLayout container;
    }
}
