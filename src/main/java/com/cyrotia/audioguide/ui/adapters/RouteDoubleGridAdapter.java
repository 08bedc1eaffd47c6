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
import com.cyrotia.audioguide.model.IRoute;
import com.cyrotia.audioguide.model.RouteDouble;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.utils.CommonUtils;

import java.util.List;

/**
 * Adapter for the Route List, containing two routes in one row of the grid
 */
public final class RouteDoubleGridAdapter extends ArrayAdapter {

    private Activity activity;
    private List<RouteDouble> routes;
    // text size mode; any value other than 0 sets a fixed size for duration and length
    private int enlargeText;
    private float columnWidth;
    private float rowHeight;

    /**
     * Standard constructor: delegates to the superclass and keeps the list
     */
    public RouteDoubleGridAdapter(Activity activity, List<RouteDouble> routes,
                                  float columnWidth, int enlargeText, float rowHeight) {
        super(activity, R.layout.route_grid_item2, R.id.title, routes);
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

    /**
     * Image name used when a route has no primary image. The order is: the destination's first
     * logo, or the stored destination image if the destination or its logo is null. Every "mobile"
     * in the name becomes "tablet". The result is null if the logo array is empty.
     */
    private static String getLogoImageName() {
        String imageName = null;
        if (AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getLogo() != null) {
            String[] imageNames = AppData.getInstance().getDestination().getLogo();
            if (imageNames != null && imageNames.length > 0) {
                imageName = imageNames[0];
            }
        } else {
            imageName = AppPreferences.getInstance().getDestinationImage();
        }
        if (imageName != null && !imageName.isEmpty()) {
            imageName = imageName.replace("mobile", "tablet");
        }
        return imageName;
    }

    @Override
    public final View getView(final int position, View rowView, final ViewGroup parent) {
        DoubleRouteViewHolder routeView;

        if (rowView == null) {
            // get the rowView from the row
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.route_grid_item_mosaic2_edges, parent, false);
            // configure rowView object holder
            routeView = new DoubleRouteViewHolder();

            routeView.doubleContainer = (LinearLayout) rowView.findViewById(R.id.routeGridItemDouble);

            routeView.title1 = (TextView) rowView.findViewById(R.id.routeTitle);
            routeView.image1 = (ImageView) rowView.findViewById(R.id.routeImage);
            routeView.summary1 = (TextView) rowView.findViewById(R.id.description);
            routeView.summary1.setFocusable(false);
            routeView.duration1 = (TextView) rowView.findViewById(R.id.duration);
            routeView.length1 = (TextView) rowView.findViewById(R.id.length);
            routeView.leftContainer = (LinearLayout) rowView.findViewById(R.id.routeGridItem);

            routeView.rightCard = rowView.findViewById(R.id.card_view_outerS);

            routeView.title2 = (TextView) rowView.findViewById(R.id.routeTitleS);
            routeView.image2 = (ImageView) rowView.findViewById(R.id.routeImageS);
            routeView.summary2 = (TextView) rowView.findViewById(R.id.descriptionS);
            routeView.summary2.setFocusable(false);
            routeView.duration2 = (TextView) rowView.findViewById(R.id.durationS);
            routeView.length2 = (TextView) rowView.findViewById(R.id.lengthS);
            routeView.rightContainer = (LinearLayout) rowView.findViewById(R.id.routeGridItemS);

            // Both halves are coloured only when the row is inflated; recycled rows keep these
            // colours.
            Node destination = AppData.getInstance().getNodeById(AppPreferences.getInstance().getDestinationId());
            if (destination != null){
                // set colors of texts and background to destination specific values
                routeView.leftContainer.setBackgroundColor(Color.parseColor(destination.getGalleryGradientBGColor()));
                routeView.rightContainer.setBackgroundColor(Color.parseColor(destination.getGalleryGradientBGColor()));
                routeView.title1.setTextColor(Color.parseColor(destination.getGalleryFontColor()));
                routeView.summary1.setTextColor(Color.parseColor(destination.getGalleryFontColor()));
                routeView.duration1.setTextColor(Color.parseColor(destination.getGalleryFontColor()));
                routeView.length1.setTextColor(Color.parseColor(destination.getGalleryFontColor()));

                routeView.title2.setTextColor(Color.parseColor(destination.getGalleryFontColor()));
                routeView.summary2.setTextColor(Color.parseColor(destination.getGalleryFontColor()));
                routeView.duration2.setTextColor(Color.parseColor(destination.getGalleryFontColor()));
                routeView.length2.setTextColor(Color.parseColor(destination.getGalleryFontColor()));

            }

            // store the holder with the rowView
            rowView.setTag(routeView);

        } else {
            // get the object holder from the rowView
            routeView = (DoubleRouteViewHolder) rowView.getTag();
        }

        final RouteDouble route =  routes.get(position);
        routeView.title1.setText(route.getRoute1().getTitle());
        routeView.title1.setTextSize(22);

        // Title, container and card are all set back to VISIBLE when a second route exists,
        // because a recycled row may have hidden them for a previous position.
        if (route.getRoute2() != null) {
            routeView.title2.setText(route.getRoute2().getTitle());
            routeView.title2.setTextSize(22);
            routeView.title2.setVisibility(View.VISIBLE);
            routeView.rightContainer.setVisibility(View.VISIBLE);
            routeView.rightCard.setVisibility(View.VISIBLE);
        } else {
            // there is no second poi
            routeView.title2.setVisibility(View.GONE);
            routeView.rightContainer.setVisibility(View.GONE);
            routeView.rightCard.setVisibility(View.GONE);
        }
        // recreate correct summary if route does not have one
        String summaryText = route.getRoute1().getDescription();
        // Null or empty falls back to the resource text. Other text has its HTML stripped.
        if (summaryText == null || summaryText.isEmpty()){
            summaryText = activity.getString(R.string.route_has_no_summary);
        } else {// if it has text, clean it from html
            summaryText = CommonUtils.stripHtml(summaryText);
        }

        routeView.summary1.setText(summaryText);

        if (route.getRoute2() != null) {
            summaryText = route.getRoute2().getDescription();
            if (summaryText == null || summaryText.isEmpty()) {
                summaryText = activity.getString(R.string.route_has_no_summary);
            } else {// if it has text, clean it from html
                summaryText = CommonUtils.stripHtml(summaryText);
            }
            routeView.summary2.setText(summaryText);
            routeView.summary2.setVisibility(View.VISIBLE);
        } else {
            // there is no second poi
            routeView.summary2.setVisibility(View.GONE);
        }

        // check if it is route or poi
        if (route.getRoute1() instanceof IRoute){
            IRoute extendedRoute = (IRoute)route.getRoute1();
            routeView.duration1.setVisibility(View.VISIBLE);
            routeView.length1.setVisibility(View.VISIBLE);
            // The duration view shows getDurationText() unless getDurationMinutes() is 0. The length view shows
            // the locale's distance text unless getDistanceMeters() is 0.
            routeView.duration1.setText(extendedRoute.getDurationMinutes() == 0 ? "" : extendedRoute.getDurationText());
            routeView.length1.setText(extendedRoute.getDistanceMeters() == 0 ? "" : extendedRoute.getDistanceText(activity.getResources().getConfiguration().locale));

            // set text size depending on enlarge text flag
            if (enlargeText != 0) { // other than normal
                routeView.duration1.setTextSize(15);
                routeView.length1.setTextSize(15);
            }
        } else {
            // we have a single poi route, no duration
            routeView.duration1.setText("");
            routeView.length1.setText("");
            routeView.duration1.setVisibility(View.GONE);
            routeView.length1.setVisibility(View.GONE);

            // set text size depending on enlarge text flag
            if (enlargeText != 0) { // other than normal
                routeView.duration1.setTextSize(15);
                routeView.length1.setTextSize(15);
            }
        }

        if (route.getRoute2() != null) {
            if (route.getRoute2() instanceof IRoute) {
                IRoute extendedRoute = (IRoute) route.getRoute2();
                routeView.duration2.setVisibility(View.VISIBLE);
                routeView.length2.setVisibility(View.VISIBLE);
                routeView.duration2.setText(extendedRoute.getDurationMinutes() == 0 ? "" : extendedRoute.getDurationText());
                routeView.length2.setText(extendedRoute.getDistanceMeters() == 0 ? "" : extendedRoute.getDistanceText(activity.getResources().getConfiguration().locale));

                // set text size depending on enlarge text flag
                if (enlargeText != 0) { // other than normal
                    routeView.duration2.setTextSize(15);
                    routeView.length2.setTextSize(15);
                }
            } else {
                // we have a single poi route, no duration
                routeView.duration2.setText("");
                routeView.length2.setText("");
                routeView.duration2.setVisibility(View.GONE);
                routeView.length2.setVisibility(View.GONE);

                // set text size depending on enlarge text flag
                if (enlargeText != 0) { // other than normal
                    routeView.duration2.setTextSize(15);
                    routeView.length2.setTextSize(15);
                }
            }
        } else {
            // we have no second route
            routeView.duration2.setText("");
            routeView.length2.setText("");
            routeView.duration2.setVisibility(View.GONE);
            routeView.length2.setVisibility(View.GONE);
        }

        // Set image
        Drawable drawable = null;
        // Only the primary image is used, as in the single grid.
        DrawablePair twoImages = AppData.getInstance().getImages(route.getRoute1());
        if (twoImages != null) {
            drawable = twoImages.primary;
        }

        if (drawable != null) {
            routeView.image1.setImageDrawable(drawable);
        } else {
            String logoImageName = getLogoImageName();
            routeView.image1.setImageDrawable(AppData.getInstance().getImageByName(logoImageName, routeView.image1));
        }
        routeView.image1.setVisibility(View.VISIBLE);

        // Both halves report the same position with id 0. The clicked container is passed as the
        // view, and that view is the only way to tell left from right. The parent must be a
        // GridView.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridView) parent).performItemClick(view, position, 0);
            }
        };
        // in case of grid view click the whole container is clickable
        routeView.leftContainer.setOnClickListener(onClickListener);


        // repeat the same process for the second poi
        // Set image
        drawable = null;
        // The right-hand listener is only replaced when a second route exists. Without one, the
        // container is GONE, so an older listener cannot receive clicks.
        if (route.getRoute2() != null) {
            twoImages = AppData.getInstance().getImages(route.getRoute2());
            if (twoImages != null) {
                drawable = twoImages.primary;
            }
            if (drawable != null) {
                routeView.image2.setImageDrawable(drawable);
            } else {
                routeView.image2.setImageDrawable(AppData.getInstance().getImageByName(getLogoImageName(), routeView.image2));
            }
            routeView.image2.setVisibility(View.VISIBLE);


            View.OnClickListener onClickListener2 = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GridView) parent).performItemClick(view, position, 0);
                }
            };
            // in case of grid view click the whole container is clickable
            routeView.rightContainer.setOnClickListener(onClickListener2);
        } else {
            routeView.image2.setVisibility(View.GONE);
        }

        return rowView;
    }

    // Using a static inner class because it does not access the enclosing object's free member variables
    static final class DoubleRouteViewHolder {

        /**
         * Found when the row is inflated; not otherwise used while binding.
         */
        public LinearLayout doubleContainer;// container of the wide row
        public LinearLayout leftContainer;// container of the first route
        public TextView title1;
        public ImageView image1;
        public TextView summary1;
        public TextView duration1;
        public TextView length1;

        public LinearLayout rightContainer;// container of the second route
        public TextView title2;
        public ImageView image2;
        public TextView summary2;
        public TextView duration2;
        public TextView length2;

        public View rightCard;// card of the second route, hidden when there is no second route

    }
}
