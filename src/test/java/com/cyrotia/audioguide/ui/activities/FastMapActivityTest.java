package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.gps.LocationTracker;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewBase;
import com.cyrotia.audioguide.ui.components.tutorial.TooltipView;
import com.cyrotia.audioguide.vtm.mvt.MBTiles4TileSourceTest;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapElement;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Point;
import org.oscim.layers.Layer;
import org.oscim.layers.PathLayer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.tile.MapTile;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.TileSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FastMapActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        // the fix of a test stays in the app's singleton, and so does its edited route
        DeviceUtils.getInstance().location = null;
        AppData.getInstance().setEditedUserRoute(null);
    }

    public static int markers(FastMapActivity activity) {
        int markers = -1;
        for (Layer layer : ((VtmMapViewBase) activity.mapView).getMap().layers()) {
            if (layer instanceof ItemizedLayer) markers = ((ItemizedLayer) layer).size();
        }
        return markers;
    }

    /** A tap on the map at the place, as a finger gives it. */
    static void tap(FastMapActivity activity, double lat, double lng) {
        ViewGroup decor = awaitTheTour(activity);
        VtmMapViewBase map = (VtmMapViewBase) activity.mapView;
        Point onScreen = new Point();
        map.getMap().viewport().toScreenPoint(new GeoPoint(lat, lng), false, onScreen);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        touch(decor, at[0] + (float) onScreen.x, at[1] + (float) onScreen.y);
    }

    /** Waits until the map's first-start tour of tooltips has hidden itself step by step. */
    private static ViewGroup awaitTheTour(FastMapActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int steps = 0;
        do {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        } while (++steps < 30 && decor.getChildAt(decor.getChildCount() - 1) instanceof TooltipView);
        return decor;
    }

    /** A finger's tap on the middle of the view, where it lies in the window. */
    static void tap(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static void touch(View decor, float x, float y) {
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showOnMapOfTheCityPageOpensTheMapWithTheCitysPois() throws Exception {
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        HotelInfoServicesActivity page = Robolectric.buildActivity(HotelInfoServicesActivity.class,
                new Intent().putExtra("nodeId", "c1")).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        page.findViewById(R.id.buttonShowOnMapCV).performClick();

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FastMapActivity.class.getName(), intent.getComponent().getClassName());
        FastMapActivity activity = Robolectric.buildActivity(FastMapActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && markers(activity) < 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(3, markers(activity));
    }

    @Test
    public void theSightsLinkOfALoadedCityShowsItsPoisAndATapOpensOne() throws Exception {
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();

        Intent intent = ServedCity.open("n2");
        assertEquals(FastMapActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringArrayListExtra("poiList").containsAll(Arrays.asList("p1", "p2", "p3")));
        FastMapActivity activity = Robolectric.buildActivity(FastMapActivity.class, intent).setup().get();
        assertEquals(3, markers(activity));

        tap(activity, ServedCity.AT[1][0], ServedCity.AT[1][1]);
        Intent poi = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoPOIActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals("p2", poi.getStringExtra("poiId"));
    }

    @Test
    public void anOpenedRouteOfTheListShowsOneMapIcon() throws Exception {
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        FastMapActivity activity = Robolectric.buildActivity(FastMapActivity.class, ServedCity.open("n2")).setup().get();

        awaitTheTour(activity);
        tap(activity.findViewById(R.id.bottom_toolbar_routes_LL));
        RecyclerView list = activity.mapListFragment.getView().findViewById(R.id.recyclerView);
        tap(list.getChildAt(0));
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.mapIcon1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mapIcon2).getVisibility());
    }

    @Test
    public void aFavouriteIsStoredAtTheTappedPlaceAndRemoved() throws Exception {
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        FastMapActivity activity = Robolectric.buildActivity(FastMapActivity.class, ServedCity.open("n2")).setup().get();

        activity.findViewById(R.id.add_favorite_btn).performClick();
        tap(activity, 46.9525, 8.3670);

        assertEquals(1, FavoritesHelper.getUserFavoritePois().size());
        AGPoi favourite = FavoritesHelper.getUserFavoritePois().values().iterator().next();
        assertEquals(46.9525, favourite.location.getLat(), 1e-4);
        assertEquals(8.3670, favourite.location.getLng(), 1e-4);
        tap(activity.findViewById(R.id.menuTick));
        tap(activity.findViewById(R.id.menuButton));
        ViewGroup menu = activity.editPanel.menuLayout;
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = menu.getChildAt(i).findViewById(R.id.text);
            if (item.getText().toString().equals(activity.getString(R.string.menu_delete))) tap(menu.getChildAt(i));
        }
        assertTrue(FavoritesHelper.getUserFavoritePois().isEmpty());
    }

    @Test
    public void aPointRemovedWhileItsWayIsCalculatedLeavesTheRouteWithoutIt() throws Exception {
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        FastMapActivity activity = Robolectric.buildActivity(FastMapActivity.class, ServedCity.open("n2")).setup().get();
        int paths = paths(activity);

        // "new route" in the list of my routes, then two points; the route service answers for the
        // way between them only after the second point is deleted from its menu
        activity.startRouteCreation();
        List<Runnable> calculations = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(calculations::add);
        for (double lat : new double[]{46.9525, 46.9510}) {
            activity.findViewById(R.id.add_favorite_btn).performClick();
            tap(activity, lat, 8.3670);
        }
        tap(activity, 46.9510, 8.3670);
        tap(activity.editPanel.findViewById(R.id.menuButton));
        ViewGroup menu = activity.editPanel.menuLayout;
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = menu.getChildAt(i).findViewById(R.id.text);
            if (item.getText().toString().equals(activity.getString(R.string.menu_delete))) tap(menu.getChildAt(i));
        }
        assertEquals(1, AppData.getInstance().getEditedUserRoute().getPoints().size());
        for (Runnable calculation : calculations) calculation.run();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, AppData.getInstance().getEditedUserRoute().getPoints().size());
        assertEquals(paths, paths(activity));
    }

    private static int paths(FastMapActivity activity) {
        int paths = 0;
        for (Layer layer : ((VtmMapViewBase) activity.mapView).getMap().layers()) {
            if (layer instanceof PathLayer) paths++;
        }
        return paths;
    }

    @Test
    public void theBaseMapServesZoom16FromTheCitysZoom14TilesByItsDefaultOverzoom() throws Exception {
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        int x = MercatorProjection.longitudeToTileX(ServedCity.AT[1][1], (byte) 16);
        int y = MercatorProjection.latitudeToTileY(ServedCity.AT[1][0], (byte) 16);
        SQLiteDatabase tiles = SQLiteDatabase.openOrCreateDatabase(ResourceProvider.getlocalTilesPath(), null);
        tiles.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        tiles.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        tiles.execSQL("INSERT INTO tiles VALUES (14, ?, ?, ?)", new Object[]{x >> 2, (1 << 14) - 1 - (y >> 2), MBTiles4TileSourceTest.gzippedTile()});
        tiles.close();
        FastMapActivity activity = Robolectric.buildActivity(FastMapActivity.class,
                new Intent().putStringArrayListExtra("poiList", new ArrayList<>(Arrays.asList("p1", "p2", "p3")))).setup().get();

        TileSource source = null;
        for (Layer layer : ((VtmMapViewBase) activity.mapView).getMap().layers()) {
            if (layer instanceof VectorTileLayer) source = ((VectorTileLayer) layer).getTileSource();
        }
        final QueryResult[] result = new QueryResult[1];
        source.getDataSource().query(new MapTile(null, x, y, 16), new ITileDataSink() {
            @Override public void process(MapElement element) { }
            @Override public void setTileImage(org.oscim.backend.canvas.Bitmap bitmap) { }
            @Override public void completed(QueryResult r) { result[0] = r; }
        });
        assertEquals(QueryResult.SUCCESS, result[0]);
    }

    @Test
    public void myPositionFollowsTheFixAndASecondTapTurnsToBearing() throws Exception {
        server = ServedCity.serve(data.getRoot());
        ServedCity.load();
        AGApplication.getInstance().initSubsystems();
        // a device has an ANDROID_ID, which Robolectric leaves empty; a fix hashes it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2b7d9f4e31");
        FastMapActivity activity = Robolectric.buildActivity(FastMapActivity.class, ServedCity.open("n2")).setup().get();
        Location here = new Location("gps");
        here.setLatitude(46.9580);
        here.setLongitude(8.3700);
        // as the fused client hands a fix over; that client, made once, stays with the first test's app
        LocationTracker.getInstance().onLocationChanged(here);

        awaitTheTour(activity);
        tap(activity.findViewById(R.id.toolbar_button_followme));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LatLng centre = activity.mapView.getMapCenter();
        assertEquals(46.9580, centre.getLat(), 1e-4);
        assertEquals(8.3700, centre.getLng(), 1e-4);
        assertEquals(TrackingMode.FOLLOW, activity.mapView.getUserLocationTrackingMode());
        tap(activity.findViewById(R.id.toolbar_button_followme));
        assertEquals(TrackingMode.FOLLOW_BEARING, activity.mapView.getUserLocationTrackingMode());
    }
}
