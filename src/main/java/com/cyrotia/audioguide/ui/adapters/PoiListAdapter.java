/*
 * Builds the rows of a list of points of interest. Each row shows the point's title, an
 * alternating background, a delete button and, when a location is available, a rounded distance to
 * the point. getView inflates poi_list_item only when no recycled row is passed in, and caches the
 * row's child views in a PoiViewHolder stored as the row's tag. It then rebinds every field on
 * each call. Delete clicks pass the point's id to the public listener.
 */
package com.cyrotia.audioguide.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.geo.GeoMath;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.List;

public final class PoiListAdapter extends ArrayAdapter {

    private Activity activity;
    private List<AGPoi> pois;

    public interface PoiDeleteListener {
        void onPoiDelete(String id);
    }

    /**
     * May stay null, in which case delete clicks do nothing; onClick reads it at click time, so it
     * can be assigned after rows exist.
     */
    public PoiDeleteListener listener;

    /**
     * Standard constructor: delegates to the superclass and keeps the list
     */
    public PoiListAdapter(Activity activity, List<AGPoi> pois) {
        super(activity, R.layout.poi_list_item, R.id.title, pois);
        this.activity = activity;
        this.pois = pois;
    }

    private static void setVisible(View view, boolean visible) {
        // Skips setVisibility when the view is already in the requested state; hiding uses GONE,
        // so the hidden view takes no space in the row.
        if (visible == isVisible(view)) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Override
    public final Object getItem(int i) {
        // Reads the same list that the constructor handed to ArrayAdapter, so indexes match the
        // superclass's count.
        return pois.get(i);
    }

    @Override
    public final View getView(int position, View rowView, final ViewGroup parent) {
        PoiViewHolder poiView;

        if (rowView == null) {
            // get the rowView from the row
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.poi_list_item, parent, false);
            // configure rowView object holder
            poiView = new PoiViewHolder();
            poiView.rowBackground = (RelativeLayout) rowView.findViewById(R.id.rowBackground);
            poiView.distance = (TextView) rowView.findViewById(R.id.distance);
            poiView.title = (TextView) rowView.findViewById(R.id.title);
            poiView.deleteButton = (ImageButton) rowView.findViewById(R.id.poiDelete);
            // add a click delete listener
            poiView.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String poiId = (String)v.getTag();
                    if (listener != null) {
                        listener.onPoiDelete(poiId);
                    }
                }
            });
            // store the holder with the view
            rowView.setTag(poiView);
        } else {
            // get the object holder from the view
            poiView = (PoiViewHolder) rowView.getTag();
        }

        // Get Poi details
        final AGPoi poi = pois.get(position);
        poiView.title.setText(poi.poi.getTitle());
        // use the poi id as a tag for the delete button
        poiView.deleteButton.setTag(poi.getId());

        // Both branches set a colour because a recycled row keeps the background of its previous
        // position; even rows use the lighter transparency.
        if (position % 2 == 0) {
            int backgroundColor = activity.getResources().getColor(R.color.color_blue_transparent);
            poiView.rowBackground.setBackgroundColor(backgroundColor);
        } else {
            int backgroundColor = activity.getResources().getColor(R.color.color_blue_double_transparent);
            poiView.rowBackground.setBackgroundColor(backgroundColor);
        }

        // Get Distance from current position
        if (DeviceUtils.getInstance().hasLocation()) {
            double distance;
            LatLng currentLocation = AppData.getInstance().getDistanceLocation();
            if (currentLocation != null) {
                // when a location is known, we can calculate a distance
                distance = GeoMath.haversineDistance(poi.location.getLat(), poi.location.getLng(), currentLocation.getLat(), currentLocation.getLng());
                // Values below 20 after truncation show "< 20" with no space before the unit. For
                // example, 137.8 truncates to 137, which is at least 20, so 137.8/10 = 13.78
                // truncates to 13, times 10 gives the text "130 " plus the unit.
                double distRnd = (int)distance;
                if (distRnd < 20) {
                    poiView.distance.setText("< 20" + activity.getResources().getString(R.string.distance_m));
                } else {
                    // we want a distance that is a multiple of 10
                    distance = distance/10d;
                    distRnd = (int)distance;
                    distRnd = distRnd*10d;
                    poiView.distance.setText(((int)distRnd) + " " + activity.getResources().getString(R.string.distance_m));
                }
                setVisible(poiView.distance, true);
            } else {
                // Hidden explicitly so a recycled row does not keep a stale distance when no
                // location is known.
                setVisible(poiView.distance, false);
            }
        } else {
            setVisible(poiView.distance, false);
        }
        return rowView;
    }

    // Using a static inner class because it does not access the enclosing object's free member variables
    static final class PoiViewHolder {
        public TextView distance;
        public TextView title;
        public ImageButton deleteButton;
        public RelativeLayout rowBackground;
    }
}
