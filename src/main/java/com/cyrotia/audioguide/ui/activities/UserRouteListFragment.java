/*
 * Builds a panel with two lists. The first shows the destination's routes through
 * RouteMapListAdapter; the second shows the user's favorite routes plus a trailing "plusRoute"
 * entry through PoiListAdapter. Taps in the user list create, show or edit a favorite route, and a
 * delete event asks for confirmation before removing the route from favorites and rebuilding the
 * list. Each navigation action branches on the host being RouteActivity or FastMapActivity; with
 * any other host the tap does nothing. onCreateView must run first, because reloadUserRoutes,
 * refresh and setListHidden use the views and adapters it creates.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.StringCallbacks;
import com.cyrotia.audioguide.ui.adapters.hotels.PoiListAdapter;
import com.cyrotia.audioguide.ui.adapters.hotels.RouteMapListAdapter;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import java.util.ArrayList;
import java.util.List;

public class UserRouteListFragment extends Fragment {
    private RecyclerView mainRecyclerView;
    private RecyclerView userRoutesRecycler;
    private TextView userRoutesText;
    private LinearLayout userRoutesLayout;
    private PoiListAdapter userRoutesAdapter;
    private RouteMapListAdapter mainAdapter;
    private int routeCount;
    /**
     * Holds a copy of the favorites plus the "plusRoute" entry, replaced on every reload.
     */
    private ArrayList<UserRoute> userRoutes;
    /**
     * Public field passed to PoiListAdapter as its context; this class never assigns it.
     */
    public Activity activity;
    private LinearLayout userLayout;
    public ImageView closeButton;

    public UserRouteListFragment() {
    }

    /**
     * Listener for the user-route list. onViewString receives a tapped row's id, and onStringEvent
     * receives a delete request for an id.
     */
    private StringCallbacks userRouteListener = new StringCallbacks() {
        @Override
        public void onViewString(View view, String id) {
            // The synthetic "plusRoute" id starts route creation, and each host first hides its
            // route list.
            if ("plusRoute".equals(id)) {
                if (getActivity() instanceof RouteActivity) {
                    ((RouteActivity) getActivity()).hideRoutes();
                    ((RouteActivity) getActivity()).createNewRoute();
                } else {
                    if (getActivity() instanceof FastMapActivity) {
                        ((FastMapActivity) getActivity()).hideRouteList();

                        ((FastMapActivity)getActivity()).startRouteCreation();
                    }
                }
            } else {
                // Any other id names a favorite route: RouteActivity shows it, while
                // FastMapActivity opens it for editing.
                if (getActivity() instanceof RouteActivity) {
                    ((RouteActivity) getActivity()).hideRoutes();
                    ((RouteActivity) getActivity()).showUserRoute(FavoritesHelper.getFavoriteRoute(id));
                } else {
                    if (getActivity() instanceof FastMapActivity) {
                        ((FastMapActivity) getActivity()).hideRouteList();
                        ((FastMapActivity) getActivity()).editUserRoute(FavoritesHelper.getFavoriteRoute(id));
                    }
                }
            }
        }

        @Override
        public void onStringEvent(final String id) {
            // The dialog title is empty. The message is the localized delete prompt, a space, then
            // the route name, which is read from favorites, so the route must still exist there.
            String title = "";
            String message1 = getResources().getString(R.string.is_delete) + " " + FavoritesHelper.getFavoriteRoute(id).getName();

            String answerPositive = getContext().getString(R.string.answer_yes);
            String answerNegative = getContext().getString(R.string.answer_no);

            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //удалить
                    userRoutes.remove(FavoritesHelper.getFavoriteRoute(id));
                    // getFavoriteRoute(id) is evaluated before the removal runs. Afterwards the
                    // list and its adapter are rebuilt from the updated favorites.
                    FavoritesHelper.removeFavoriteRoute(FavoritesHelper.getFavoriteRoute(id));
                    dialog.dismiss();
                    reloadUserRoutes();
                    userRoutesAdapter.notifyDataSetChanged();
                }
            };

            // Two-button dialog using the planning layout. The negative listener is null, so only
            // the yes button runs code of its own.
            AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(
                    UserRouteListFragment.this.getContext(),
                    title,
                    message1,
                    answerPositive,
                    answerNegative,
                    yesListener,
                    null,
                    R.layout.alert_dialog_planning
            ).show();
        }
    };

    /**
     * Rebuilds the user list from a copy of the current favorites, so appending "plusRoute" leaves
     * the favorites themselves untouched; two favorites give three rows, with the add entry last.
     * Each call installs a new adapter and a new layout manager.
     */
    private void reloadUserRoutes() {
        userRoutes = new ArrayList(FavoritesHelper.getFavoriteRoutes());
        UserRoute route = new UserRoute();
        route.setId("plusRoute");
        route.setName(ResourceProvider.getStringForCurrentLocale(R.string.nb_add_route));
        userRoutes.add(route);
        userRoutesAdapter = new PoiListAdapter(activity, userRoutes, R.layout.user_route_grid_item, userRouteListener);
        this.userRoutesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.userRoutesRecycler.setAdapter(userRoutesAdapter);
    }

    /**
     * Needs onCreateView to have run, because mainAdapter and the recycler views are created
     * there.
     */
    public void refresh() {
        // обновить список юзерских маршрутов
        reloadUserRoutes();
        //обновить список "обыкновенных" маршрутов
        mainAdapter.notifyDataSetChanged();
        userRoutesAdapter.notifyDataSetChanged();
    }

    /**
     * Hides only the destination-route list; the user-route views are not touched.
     */
    public void setListHidden(boolean hidden) {
        mainRecyclerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflated with a null parent, so nothing is attached here and the returned view is added
        // by the fragment machinery.
        View rootView = inflater.inflate(
                R.layout.fragment_route_list,
                null);

        this.mainRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        this.userRoutesRecycler = (RecyclerView) rootView.findViewById(R.id.userRoutesRecyclerView);
        this.userRoutesLayout = (LinearLayout) rootView.findViewById(R.id.userRoutesLayout);
        this.userRoutesText = (TextView) rootView.findViewById(R.id.userRoutesTextView);
        this.userLayout = (LinearLayout) rootView.findViewById(R.id.userLayout);
        // The user-route sections start hidden. Only userLayout is null-checked.
        userRoutesLayout.setVisibility(View.GONE);
        userRoutesText.setVisibility(View.GONE);
        if (this.userLayout != null) {
            this.userLayout.setVisibility(View.GONE);
        }
        closeButton = (ImageView) rootView.findViewById(R.id.closeButton);
        // Close hides the list through whichever of the two host types is present.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof RouteActivity) {
                    ((RouteActivity) getActivity()).hideRoutes();
                } else {
                    if (getActivity() instanceof FastMapActivity) {
                        ((FastMapActivity) getActivity()).hideRouteList();
                    }
                }
            }
        });

        // Synthetic free-walk entry with a fixed id and a localized name and summary.
        Route free_walk = new Route();
        free_walk.setId("free_walk");
        free_walk.setName(ResourceProvider.getStringForCurrentLocale(R.string.free_walk));
        free_walk.setSummary(ResourceProvider.getStringForCurrentLocale(R.string.free_walk_description));
        String imageUrl;
        // Image source: the first destination logo when a destination with a logo array exists, or
        // null if that array is empty. Otherwise the saved destination-image preference is used.
        if (AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getLogo() != null) {
            String[] logo = AppData.getInstance().getDestination().getLogo();
            if (logo != null && logo.length > 0) {
                imageUrl = logo[0];
            } else {
                imageUrl = null;
            }
        } else
            imageUrl = AppPreferences.getInstance().getDestinationImage();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Every "mobile" substring becomes "tablet", so ".../mobile/logo.png" becomes
            // ".../tablet/logo.png".
            imageUrl = imageUrl.replace("mobile", "tablet");
        }
        // The same URL fills all three photo slots.
        String[] photo = {imageUrl, imageUrl, imageUrl};
        free_walk.setPhoto(photo);
        List<Route> routes1 = AppData.getInstance().getDestination().getRoutes();
        // The copy is taken before free_walk is inserted, so the adapter's rows are the
        // destination routes alone. The destination's own list receives free_walk at position 0.
        List<Route> routes = new ArrayList<>(routes1);
        routes1.add(0, free_walk);
        mainAdapter = new RouteMapListAdapter(routes);
        routeCount = routes.size();
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mainRecyclerView.setAdapter(mainAdapter);
        // Tapping outside the rows hides the routes in RouteActivity; in FastMapActivity it only
        // calls hideRouteList.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof RouteActivity) {
                    ((RouteActivity) getActivity()).hideRoutes();
                } else {
                    if (getActivity() instanceof FastMapActivity) {
                        ((FastMapActivity) getActivity()).hideRouteList();
                    }
                }
            }
        });

        // Runs after userRoutesRecycler has been found, so it can install the user-route adapter.
        reloadUserRoutes();

        return rootView;
    }
}
