package com.cyrotia.audioguide.ui.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.model.DrawablePair;
import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.model.IRoute;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.utils.CommonUtils;

import java.util.List;

/**
 * Adapter for the Route List
 */
public final class RouteListAdapter extends ArrayAdapter<IPoiSummary> {

    private Activity activity;
    private List<IPoiSummary> routes;

    /**
     * Standard constructor: delegates to the superclass and keeps the list
     */
    public RouteListAdapter(Activity activity, List<IPoiSummary> routes) {
        super(activity, R.layout.route_list_item, R.id.title, routes);
        this.activity = activity;
        this.routes = routes;
    }

    @Override
    public final View getView(int position, View rowView, final ViewGroup parent) {
        RouteListViewHolder routeView;
        // Rows are recycled through the holder kept in the row's tag.
        if (rowView == null) {
            // get the rowView from the row
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.route_list_item, parent, false);
            // configure rowView object holder
            routeView = new RouteListViewHolder();
            routeView.title = (TextView) rowView.findViewById(R.id.title);
            routeView.image = (ImageView) rowView.findViewById(R.id.routeImage);
            routeView.summary = (TextView) rowView.findViewById(R.id.descr);
            routeView.duration = (TextView) rowView.findViewById(R.id.duration);
            routeView.length = (TextView) rowView.findViewById(R.id.length);

            routeView.timeIcon = (ImageView) rowView.findViewById(R.id.routeListIcon1);
            routeView.distanceIcon = (ImageView) rowView.findViewById(R.id.routeListIcon2);

            routeView.container = (LinearLayout) rowView.findViewById(R.id.routeListMain);
            // store the holder with the rowView
            rowView.setTag(routeView);
        } else {
            // get the object holder from the rowView
            routeView = (RouteListViewHolder) rowView.getTag();
        }

        new StringBuilder("position: ").append(position).append(" routes.length:").append(routes.size());
        final IPoiSummary route = routes.get(position);
        routeView.title.setText(route.getTitle());
        // recreate correct summary if route does not have one
        String summaryText = route.getDescription();
        // A null or empty description falls back to the resource text. Other text has its HTML
        // stripped.
        if (summaryText == null || summaryText.isEmpty()){
            summaryText = activity.getString(R.string.route_has_no_summary);
        } else {// if it has text, clean it from html
            summaryText = CommonUtils.stripHtml(summaryText);
        }

        routeView.summary.setText(summaryText);


        // set row background images for even and odd
        if (position % 2 == 0) {
            rowView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.route_item_background));
        } else {
            rowView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.route_item_odd_background));

        }

        // check if it is route or poi
        if (route instanceof IRoute){
            IRoute extendedRoute = (IRoute)route;
            routeView.duration.setVisibility(View.VISIBLE);
            routeView.length.setVisibility(View.VISIBLE);
            // The duration view shows getDurationText() unless getDurationMinutes() is 0. The length view shows
            // the locale's distance text unless getDistanceMeters() is 0.
            routeView.duration.setText(extendedRoute.getDurationMinutes() == 0 ? "" : extendedRoute.getDurationText());
            routeView.length.setText(extendedRoute.getDistanceMeters() == 0 ? "" : extendedRoute.getDistanceText(activity.getResources().getConfiguration().locale));

            // The icons change with the item type: time and distance for routes, free walk and map
            // for single pois. Both branches set them, so recycled rows show the right pair.
            routeView.timeIcon.setImageResource(R.drawable.ic_time_29px);
            routeView.distanceIcon.setImageResource(R.drawable.ic_distance_29px);
        } else {
            // we have a single poi route, no duration
            routeView.duration.setText("");
            routeView.length.setText("");
            routeView.duration.setVisibility(View.GONE);
            routeView.length.setVisibility(View.GONE);

            routeView.timeIcon.setImageResource(R.drawable.ic_free_walk_29px);
            routeView.distanceIcon.setImageResource(R.drawable.ic_map_29px);
        }
        // Set image
        Drawable drawable = null;
        DrawablePair twoImages = AppData.getInstance().getImages(route);
        new StringBuilder("going to get route image for the route [").append(route.getTitle()).append("]");
        if (twoImages != null) {
            // This list uses the secondary image of the pair, while the grids use the primary one.
            drawable = twoImages.secondary;
        }

        if (drawable != null) {
            routeView.image.setImageDrawable(drawable);
        } else {
            routeView.image.setImageDrawable(null);
        }
        return rowView;
    }

    // Using a static inner class because it does not access the enclosing object's free member variables
    static final class RouteListViewHolder {
        public TextView title;
        public TextView summary;
        public ImageView image;
        public TextView duration;
        public TextView length;
        public ImageView timeIcon;
        public ImageView distanceIcon;
        public LinearLayout container;
    }
}
