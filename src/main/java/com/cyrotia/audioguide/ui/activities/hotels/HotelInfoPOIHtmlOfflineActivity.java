/*
 * Shows a POI's title and, when the network is available, loads the page linked from the POI body
 * into a WebView with JavaScript, DOM storage and geolocation enabled. When offline it instead
 * loads the cached page.jpg from the POI's folder under the storage cache path, or hides the web
 * view and shows a toast if that image is missing. In the offline case a touch listener tracks
 * gestures in touchState and shows a network-unavailable toast for taps that aren't drags. Back
 * steps through the web history before leaving. showOnMap opens FastMapActivity for the POI,
 * except when offline and the current destination's view mode doesn't allow it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.OnShowMapListener;

import java.io.File;
import java.util.Map;

/**
 * Displays the page linked from a POI in a web view; without a network
 * connection it shows the cached page image instead.
 *
 */
public class HotelInfoPOIHtmlOfflineActivity extends AGActionBarActivity implements OnShowMapListener, DrawableProvider {

	/**
	 * Gesture state for the offline touch listener: 0 after a reset, 2 after a release, 1 after a
	 * press that follows a release, 3 while dragging from state 1.
	 */
	private int touchState;
	private WebView webView;
	private ScrollView webViewScroll;
	private AGPoi poi;
	private boolean reloadPending;
	private String activityTitle;
	private String poiId5;
	private TextView headerText;
	private boolean mapEnabled = false;
	String htmlUrl = "";

	/**
	 * activityTitle starts empty until the extras supply a value.
	 */
	public HotelInfoPOIHtmlOfflineActivity() {

		activityTitle = "";
	}

	@Override
	public final Drawable getDrawable2() {
		return null;
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's history; the activity only closes, with its back
		// transition, when there is no page left to return to.
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isLocked = true;
		this.beaconVisible = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_poi_html);

		// construct view
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			poiId5 = extras.getString("poiId");
			activityTitle = extras.getString("activityTitle");
		}
		headerText = (TextView) findViewById(R.id.textHeader);
		// If the id is missing or unknown, poi is null: the header keeps its layout text and
		// htmlUrl stays "".
		poi = AppData.getInstance().getPoiById(poiId5);
		if (poi != null) {

			// Default is 22 sp with 12 dp padding and no right padding; screen class 2 gets 26 and
			// class 1 gets 24, each with larger padding. Padding is in dp scaled by density, e.g.
			// 12 dp at density 2.0 is 24 px.
			int textSize = 22;
			headerText.setPadding((int) (12 * displayMetrics.density),
					(int) (12 * displayMetrics.density), 0,
					(int) (12 * displayMetrics.density));

			if (screenSizeClass == 2) {
				textSize = 26;
				headerText.setPadding((int) (22 * displayMetrics.density),
						(int) (22 * displayMetrics.density),
						(int) (8 * displayMetrics.density),
						(int) (26 * displayMetrics.density));
			} else if (screenSizeClass == 1) {
				textSize = 24;
				headerText.setPadding((int) (14 * displayMetrics.density),
						(int) (14 * displayMetrics.density),
						(int) (6 * displayMetrics.density),
						(int) (14 * displayMetrics.density));
			}
			headerText.setTextSize(textSize);
			headerText.setText(poi.poi.getTitle());

			// Use the first link in the POI body as the page URL, or the body itself
			String poiBody = poi.poi.getBody();
            // Html.fromHtml turns anchor tags into URLSpans; a body with an anchor yields that
            // anchor's href, and a body without one is used as the URL unchanged.
            Spanned spanned = Html.fromHtml(poiBody);
            SpannableStringBuilder spanOne = new SpannableStringBuilder(spanned);
            URLSpan[] aOldUrlSpans = spanOne.getSpans(0, spanned.length(), URLSpan.class);
            if(aOldUrlSpans.length != 0){
                htmlUrl = aOldUrlSpans[0].getURL();
            }else{
                htmlUrl = poiBody;
            }
		}

		// Per-POI cache folder: storage path, then "cache", then the POI id, ending in a
		// separator.
		String cacheDir = DeviceUtils.getStoragePath() + File.separator + "cache"
				+ File.separator + poiId5 + File.separator;

		String webFile = cacheDir + "page.html";

		this.webView = (WebView) this.findViewById(R.id.webView);
		this.webViewScroll = (ScrollView) this
				.findViewById(R.id.webViewScroll);
		// The network check alone chooses between the live page and the cached image.
		if (DeviceUtils.isNetworkAvailable()) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setAppCacheEnabled(true);
			webSettings.setAppCachePath(getApplicationContext().getCacheDir()
					.getPath());
			// Cached resources are used even when expired, and the network is only tried when
			// nothing is cached.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webSettings.setDatabaseEnabled(true);
			webSettings.setGeolocationDatabasePath(DeviceUtils
					.getStoragePath());
			webSettings.setDomStorageEnabled(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setSaveFormData(true);
			webSettings.setUserAgentString("Android");
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setDefaultFontSize(16);
			WebViewClient client = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
														String url) {
					// Both http and https URLs match the prefix and stay in this WebView; other
					// schemes go to an ACTION_VIEW intent. Returning true stops the WebView from
					// loading the URL itself.
					if (url.startsWith("http")) {
						HotelInfoPOIHtmlOfflineActivity.this.webView.loadUrl(url);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// Clearing the component leaves the intent to be resolved by its URI
						// scheme and category.
						intent.setComponent(null);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// no installed app handles this scheme
						}

					}
					return true;
				}
			};
			Toast.makeText(this, R.string.wait_for_load, Toast.LENGTH_LONG)
					.show();
			this.webView.setWebViewClient(client);
			WebChromeClient wcc = new WebChromeClient() {
				@Override
				public void onGeolocationPermissionsShowPrompt(final String origin,
															   final GeolocationPermissions.Callback callback) {
					// The dialog's message is the requesting origin; OK grants, and Cancel or
					// dismissing the dialog denies. The retain flag is false, so the choice isn't
					// remembered.
					new AlertDialog.Builder(HotelInfoPOIHtmlOfflineActivity.this)
							.setMessage(origin)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, true, false);
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, false, false);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									callback.invoke(origin, false, false);
								}
							})
							.show();
				}
			};
			this.webView.setWebChromeClient(wcc);

			// a larger default font size is used only when the screen is
			// wider and taller than 500 dp, measured from the display metrics
			DisplayMetrics displayMetrics = getResources()
					.getDisplayMetrics();
			// Despite the names, these are sizes in dp: 1080 px at density 3.0 is 360 dp and gives
			// 16, while 1600 x 2560 px at density 2.0 is 800 x 1280 dp and gives 20.
			float dpi = displayMetrics.widthPixels / displayMetrics.density;
			float dpi2 = displayMetrics.heightPixels / displayMetrics.density;
			if (dpi > 500 && dpi2 > 500) {
				webSettings.setDefaultFontSize(20);
			} else {
				webSettings.setDefaultFontSize(16);
			}
			this.webView.loadUrl(htmlUrl);
		} else {
			// Wide viewport plus overview mode lets the cached image fit the screen width.
			this.webView.getSettings().setUseWideViewPort(true);
			this.webView.getSettings().setLoadWithOverviewMode(true);
			// With no cached image, the method returns early, so the touch listener and the final
			// chooseFilter call are skipped; chooseFilter is therefore called here.
			if (!new File(cacheDir + File.separator + "page.jpg").exists()) {
				this.webView.setVisibility(View.GONE);
				chooseFilter(activityTitle);
				Toast.makeText(this, R.string.network_unavailable,
						Toast.LENGTH_LONG).show();
				return;
			}
			webView.loadUrl("file:///" + cacheDir + File.separator + "page.jpg");

			// Trace from state 0: press 0, move 0, release toasts and sets 2. Next gesture: press
			// 2 to 1, move to 3, release sets 2 without a toast, while press then release with no
			// move toasts. The first gesture therefore toasts even when dragged. Every branch
			// returns false, so the WebView still scrolls and zooms.
			View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							// avoid double action frame 1
							if (touchState == 2) {
								touchState = 1;
								return false;
							}
						}
						break;
						case MotionEvent.ACTION_MOVE:
							// drag or pinch frames 2
							if (touchState == 1 || touchState == 3) {
								touchState = 3;
								return false;
							}
							break;
						case MotionEvent.ACTION_UP: {
							if (touchState == 3) {
								touchState = 2;
								return false;
							} else {
								touchState = 2;
								Toast.makeText(HotelInfoPOIHtmlOfflineActivity.this,
										R.string.network_unavailable, Toast.LENGTH_LONG).show();
							}
						}
						// Release always returns here, so it never reaches the reset to 0 below.
						return false;
						default:
							break;
					}
					touchState = 0;
					return false;
				}
			};
			this.webView.setOnTouchListener(onTouchListener);
		}
		this.chooseFilter(activityTitle);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		this.reloadPending = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void showOnMap(View view) {
		// Check for Network connectivity
		if(!DeviceUtils.isNetworkAvailable()) {
			String destinationId = AppPreferences.getInstance().getDestinationIdOrNull();
			Map<String, String> citiesViewMode = AppPreferences.getInstance().getMap("citiesViewMode");
			if ((destinationId != null) &&
					((citiesViewMode.get(destinationId) == null) || !citiesViewMode.get(destinationId).equals("100"))) {
				showToast(getResources().getString(R.string.network_unavailable));
				return;
			}
		}

		Intent intent = new Intent(this, FastMapActivity.class);
		Bundle bundle = new Bundle();
		if ((this.isSearchItem)) {
			bundle.putBoolean("search_item", true);
		}
		// The map gets route id 0 and this POI's id.
		bundle.putInt("key_route_id", 0);
		bundle.putString("poiId", this.poiId5);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void showOnMapOrAnimation(View view) {
		// A null view is ignored, since the click animation is started on it.
		if (null == view)
			return;

		this.prepareAnimation();
		view.startAnimation(clickAnimation);
		showOnMap(view);
	}

}
