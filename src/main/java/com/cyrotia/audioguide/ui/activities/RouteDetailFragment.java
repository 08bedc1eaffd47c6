/*
 * Shows one route's details, built on the platform android.app.Fragment, and starts RouteActivity
 * for it. onCreate resolves the route from the "item_id" argument, onViewCreated renders it
 * through showRoute, and the start button launches the route screen. showRoute is public; it
 * always stores the route but fills views only once the fragment has a view. Routes that are
 * IRoute get duration and distance texts, while other summaries hide those texts and show
 * free-walk and map icons.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.model.DrawablePair;
import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.model.IRoute;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.TextEvent;
import com.cyrotia.utils.CommonUtils;

import java.util.Map;

public final class RouteDetailFragment extends Fragment {
    /**
     * The route to display
     */
    IPoiSummary route;

    public RouteDetailFragment() {
    }

    public final void showRoute(final IPoiSummary ipsum) {
        route = ipsum;

        // Before the view exists the route is only stored; onViewCreated renders it later.
        if (getView() == null) {
            return;
        }

        if (route != null) {
            String sum = route.getDescription();
            // A null or empty description falls back to a localized placeholder. Otherwise the
            // HTML markup is stripped so the TextView shows plain text.
            if (sum == null || sum.isEmpty()) {
                sum = getString(R.string.route_has_no_summary);
            } else {
                sum = CommonUtils.stripHtml(sum);
            }
            final TextView textView = (TextView) getView().findViewById(R.id.route_detail);
            textView.setText(sum);

            Drawable image = null;
            DrawablePair drawablePair = AppData.getInstance().getImages(route);

            StringBuilder sb = new StringBuilder();
            sb.
                    append("going to get route image for route [").
                    append(route.getTitle()).append("]");

            // The image view changes only when a primary drawable exists. Otherwise it keeps
            // whatever it already showed, such as the layout default.
            if (drawablePair != null) {
                image = drawablePair.primary;
            }

            if (image != null) {
                final ImageView imageView = (ImageView) getView().findViewById(R.id.fr_rou_detail_img);
                imageView.setImageDrawable(image);
            }

            final TextView routeNameView = (TextView) getView().findViewById(R.id.route_name);
            routeNameView.setText(route.getTitle());

            final ImageView durationIcon = (ImageView) getView().findViewById(R.id.btn_route_detail_duration);
            final ImageView distanceIcon = (ImageView) getView().findViewById(R.id.btn_route_detail_distance);
            final ImageView headphonesIcon = (ImageView) getView().findViewById(R.id.btn_route_detail_headphones);

            final TextView durationView = (TextView) getView().findViewById(R.id.route_detail_duration);
            final TextView distanceView = (TextView) getView().findViewById(R.id.route_detail_distance);
            final TextView headphonesView = (TextView) getView().findViewById(R.id.route_detail_headphones);

            // Only IRoute shows duration and distance. The headphones row is hidden in both
            // branches.
            if (route instanceof IRoute) {
                final IRoute iroute = (IRoute) route;

                durationView.setVisibility(View.VISIBLE);
                distanceView.setVisibility(View.VISIBLE);
                headphonesView.setVisibility(View.GONE);

                String strduration = "";
                // A duration of zero leaves the text empty instead of formatting it; zero distance
                // below does the same.
                if (iroute.getDurationMinutes() != 0) {
                    strduration = iroute.getDurationText();
                }
                durationView.setText(strduration);

                String strdistance = "";
                if (iroute.getDistanceMeters() != 0) {
                    // The distance text is formatted for the locale in the activity's
                    // configuration.
                    strdistance = iroute.getDistanceText(getActivity().getResources().getConfiguration().locale);
                }
                distanceView.setText(strdistance);

                durationIcon.setImageResource(R.drawable.ic_route_duration_black);
                distanceIcon.setImageResource(R.drawable.ic_route_distance_black);
                headphonesIcon.setVisibility(View.GONE);
            } else {
                // Texts are cleared as well as hidden, so values from a previously shown route do
                // not remain.
                durationView.setText("");
                distanceView.setText("");
                headphonesView.setText("");

                durationView.setVisibility(View.GONE);
                distanceView.setVisibility(View.GONE);
                headphonesView.setVisibility(View.GONE);

                durationIcon.setImageResource(R.drawable.ic_free_walk_29px);
                distanceIcon.setImageResource(R.drawable.ic_map_29px);
                headphonesIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an "item_id" argument nothing is resolved, and route keeps its current value.
        if (getArguments() != null && getArguments().containsKey("item_id")) {

            String key = null;
            // Find the string ID of the route from the fragment arguments
            try {
                // Reverse lookup: item_id is parsed as an int and matched against the map's
                // values. For example, "3" with entry "abc"→3 yields key "abc", and the route is
                // then fetched by that string key. Any exception inside this try is swallowed,
                // including one from a non-numeric id.
                final Map<String, Integer> ids = AppData.getInstance().getRoutesStringIdsToIntegers();
                for (final Map.Entry<String, Integer> e : ids.entrySet()) {
                    if (e.getValue().equals(Integer.parseInt(getArguments().getString("item_id")))) {
                        key = e.getKey();
                        break;
                    }
                }

                if (key != null) {
                    route = AppData.getInstance().getRoute(key);
                }
            } catch (final Exception e) {
            }

            // Used when no key matched: the parsed id becomes a position in the routes list, so id
            // 3 reads getRoutes().get(3).
            if (route == null) {
                route = AppData.getInstance().getRoutes().get(Integer.parseInt(getArguments().getString("item_id")));
            }
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_route_detail, container, false);

        final Button btnStart = (Button) rootView.findViewById(R.id.btn_start);

        // The click reads route when it is tapped, so it uses the route last set, and that route
        // must be non-null.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RouteDetailFragment self = RouteDetailFragment.this;
                final Intent intent = new Intent(self.getActivity(), RouteActivity.class);
                Bundle bundle = new Bundle();
                // RouteActivity receives the route's sort index, not the item_id that was used to
                // look the route up.
                bundle.putInt("key_route_id", self.route.getSortIndex());

                intent.putExtras(bundle);
                self.startActivity(intent);
                // A RouteDetailActivity host is finished; other hosts are left open.
                if (self.getActivity() instanceof RouteDetailActivity) {
                    self.getActivity().finish();
                }
                // The TextEvent is posted to RouteController after the launch request.
                RouteController.getInstance().post(new TextEvent(false));
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Renders the route resolved in onCreate, now that getView() is non-null.
        showRoute(route);
    }
}
