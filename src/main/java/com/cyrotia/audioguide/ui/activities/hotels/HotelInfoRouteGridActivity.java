/*
 * Shows the app's routes in a grid and opens the map screen for a tapped route or for a route
 * requested through the launching intent. onCreate offers to install Google TTS when no speech
 * engine is available, sizes the grid cells from the screen, requests missing route cover images
 * through AppData, and picks one of two adapters: one route per cell in portrait, two routes per
 * cell otherwise. The click listener turns a grid position back into a route list position before
 * calling openRouteMap, so the pairing order in onCreate and that conversion must stay in step.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import crash.log.AppLog;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.progress.SpeechQueue;
import com.cyrotia.audioguide.hardware.progress.TtsPlayer;
import com.cyrotia.audioguide.hardware.speech.TtsEngine;
import com.cyrotia.audioguide.model.IPoiSummary;
import com.cyrotia.audioguide.model.IRoute;
import com.cyrotia.audioguide.model.RouteDouble;
import com.cyrotia.audioguide.model.RouteItem;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.adapters.RouteDoubleGridAdapter;
import com.cyrotia.audioguide.ui.adapters.RouteGridAdapter;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.audioguide.ui.event.TextEvent;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.mtg.model.mobile.Route;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotelInfoRouteGridActivity extends AGActionBarActivity {
	
	private GridView routesGridView;
	private RouteGridAdapter singleRouteAdapter;
	private RouteDoubleGridAdapter routePairAdapter;
	/**
	 * Route list read from AppData in onCreate; both adapters are filled from it.
	 */
	private List<IPoiSummary> routes;
	/**
	 * Cells of the paired grid; cell k holds routes 2k and 2k+1 of routes.
	 */
	private ArrayList<RouteDouble> routePairs;
	
	/**
	 * Column mode passed to both adapters: 1 when the screen is wider than 500dp, otherwise 0.
	 */
	private int columns;
	/**
	 * 1 in portrait and 2 otherwise; any value other than 1 selects the paired adapter.
	 */
	private int rows;

	/**
	 * Clears pending speech callbacks, resumes TTS, and opens the map for the route at the
	 * given list position. A position outside the route list throws.
	 */
	private void openRouteMap(final int position) {
		SpeechQueue.getInstance().callbackQueue.clear();
		TtsPlayer.getInstance().playOrResume();
		final IPoiSummary poiSummary = AppData.getInstance().getRoutes().get(position);
		final Intent intent = new Intent(this, FastMapActivity.class);
		final Bundle extras = new Bundle();
		// The map receives the route's sort index under this key, while the same key arriving in
		// this activity's own extras is read as a list position.
		extras.putInt("key_route_id", poiSummary.getSortIndex());
		intent.putExtras(extras);
		this.startActivity(intent);
		RouteController.getInstance().post(new TextEvent(false));
	}
	
	@Override
	public void onActivityResult(final int n, final int n2, final Intent intent) {
		// 103 is the request code of the Play Store intent started from the install dialog; the
		// engine is re-initialised whatever the result code.
		if (n == 103) {
			TtsEngine.init(getApplicationContext());
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_route_grid);
		this.chooseFilter(this.getResources().getString(R.string.mobile_guide));
		// The install prompt appears only when no TTS engine is available, Google TTS is missing
		// and the network is available.
		if (!TtsEngine.getInstance().isAvailable() && !DeviceUtils.getInstance().isPackageInstalled("com.google.android.tts")) {
			DeviceUtils.getInstance();
			if (DeviceUtils.isNetworkAvailable()) {
				AlertDialogBuilder.getInstance().createDialogFromResources(this, R.string.attention, R.string.tts_install_text, R.string.dialog_ok, android.R.string.no, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
					public final void onClick(final DialogInterface dialogInterface, final int n) {
						try {
							// Opens the Play Store page of Google TTS; when no activity can handle
							// the market link, the exception is logged and nothing else happens.
							HotelInfoRouteGridActivity.this.startActivityForResult(new Intent("android.intent.action.VIEW").setData(Uri.parse("market://details?id=com.google.android.tts")), 103);
						}
						catch (ActivityNotFoundException ex) {
							AppLog.error("HotelInfoRouteGridActivity", "Failed ti install Google TTS from Google Play", (Throwable)ex);
						}
					}
				}, (DialogInterface.OnClickListener)null).show();
			}
		}
		(this.routesGridView = (GridView)this.findViewById(R.id.routesGridView1)).setOnItemClickListener((AdapterView.OnItemClickListener)new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> adapterView, final View view, final int n, final long n2) {
				final int id = view.getId();
				// Only taps on the two route item views count; in the paired grid the second route
				// of a cell is the S view.
				if (id == R.id.routeGridItem || id == R.id.routeGridItemS) {
					view.startAnimation(AGActionBarActivity.clickAnimation);
					// In the paired grid, position n is a cell, so its first route is 2n and its
					// second 2n+1; for example, the second route in cell 2 is route 5.
					if (HotelInfoRouteGridActivity.this.routesGridView.getAdapter().equals(HotelInfoRouteGridActivity.this.routePairAdapter)) {
						HotelInfoRouteGridActivity hotelInfoRouteGridActivity;
						int n3;
						if (id == R.id.routeGridItemS) {
							hotelInfoRouteGridActivity = HotelInfoRouteGridActivity.this;
							n3 = n * 2 + 1;
						}
						else {
							hotelInfoRouteGridActivity = HotelInfoRouteGridActivity.this;
							n3 = n * 2;
						}
						hotelInfoRouteGridActivity.openRouteMap(n3);
						return;
					}
					HotelInfoRouteGridActivity.this.openRouteMap(n);
				}
			}
		});
		// Cell size: both screen sides are taken in dp, any side above 900dp becomes half its
		// pixel length, the others keep their full pixels, and min is 40% of the smaller result.
		final DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		float n2 = displayMetrics.widthPixels / displayMetrics.density;
		float n = 0.0f;
		float n3;
		// Column mode depends only on the current width in dp; both wider bands give 1.
		if (n2 > 900.0f) {
			this.columns = 1;
			n3 = n2;
		}
		else if (n2 > 500.0f) {
			this.columns = 1;
			n3 = n2;
		}
		else {
			this.columns = 0;
			n3 = n2;
		}
		this.rows = 1;
		n2 = displayMetrics.heightPixels / displayMetrics.density;
		// Orientation 1 is portrait; the branches only swap which of n2 and n3 holds width and
		// height, which does not change min.
		if (this.getResources().getConfiguration().orientation != 1) {
			this.rows = 2;
		}
		else {
			n = n2;
			n2 = n3;
			n3 = n;
		}
		if (n2 > 900.0f) {
			n2 = n2 * displayMetrics.density / 2.0f;
		}
		else {
			n2 *= displayMetrics.density;
		}
		if (n3 > 900.0f) {
			n3 = n3 * displayMetrics.density / 2.0f;
		}
		else {
			n3 *= displayMetrics.density;
		}
		// For a 1080x1920 px portrait screen at density 3 (360x640dp), neither side exceeds 900dp,
		// so min = min(1080*0.4, 1920*0.4) = 432 px.
		final float min = Math.min(n2 * 0.4f, n3 * 0.4f);
		this.routes = AppData.getInstance().getRoutes();
		// Warms the image cache: for each route with a positive sort index, the matching
		// destination route (sort index minus 1) gives the path route/1/<id>/<second photo>, and
		// if that file is not under the storage cache folder it is requested through
		// AppData.getImageByName.
		for (final IPoiSummary poiSummary : this.routes) {
			final StringBuilder sb = new StringBuilder();
			sb.append(DeviceUtils.getStoragePath());
			sb.append(File.separator);
			sb.append("RESTImageCache");
			sb.append(File.separator);
			final String string = sb.toString();
			if (poiSummary.getSortIndex() > 0 && AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getRoutes() != null) {
				final Route route = AppData.getInstance().getDestination().getRoutes().get(poiSummary.getSortIndex() - 1);
				final StringBuilder sb2 = new StringBuilder();
				sb2.append("route/1/");
				sb2.append(route.getId());
				sb2.append("/");
				sb2.append(route.getPhoto()[1]);
				final String imagePath = sb2.toString();
				final StringBuilder sb3 = new StringBuilder();
				sb3.append(string);
				sb3.append(File.separator);
				sb3.append(imagePath);
				if (!new File(sb3.toString()).exists()) {
					AppData.getInstance().getImageByName(imagePath);
				}
			}
		}
		if (this.rows != 1) {
			// Landscape: two routes share one grid cell
			this.routePairs = new ArrayList<RouteDouble>();
			// b is true when the next route opens a new cell; with an odd route count the last
			// cell has no second route.
			boolean b = true;
			for (final IPoiSummary poiSummary2 : this.routes) {
				// Distance and duration start at 0 and are filled only for routes that implement
				// IRoute.
				final RouteItem routeItem = new RouteItem(poiSummary2.getSortIndex(), poiSummary2.getTitle(), poiSummary2.getDescription(), poiSummary2.getMainPhoto(), 0, 0);
				if (poiSummary2 instanceof IRoute) {
					final IRoute route2 = (IRoute)poiSummary2;
					routeItem.setDistanceMeters(route2.getDistanceMeters());
					routeItem.setDurationMinutes(route2.getDurationMinutes());
				}
				if (b) {
					final RouteDouble routeDouble2 = new RouteDouble();
					routeDouble2.setRoute1(routeItem);
					this.routePairs.add(routeDouble2);
					b = false;
				}
				else {
					this.routePairs.get(this.routePairs.size() - 1).setRoute2(routeItem);
					b = true;
				}
			}
			this.routePairAdapter = new RouteDoubleGridAdapter(this, this.routePairs, min, this.columns, displayMetrics.density);
			this.routesGridView.setAdapter(this.routePairAdapter);
		}
		else {
			// The adapter starts empty and receives the routes through addAll after it is attached
			// to the grid.
			this.singleRouteAdapter = new RouteGridAdapter(this, new ArrayList<IPoiSummary>(), min, this.columns, displayMetrics.density);
			this.routesGridView.setAdapter(this.singleRouteAdapter);
			this.singleRouteAdapter.addAll(this.routes);
		}
		final Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// -1 means no route was requested. Otherwise the value is used as a list position for
			// openRouteMap.
			final int routeId = extras.getInt("key_route_id", -1);
			if (routeId != -1) {
				this.openRouteMap(routeId);
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(final boolean b) {
		super.onWindowFocusChanged(b);
	}
}
