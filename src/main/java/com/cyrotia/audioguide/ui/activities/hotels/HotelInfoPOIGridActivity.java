/*
 * Shows a user's journal as a drill-down grid (destinations, then the years, months and days of
 * one destination, or a favourites list) and opens the comments, slideshow, map and sharing
 * screens from it. onCreate reads the intent extras into mode fields, builds the title, and shows
 * either an intro screen or the grid. rebuildGrid turns those fields into the shared pois list and
 * a fresh adapter. A click on a cell comes back through onViewString, which starts a new instance
 * of this activity one level deeper or opens the comments screen. itemMenu stores the chosen row's
 * day in journalDateMillis and journalDeviceId, which the delete, slideshow and share actions then
 * read, while onStart decides whether the grid must be rebuilt on return.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.DownloadUrls;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.progress.SpeechQueue;
import com.cyrotia.audioguide.hardware.progress.TtsPlayer;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.OnShowMapListener;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelInfoJournalGridAdapter;
import com.cyrotia.audioguide.ui.components.HelpHighlight;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;
import com.cyrotia.audioguide.ui.components.hotels.FilterIconSpec;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.audioguide.ui.components.hotels.ItemPopupMenu;
import com.cyrotia.audioguide.ui.components.tutorial.TooltipBuilder;
import com.cyrotia.audioguide.ui.components.tutorial.TooltipView;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.TextEvent;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.cyrotia.utils.hotels.JournalLinkSender;

import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getDrawable2, onViewString and showOnMap are the methods through which the three implemented
 * interfaces reach this activity.
 */
public class HotelInfoPOIGridActivity extends AGActionBarActivity implements DrawableProvider, ViewStringCallbacks, OnShowMapListener {
	private static final String TAG = "HotelInfoPOIGridActivity";
	private String activityTitle = null;
	private String nodeId;
	private String journalYear;
	private String journalMonth;
	/**
	 * Items shown by the grid; rebuildGrid replaces it, and the rename and note actions in
	 * itemMenu index into it by the row's position, so it must match the list the adapter holds.
	 */
	public List<AGPoi> pois;
	private RecyclerView recyclerView;
	public HotelInfoJournalGridAdapter adapter;
	/**
	 * Span count of the grid; getSpanSize returns it so that full-row item types fill the whole
	 * row.
	 */
	private int columnCount = 1;
	/**
	 * True when the grid lists destinations, so that a click in onViewString opens that
	 * destination.
	 */
	private boolean destinationMode = false;
	private String destinationId;
	/**
	 * Set by rebuildGrid when the grid lists years or months of a destination; onViewString checks
	 * destinationMode, yearMode and monthMode in that order, and the day level is the case where
	 * all three are false.
	 */
	private boolean yearMode = false;
	private boolean monthMode = false;
	private boolean myPointsMode = false;
	private boolean journalInfoMode;
	/**
	 * Static, so it outlives this instance: once enterJournal sets it, a restarted instance skips
	 * the intro screen for the rest of the process.
	 */
	private static boolean journalEntered;
	private ItemPopupMenu itemPopupMenu;
	/**
	 * Day of the row last opened with itemMenu (0 when its text could not be parsed) together with
	 * the device id from the same row; the delete, share, web link and slideshow actions all read
	 * these two fields.
	 */
	private long journalDateMillis = 0;
	private String journalDeviceId = null;
	private EditPanelLight editPanel;
	private List<HelpHighlight> helpItems;
	private int accentColor = 0xFF0080FF;
	private boolean singleCityMode = false;
	/**
	 * Set from the extras in onCreate; both this and userPoiDate must be positive for rebuildGrid
	 * to reopen the comments screen, after which both go back to 0.
	 */
	private int deleteCommentPosition;
	private long userPoiDate;
	private String poiTitle = null;
	private String poiDeviceId = null;
	/**
	 * Set by showOnMap so that onStart rebuilds the grid on return; onStart clears it.
	 */
	private boolean returningFromMap;
	private boolean animateOnMap;
	/**
	 * When set together with hasJournalAboutItem, onStart schedules a rebuild 3 seconds later.
	 */
	public boolean resumeRefresh = false;
	/**
	 * Written on the UI thread and read inside the timer's runnable, which is why it is volatile;
	 * onDestroy cancels it.
	 */
	volatile Timer refreshTimer;
	/**
	 * Static flag that makes onStart rebuild at once; onStart clears it.
	 */
	private static boolean refreshRequested;

	/**
	 * Recomputes pois from AppData for the current level and installs a new layout manager and
	 * adapter. In my-points mode pois already holds the favourites and is left as it is. Otherwise
	 * it walks down one level at a time: with no destinationId it lists destinations,
	 * singleCityMode keeps only the destination with that id, and otherwise it goes through years,
	 * then months, then days. A level with exactly one entry is skipped by storing that entry's
	 * id, so a destination with only 2021 and only March goes straight to the days of March 2021.
	 */
	void rebuildGrid() {
		boolean showDeleteIcon = true;

		if (!myPointsMode){
			if (recyclerView == null)
				return;

			// A new list on every call; the adapter created below receives this same list object.
			pois = new ArrayList<>();
			if (destinationId == null) {
				destinationMode = true;
				pois.addAll(AppData.getInstance().getUserDestinationsAGPois());
			} else if (singleCityMode) {
				destinationMode = true;
				List<AGPoi> userAgPOIS = AppData.getInstance().getUserDestinationsAGPois();
				for (AGPoi poi : userAgPOIS) {
					if (poi.getId().equals(destinationId)) {
						pois.add(poi);
						break;
					}
				}
			} else {
				// Year ids are later read with Integer.valueOf, so an id such as "2021" must be a
				// plain decimal number.
				if (journalYear == null) {
					List<AGPoi> yearAGPois = AppData.getInstance().getUserYearsAGPois(destinationId, true);
					// With a single year, that year is taken and yearMode goes false, so the month
					// step runs instead of a one-cell grid being shown.
					if (yearAGPois.size() == 1) {
						journalYear = yearAGPois.get(0).getId();
						yearMode = false;
					} else {
						pois.addAll(yearAGPois);
						yearMode = true;
					}
				}
				// Runs once a year is known, either from the intent or from the single-year
				// shortcut above.
				if (!yearMode && journalMonth == null) {
					List<AGPoi> monthAGPois = AppData.getInstance().getUserMonthsAGPois(destinationId, Integer.valueOf(journalYear), true);
					if (monthAGPois.size() == 1) {
						journalMonth = monthAGPois.get(0).getId();
						monthMode = false;
					} else {
						pois.addAll(monthAGPois);
						monthMode = true;
					}
				}
				// Day level: only here does the adapter get false for showDeleteIcon, and a day is
				// deleted through itemMenu instead.
				if (!yearMode && !monthMode) {
					pois.addAll(AppData.getInstance().getUserDateAGPois(destinationId, Integer.valueOf(journalYear), Integer.valueOf(journalMonth), true));
					showDeleteIcon = false;
				}
			}

			// Reopens the comments screen for the entry whose id is the decimal string of
			// userPoiDate and whose device id matches. The extras are removed so that code reading
			// getIntent() later does not see them again. The fields are cleared as well.
			if (deleteCommentPosition > 0 && userPoiDate > 0) {
				for (AGPoi poi : pois) {
					// Both the id and the device id must match, and the first match wins.
					if (poi.getId() != null && poi.getId().equals("" + userPoiDate) &&
							poi.poi.getDeviceId().equals(poiDeviceId)) {
						Intent intent = new Intent(this, HotelInfoPOICommentsGridActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("deleteCommentPosition", deleteCommentPosition);
						bundle.putLong("userPoiDate", userPoiDate);
						bundle.putString("jurnal_year", journalYear);
						bundle.putString("destinationId", destinationId);
						bundle.putString("journal_month", journalMonth);
						bundle.putString("activityTitle", poiTitle);
						bundle.putString("deviceId", poiDeviceId);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					}
				}

				// t1 and d1 carried the title and device id that onCreate read into poiTitle and
				// poiDeviceId.
				getIntent().removeExtra("deleteCommentPosition");
				getIntent().removeExtra("userPoiDate");
				getIntent().removeExtra("t1");
				getIntent().removeExtra("d1");
				deleteCommentPosition = 0;
				userPoiDate = 0;
			}
		}
		
		// calculateItemLayout and gutterPx come from the base class; the column count is kept in
		// columnCount for getSpanSize.
		ScreenLayoutState layoutState = calculateItemLayout();
		columnCount = layoutState.columns;
		recyclerView.setNestedScrollingEnabled(false);
		// Adds half a gutter of padding on each side of the list.
		recyclerView.setPadding(gutterPx / 2, 0, gutterPx / 2, 0);
		GridLayoutManager glm = new GridLayoutManager(this, columnCount);
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public final int getSpanSize(int position) {
				// these item types take the whole row
				if (pois.get(position).getEffectiveViewType() == 2 ||
						pois.get(position).getEffectiveViewType() == 3)
					return columnCount;
				return 1;
			}
		});

		recyclerView.setLayoutManager(glm);
		// The empty-state text shows only when the chosen level has no entries.
		TextView noRecordsFoundTV = findViewById(R.id.no_records_found_TV);
		noRecordsFoundTV.setVisibility(pois.isEmpty() ? View.VISIBLE : View.GONE);

		// A new adapter is built on every rebuild; the pois passed here is the same object that
		// the menu actions index into.
		adapter = new HotelInfoJournalGridAdapter(this, pois, showDeleteIcon, displayMetrics.density, accentColor, layoutState, destinationId, screenSizeClass);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Reads the mode from the extras, builds the title, attaches the services list, then shows
	 * either the intro screen or the grid, and finally prepares the help tour. The order matters,
	 * because rebuildGrid uses recyclerView and the mode fields, so both must be set before it
	 * runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_hotel_journal_recycle_grid);
		displayMetrics = getResources().getDisplayMetrics();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// My-points mode shows favourites: pois is filled here, and rebuildGrid skips its own
			// lookup in this mode.
			if (extras.getBoolean("my_points_key")) {
				myPointsMode = true;
				journalInfoMode = false;
				chatVisible = false;
				pois = new ArrayList<>(FavoritesHelper.getFavoritePois().values());
				nodeId = extras.getString("nodeId");
				activityTitle = AppData.getInstance().getNodeById(nodeId).getName();
			} else {
				activityTitle = extras.getString("activityTitle");
				nodeId = extras.getString("nodeId");
				journalYear = extras.getString("jurnal_year");
				journalMonth = extras.getString("journal_month");
				destinationId = extras.getString("destinationId");
				journalInfoMode = extras.getBoolean("jurnal_info", false);
				singleCityMode = extras.getBoolean("showSingleCity", false);
				// Opening a node is recorded as an action log entry stamped with the current time.
				if (nodeId != null) {
					activityTitle = AppData.getInstance().getNodeById(nodeId).getName();
						ActionLog actionLog = new ActionLog();
						actionLog.setDate(new Date().getTime());
						actionLog.setObjecttype(ActionLog.ObjectType.Node);
						actionLog.setObjectAction(ActionLog.ObjectAction.Open);
						actionLog.setObjectId(nodeId);
						UserCacheDb.getInstance(this).saveActionLog(actionLog);
				}
				// getInt and getLong return 0 when the extra is absent, which turns off the reopen
				// step in rebuildGrid.
				deleteCommentPosition = extras.getInt("deleteCommentPosition");
				userPoiDate = extras.getLong("userPoiDate");
				poiTitle = extras.getString("t1");
				poiDeviceId = extras.getString("d1");
			}
		}

		// A destination with no given title takes one from its city. If AppData has no such city
		// yet, the cached places file is parsed and stored in AppData first, so later lookups find
		// it too.
		if (activityTitle == null && destinationId != null) {
			City city = AppData.getInstance().getCityInfoById(destinationId);
			if (city == null) {
				File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "placesCache.json");
				if (cacheFile.exists()) {
					try {
						InputStream stream = new FileInputStream(cacheFile);
						CitiesContainer cc = ResourceProvider.getInstance().parseJson(stream, CitiesContainer.class);
						AppData.getInstance().setCitiesInfo(cc);
						city = AppData.getInstance().getCityInfoById(destinationId);
					} catch (Exception e) {
						AppLog.error("HotelInfoPOIGridActivity", "Exception!!!", e);
					}
				}
			}
			if (city != null) {
				// For example, country Switzerland and city Lucerne give the title "<journal
				// caption> (Switzerland - Lucerne)".
				String countryName = city.getCountryName() + " - ";
				String cityName = countryName + city.getName();

				if (city.getId().equals("000000000000")) { // unknown place
					cityName = ResourceProvider.getStringForCurrentLocale(R.string.unknown_place);
				}

				String title = getResources().getString(R.string.city_services_jourlal);
				activityTitle = title + " (" + cityName + ")";
			}
		}

		// On first creation the services list fragment is added when it can show something, either
		// from a non-empty cache file or from the network; otherwise sound is turned off. && binds
		// tighter than ||, so the network alone is enough.
		if (savedInstanceState == null) {
			File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
			if (cacheFile.exists() && cacheFile.length() != 0 || DeviceUtils.isNetworkAvailable()) {
				actionBarHelper = new CommonServicesListFragment();
				actionBarHelper.activity = this;
				actionBarHelper.setRetainInstance(true);
				actionBarHelper.cacheFile = cacheFile;
				actionBarHelper.selectedSlug = "travellog";
				getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
			} else
				isSoundOn = false;

		} else {
			// After a restore, the retained fragment is found by its tag and given the new
			// activity; if the lookup fails, the exception is swallowed.
			try {
				actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
				actionBarHelper.activity = this;
			} catch (Exception e) {
			}
		}

		// Falls back to the plain journal caption when no title could be built.
		chooseFilter(activityTitle != null ? activityTitle : getResources().getString(R.string.city_services_jourlal));

		beaconVisible = true;
		hasJournalItem = false;

		recyclerView = findViewById(R.id.journalGridRecyclerView);

		// Shows the intro screen instead of the grid when the chat feature is visible and the
		// journal has not been entered yet, or when the intent asks for the info screen. && binds
		// first, so journalInfoMode alone is enough.
		if (chatVisible && !journalEntered || journalInfoMode) {
			isScrollable = false;
			CardView cardView = findViewById(R.id.videoImageCV);
			// Cards on devices before Lollipop get no elevation and no corner radius.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				cardView.setCardElevation(0);
				cardView.setRadius(0);
			}
			
			int orientation = getResources().getConfiguration().orientation;
			
			// The two-column landscape intro is used only on larger screens (screenSizeClass above
			// 0); phones in landscape use the layout in the else branch.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE && screenSizeClass > 0) { // landscape layout
				((ScrollView) findViewById(R.id.emptyJournalSV_H)).setVisibility(View.VISIBLE);
				
				int padding = (int) (24 * displayMetrics.density);
				LinearLayout layout = findViewById(R.id.emptyJournalLayout_H);
				layout.setPadding(padding, padding, padding, padding);

				layout = findViewById(R.id.emptyJournalLayout_H_Left);
				layout.setPadding(0, 0, padding/2, 0);
				
				layout = findViewById(R.id.emptyJournalLayout_H_Right);
				layout.setPadding(padding/2, (int) (60 * displayMetrics.density), 0, 0);

				ImageView cyroTiaLogoIV = findViewById(R.id.cyroTiaLogo_H);
				cyroTiaLogoIV.setPadding(0, 0, padding/2, padding/3);
				
				TextView textView = findViewById(R.id.emptyJournalText_H);
				textView.setText(Html.fromHtml(getString(R.string.journal_caption_logged_html)));
				
				ImageView videoImage = findViewById(R.id.videoImage_H);
				// Half of the width left after three paddings, at an aspect of 2.2; for example,
				// 1920 px at density 2 gives padding 48 and (1920 - 144) / 2 / 2.2 = 403 px.
				int videoHeight = (int) ((displayMetrics.widthPixels - padding * 3) / 2 / 2.2f);
				videoImage.getLayoutParams().height = videoHeight;
				
				int imageSize = (int) (120 * displayMetrics.density);
				ImageView spinnerImage = findViewById(R.id.videoImagePB_H);
				spinnerImage.getLayoutParams().width = imageSize;
				spinnerImage.getLayoutParams().height = imageSize;

				cyroTiaLogoIV.getLayoutParams().width = imageSize;
				cyroTiaLogoIV.getLayoutParams().height = imageSize;
				
				ImageView CyroTiaIcon = findViewById(R.id.videoImagePB2_H);
				// The small icon is the 120 dp size divided by 2.3; for example, 240 px at density
				// 2 becomes 104 px.
				imageSize = (int) (imageSize / 2.3f);
				CyroTiaIcon.getLayoutParams().width = imageSize;
				CyroTiaIcon.getLayoutParams().height = imageSize;
				CyroTiaIcon.setPadding((int) (5 * displayMetrics.density), 0, 0, (int) (8 * displayMetrics.density));
				
				textView = findViewById(R.id.exampleText_H);
				textView.setPadding(0, 0, 0, padding/3);
				
				TextView loginButton = findViewById(R.id.loginButton_H);
				TextView enterButton = findViewById(R.id.enterButton_H);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					loginButton.setBackgroundResource(R.drawable.ripple_effect);
					enterButton.setBackgroundResource(R.drawable.ripple_effect);
				}

				// Button padding is 12 dp, or 18 dp when screenSizeClass is 2.
				int buttonPadding = (int) ((screenSizeClass == 2 ? 18 : 12) * displayMetrics.density);
				loginButton.setPadding(buttonPadding * 2, buttonPadding, buttonPadding * 2, buttonPadding/2);
				enterButton.setPadding(buttonPadding * 2, buttonPadding/2, buttonPadding * 2, buttonPadding);

				// The login button needs the chat feature, and the enter button is hidden in info
				// mode.
				if (!chatVisible) {
					loginButton.setVisibility(View.GONE);
				}
				if (journalInfoMode) {
					enterButton.setVisibility(View.GONE);
				}

			} else { // portrait layout
				((ScrollView) findViewById(R.id.emptyJournalSV)).setVisibility(View.VISIBLE);
				// Spacing follows the text size: 16 dp on the smallest class, 20 dp on class 1 and
				// 30 dp (20 × 1.5) on class 2.
				float textSize = screenSizeClass == 1 ? 20 : 16;
				if (screenSizeClass == 2)
					textSize *= 1.5f;
				int padding = (int) (textSize * displayMetrics.density);
				// An extra 68 dp of top padding is added only for small screens in portrait.
				int topPadding = (int) ((orientation == Configuration.ORIENTATION_PORTRAIT && screenSizeClass == 0 ? 68 : 0) * displayMetrics.density);
				LinearLayout layout = findViewById(R.id.emptyJournalLayout);
				layout.setPadding(padding, padding + topPadding, padding, padding);

				ImageView cyroTiaLogoIV = findViewById(R.id.cyroTiaLogo);
				cyroTiaLogoIV.setPadding(0, 0, padding/2, padding/2);

				TextView textView = findViewById(R.id.emptyJournalText);
				textView.setText(Html.fromHtml(getString(R.string.journal_caption_logged_html)));
				textView.setPadding(0, 0, 0, padding);
				
				ImageView videoImage = findViewById(R.id.videoImage);
				// The full width less two paddings, at an aspect of 2.2; for example, 1080 px at
				// density 3 on class 0 gives padding 48 and (1080 - 96) / 2.2 = 447 px.
				int videoHeight = (int) ((displayMetrics.widthPixels - padding * 2) / 2.2f);
				videoImage.getLayoutParams().height = videoHeight;
				
				TextView loginButton = findViewById(R.id.loginButton);
				TextView enterButton = findViewById(R.id.enterButton);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					loginButton.setBackgroundResource(R.drawable.ripple_effect);
					enterButton.setBackgroundResource(R.drawable.ripple_effect);
				}

				// Larger screens get bigger images, text and buttons.
				if (screenSizeClass > 0) {
					int imageSize = (int) (120 * displayMetrics.density);
					ImageView spinnerImage = findViewById(R.id.videoImagePB);
					spinnerImage.getLayoutParams().width = imageSize;
					spinnerImage.getLayoutParams().height = imageSize;

					cyroTiaLogoIV.getLayoutParams().width = imageSize;
					cyroTiaLogoIV.getLayoutParams().height = imageSize;
					
					ImageView CyroTiaIcon = findViewById(R.id.videoImagePB2);
					// Compound division by a float truncates back to int, so 240 becomes 104.
					imageSize /= 2.3f;
					CyroTiaIcon.getLayoutParams().width = imageSize;
					CyroTiaIcon.getLayoutParams().height = imageSize;
					CyroTiaIcon.setPadding((int) (5 * displayMetrics.density), 0, 0, (int) (8 * displayMetrics.density));

					textView = findViewById(R.id.cyroTiaLogoText);
					textView.setTextSize(32);

					textView = findViewById(R.id.emptyJournalText);
					textView.setTextSize(20);
					
					textView = findViewById(R.id.exampleText);
					textView.setTextSize(22);
					textView.setPadding(0, 0, 0, padding/2);

					loginButton.setTextSize(28);
					enterButton.setTextSize(28);

					int buttonPadding = (int) ((screenSizeClass == 2 ? 18 : 12) * displayMetrics.density);
					loginButton.setPadding(buttonPadding * 2, buttonPadding, 0, buttonPadding);
					enterButton.setPadding(buttonPadding * 2, buttonPadding, 0, buttonPadding);
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins((int) (32 * displayMetrics.density), (int) (24 * displayMetrics.density), 0, 0);
					loginButton.setLayoutParams(lp);

					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins((int) (32 * displayMetrics.density), 0, 0, 0);
					enterButton.setLayoutParams(lp);
				}
				
				if (!chatVisible) {
					loginButton.setVisibility(View.GONE);
				}
				if (journalInfoMode) {
					enterButton.setVisibility(View.GONE);
				}
			}
		} else {
			// A freshly created instance starts with returningFromMap false, so the grid is built
			// here; onStart handles the rebuild after the map.
			if (!returningFromMap) {
				rebuildGrid();
			}
			// hasJournalAboutItem lets onStart schedule the delayed refresh.
			hasJournalAboutItem = true;
			isLocked = true;
		}

		editPanel = findViewById(R.id.editPanelLight);

		// Three help steps, for the photo, video and audio comment buttons, which showHelpTooltip
		// shows in this order.
		if (helpItems == null || helpItems.isEmpty()) {
			helpItems = new ArrayList<>();

			helpItems.add(new HelpHighlight(
				R.id.comment_photo_button,
				24, 24, 24,
				new int[][] {{0, -3}, {0, -3}, {0, -3}},
				R.string.geo_map_photo_help_title,
				R.string.geo_map_photo_help_text));
			helpItems.add(new HelpHighlight(
				R.id.comment_video_button,
				24, 24, 24,
				new int[][] {{0, -3}, {0, -3}, {0, -3}},
				R.string.geo_map_video_help_title,
				R.string.geo_map_video_help_text));
			helpItems.add(new HelpHighlight(
				R.id.comment_audio_button,
				24, 24, 24,
				new int[][] {{0, -3}, {0, -3}, {0, -3}},
				R.string.geo_map_audio_help_title,
				R.string.geo_map_audio_help_text));
		}

		// The flag is stored before the tour starts, so the automatic tour appears only once;
		// runJournalHelp can show it again.
		if (!AppPreferences.getInstance().isJournalHelpShown() && !myPointsMode) {
			AppPreferences.getInstance().markJournalHelpShown();
			showHelpTooltip(0);
		}
	}

	/**
	 * Shows the help tooltip at position and chains to the next one when the tooltip closes by
	 * itself; a tooltip dismissed by the user ends the tour. Steps whose target view is missing,
	 * gone or invisible are skipped by recursing to the next position, and a step that throws is
	 * logged before the loop moves on. The loop ends at the first tooltip shown or when position
	 * leaves the list.
	 */
	private void showHelpTooltip(int position) {
		while (helpItems != null && position >= 0 && position < helpItems.size()) {
			try {
				HelpHighlight item = helpItems.get(position);
				View target = findViewById(item.viewId);

				if (target == null || target.getVisibility() == View.GONE || target.getVisibility() == View.INVISIBLE) {
					showHelpTooltip(position + 1);
					break;
				}

				// Title and message sizes are 24/20 by default, 22/18 for screenSizeClass 1 and
				// 20/16 for class 0.
				int titleSize = 24;
				int messageSize = 20;
				if (screenSizeClass == 1) {
					titleSize = 22;
					messageSize = 18;
				} else if (screenSizeClass == 0) {
					titleSize = 20;
					messageSize = 16;
				}

				float ps = displayMetrics.density;
				// The sizeOffsets entry for screenSizeClass gives the arrow offset in [0], plus
				// two values in [1] and [2] that are scaled from dp to px before being passed to
				// create.
				int arrowOffset = helpItems.get(position).sizeOffsets.get(screenSizeClass)[0];
				TooltipBuilder b = TooltipBuilder.create(target, getString(item.titleRes), getString(item.textRes),
						(int) (helpItems.get(position).sizeOffsets.get(screenSizeClass)[1] * ps),
						(int) (helpItems.get(position).sizeOffsets.get(screenSizeClass)[2] * ps));
				b.backgroundColor = R.color.color_blue_true;
				b.backgroundAlpha = 0.96f;
				b.borderColor = R.color.color_white_true;
				b = b.setTitleSize(titleSize);
				b.titleColor = R.color.color_white_true;
				b = b.setTypeface(Typeface.SANS_SERIF).setMessageSize(messageSize);
				b.messageColor = R.color.color_white_true;
				b.dismissOnTouch = true;
				b.showArrow = false;
				b.closeOnOutside = true;
				b.autoHide = true;
				b.arrowOffset = arrowOffset;
				final int current = position;
				TooltipView.show(this, b, new TooltipView.TooltipDismissListener() {

					@Override
					public final void onDismiss(final TooltipView tooltipView, final boolean byUser) {
						tooltipView.dismiss(true);
						if (byUser)
							return;

						showHelpTooltip(current+1);
					}
				});

				// Stops after one tooltip is shown; the next one is started from onDismiss.
				break;
			} catch (Exception ex) {
				AppLog.error(TAG, "Exception!!!", ex);
				 position++;
			}
		}
	}

	/**
	 * Back first closes a visible services list, then the edit panel, and only then leaves with
	 * the reverse slide animation.
	 */
	@Override
	public void onBackPressed() {
	    FrameLayout serviceListContainer = findViewById(R.id.serviceListContainer);
	    
		if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE && serviceListContainer != null) {
			closeServicesList();
			return;
		}

		if (editPanel != null && editPanel.getVisibility() == View.VISIBLE) {
			cancel(null);
			return;
		}
		
		super.onBackPressed();
		overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}

	/**
	 * Cancels a pending delayed refresh so that no rebuild runs after destruction, and records
	 * this screen as the last page.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoPOIGridActivity");
	}
	
    /**
     * Runs on every return to this screen. A requested refresh rebuilds at once; otherwise, when
     * resumeRefresh and hasJournalAboutItem are both set, a rebuild is scheduled on the UI thread
     * 3000 ms later. Returning from the map also rebuilds, and all of these flags are cleared here
     * so that a later start does not repeat the work.
     */
    @Override
	public void onStart() {
		super.onStart();
		clickGuard = false;

		if (refreshRequested) {
			rebuildGrid();
		} else if (resumeRefresh && hasJournalAboutItem) { // reload after a delay
			// Reuses a pending timer rather than creating a second one.
			if (refreshTimer == null)
				refreshTimer = new Timer();
			refreshTimer.schedule(new TimerTask() {
				@Override
				public final void run() {
					synchronized (this) {
						runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								rebuildGrid();
								// The first run cancels and clears the timer, so the 3000 ms
								// period ends after one rebuild.
								if (refreshTimer != null) {
									refreshTimer.cancel();
									refreshTimer = null;
								}
							}
						});
					}
				}
			},3000,3000);
		}
		refreshRequested = false;
		resumeRefresh = false;

		if (returningFromMap) {
			rebuildGrid();
		}
		returningFromMap = false;
	}

	/**
	 * Returns the journal background only while the chat feature is visible. It returns null
	 * otherwise, and also when decoding the drawable runs out of memory, so callers must accept
	 * null.
	 */
	@Override
	public Drawable getDrawable2() {
		Drawable drawable = null;
		if (chatVisible) {
			try {
				drawable = getResources().getDrawable(R.drawable.journal_background);
			} catch (OutOfMemoryError ex1) {
			}
		}
		return drawable;
	}	
	
	/**
	 * Click handler for grid cells, where s is the clicked item's id. Clicks within 1000 ms of the
	 * last accepted one are dropped. A destination, year or month opens another instance of this
	 * activity one level deeper, and a day opens the comments screen.
	 */
	@Override
	public void onViewString(View v, String s) {
		long elapsed = SystemClock.elapsedRealtime();
		if (elapsed - lastCheckTime > 1000) {
			lastCheckTime = elapsed;
		} else {
			return;
		}
			
		if (s != null) {
			Intent intent = null;
			Bundle bundle = new Bundle();
			if (destinationMode) {
				intent = new Intent(this, HotelInfoPOIGridActivity.class);
				bundle.putString("destinationId", s);
			} else if (yearMode){
				intent = new Intent(this, HotelInfoPOIGridActivity.class);
				bundle.putString("jurnal_year", s);
				bundle.putString("destinationId", destinationId);
				bundle.putString("activityTitle", s);
			} else if (monthMode){
				intent = new Intent(this, HotelInfoPOIGridActivity.class);
				bundle.putString("jurnal_year", journalYear);
				bundle.putString("destinationId", destinationId);
				bundle.putString("journal_month", s);
				// Day 1 is set first so that setting the month cannot roll over, as it would from
				// the 31st into a 30-day month. Calendar.MONTH is zero-based, so s = "2" with year
				// "2021" gives a "March 2021" title in the standalone month form of LLLL.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR, Integer.parseInt(journalYear));
				cal.set(Calendar.MONTH, Integer.parseInt(s));
				SimpleDateFormat destinationFormat = new SimpleDateFormat("LLLL yyyy");
				destinationFormat.setCalendar(cal);
				s = destinationFormat.format(cal.getTime());
				bundle.putString("activityTitle", s);
			} else {
				intent = new Intent(this, HotelInfoPOICommentsGridActivity.class);
				// Day ids must parse as a long here, or the click throws.
				bundle.putLong("userPoiDate", Long.parseLong(s));
				bundle.putString("jurnal_year", journalYear);
				bundle.putString("destinationId", destinationId);
				bundle.putString("journal_month", journalMonth);
				try {  // set device id
					// The device id comes from the cell's child whose toString() contains "poiId".
					// Its text has the form "date - deviceId", so "1617235200 - tab1" gives
					// "tab1"; text with no dash or with more than one dash puts no deviceId.
					ViewGroup vg = (ViewGroup) v;
					for (int i = 0; i < vg.getChildCount(); i++) {
						View view = vg.getChildAt(i);
						if (view instanceof TextView) {
							TextView textView = (TextView) view;
							if (textView.getText() != null && view.toString().contains("poiId")) {
								String text = textView.getText().toString();
								String[] split = text.split("-");
								if (split.length == 2)
									bundle.putString("deviceId", split[1].trim());
								break;
							}
						}
					}
				} catch (Exception ex) {
					AppLog.error(TAG, "Exception!!!", ex);
				}
				try {  // get title of POI
					// The title is taken the same way, from the child whose toString() contains
					// "title".
					ViewGroup vg = (ViewGroup) v;
					for (int i = 0; i < vg.getChildCount(); i++) {
						View view = vg.getChildAt(i);
						if (view instanceof TextView) {
							TextView textView = (TextView) view;
							if (textView.getText() != null && view.toString().contains("title")) {
								String tt = textView.getText().toString();
								bundle.putString("activityTitle", tt);
								break;
							}
						}
					}
				} catch (Exception ex) {
					AppLog.error(TAG, "Exception!!!", ex);
				}	
			}
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in, R.anim.move_out);
		}
	}
	
	/**
	 * Online only: looks up the journal's external id for the day picked in itemMenu and passes it
	 * to JournalLinkSender; offline it does nothing.
	 */
	private void linkToWeb(View v) {
		if (DeviceUtils.isNetworkAvailable()) {
			String journalUuid = UserDb.getInstance(this).getJournalExtId(destinationId, String.valueOf(journalDateMillis), journalDeviceId);
			new JournalLinkSender(this, journalUuid);
		} 
	}
	
	/**
	 * Asks for confirmation, then deletes the day's documents for the device picked in itemMenu
	 * within this destination. On success, deleting today's day also removes the
	 * "userThisDayComments" entry from the map filter. The grid is rebuilt after success and after
	 * failure.
	 */
	private void deleteComment(final View v) {
		Dialog dialog = AlertDialogBuilder.getInstance().createTwoButtonDialog(
				this,
				getString(R.string.about_day_delete),
				getString(R.string.are_you_sure),
				getString(R.string.answer_yes),
				getString(R.string.answer_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (UserDb.getInstance(null) != null) {
							if (!UserDb.getInstance(null).deleteDayDocuments(journalDateMillis, journalDeviceId, destinationId)) {
								showToast(getString(R.string.failed_delete_day));
							} else {
								showToast(getString(R.string.complete_delete_comment));
								if (AppData.getInstance().getMapFilter() != null) {
									boolean that_day = false;
									// Today is detected by comparing the stored day with the
									// current time as converted by UserDb.getDateInUTC; only an
									// exact match counts.
									long localDayStart = journalDateMillis;
									UserDb userDb = UserDb.getInstance(AGApplication.e());
									if (userDb != null) {
										long utcDayStart = UserDb.getDateInUTC(new Date().getTime());
										if (utcDayStart == localDayStart)
											that_day = true;
									}
									if (that_day) {
										// Only the key is set on the FilterItem passed to remove.
										FilterItem thisState = new FilterItem();
										thisState.key = "userThisDayComments";
										AppData.getInstance().getMapFilter().remove(thisState);
									}
								}
							}
							rebuildGrid();
						}
					}
				},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				},
				R.layout.alert_dialog_3
			);
		// Only the dialog's buttons close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Fades the tapped view, then opens the map.
	 */
	public void showOnMapOrAnimation(View v) {
		v.startAnimation(fadeAnimation);
		animateOnMap = true;
		showOnMap(v);
	}

	/**
	 * Opens the map screen. Offline, it refuses with a toast only when a destination is selected
	 * and its citiesViewMode entry is missing or not "100"; with no selected destination it goes
	 * ahead.
	 */
	@Override
	public void showOnMap(View v) {
		if (!DeviceUtils.isNetworkAvailable()) {
			String selectedCityId = AppPreferences.getInstance().getDestinationIdOrNull();
			Map<String, String> citiesViewMode = AppPreferences.getInstance().getMap("citiesViewMode");
			if (selectedCityId != null && (citiesViewMode.get(selectedCityId) == null || !citiesViewMode.get(selectedCityId).equals("100"))) {
				showToast(getResources().getString(R.string.network_unavailable));
				return;
			}
		}

		// Tells onStart to rebuild the grid when the user comes back.
		returningFromMap = true;

		// Pending speech callbacks are dropped before playback resumes.
		SpeechQueue.getInstance().callbackQueue.clear();
        TtsPlayer.getInstance().playOrResume();
		
		Intent intent = new Intent(this, FastMapActivity.class);
		Bundle bundle = new Bundle();
		if (isSearchItem) {
			bundle.putBoolean("search_item", true);
		}
		// Clears any selected POI before the map starts.
		AppData.getInstance().setSelectedPoiId(null);
		
		Node node = AppData.getInstance().getNodeById(nodeId);
		// Clustering is requested only when the node is a NodeDocWrapper that enables it.
		if (node instanceof NodeDocWrapper && ((NodeDocWrapper) node).getMapClustering()) {
			bundle.putBoolean("map_clustering_key", true);
		}
		bundle.putBoolean("zoomToPoi", true);
		bundle.putInt("key_route_id", 0);
		intent.putExtras(bundle);
		startActivity(intent);

		RouteController.getInstance().post(new TextEvent(false));
	}
	
	/**
	 * Plays all entries of the day picked in itemMenu, limited to its device when a device id was
	 * parsed. The slideshow starts at index 0 with auto play, and only the ids are passed, in
	 * poiList.
	 */
	private void runSlideShow(View v) {
		// This local list shadows the pois field, which stays unchanged.
		List<AGPoi> pois;
		if (journalDeviceId != null) {
			pois = AppData.getInstance().getUserPOIByDateAndDeviceId(journalDateMillis, journalDeviceId, destinationId);
		} else {
			pois = AppData.getInstance().getUserPOIByDate(journalDateMillis, destinationId);
		}
		Intent intent = new Intent(this, SlideShowCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("autoPlay", true);
		bundle.putString("jurnal_year", journalYear);
		bundle.putString("destinationId", destinationId);
		bundle.putString("journal_month", journalMonth);
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < pois.size(); i++) {
			ids.add(pois.get(i).getId());
		}
		bundle.putInt("KEY_IMAGEINDEX", 0);
        bundle.putStringArrayList("poiList", ids);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.move_in, R.anim.move_out);
	}

	/**
	 * Opens the row menu for button v. The row is v's grandparent, and its child whose toString()
	 * contains "poiId" holds either "date - deviceId" or just "date"; that text is parsed into
	 * journalDateMillis and journalDeviceId for the later actions. Both fields are reset first, so
	 * a row that cannot be parsed leaves 0 and null, and the menu then opens with no items.
	 */
	public void itemMenu(View v) {
		if (v == null)
			return;
		itemPopupMenu = new ItemPopupMenu(this, screenSizeClass, true, R.layout.layout_toolbar_grey_popup_menu, null);
		// The icon size is 50, 60 or 70 for screenSizeClass 0, 1 or 2.
		int iconSize = 50 + screenSizeClass*10;
		ViewGroup commentIcons = (ViewGroup) v.getParent().getParent();
		TextView poi = null;
		for (int i = 0; i < commentIcons.getChildCount(); i++) {
			View view = commentIcons.getChildAt(i);
			if (view instanceof TextView && view.toString().contains("poiId")) {
				poi = (TextView) view;
				break;
			}
		}
		journalDateMillis = 0;
		journalDeviceId = null;
		if (poi != null && poi.getText() != null) {
			try {
				String s = poi.getText().toString();
				if (s.contains("-")) {
					String[] split = s.split("-");
					if (split.length == 2) {
						journalDateMillis = Long.parseLong(split[0].trim());
						journalDeviceId = split[1].trim();
					}
				} else {
					// A value such as "1617235200000" is parsed as it is and leaves the device id
					// null.
					journalDateMillis = Long.parseLong(poi.getText().toString());
				}
			} catch (Exception ex) {
				AppLog.error(TAG, "Exception!!!", ex);
			}
		}
		// Menu indexes are 2 for delete, 4 for the slideshow, 7 for rename and 8 for a note; the
		// switch maps each index to its action.
		if (journalDateMillis > 0) {
			Drawable deleteIcon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.delete2));
			DrawableCompat.setTint(deleteIcon, Color.RED);
			itemPopupMenu.addItem(2, itemPopupMenu.context.getString(R.string.delete), deleteIcon, iconSize, iconSize, 0);
			itemPopupMenu.addItem(4, R.string.open, R.drawable.play_red_128, iconSize, iconSize, 0);
			itemPopupMenu.addItem(7, R.string.rename, R.drawable.pencil_red, iconSize, iconSize, 0);
			itemPopupMenu.addItem(8, R.string.comment, R.drawable.speech_bubble_128, iconSize, iconSize, 0);
		}
		itemPopupMenu.itemClickListener = new ItemPopupMenu.ItemClickListener() {
				@Override
				public final boolean onMenuItemClick(FilterIconSpec item, View view) {

					switch (item.index) {
						case 1:
							item.paddingStart = R.color.color_very_light_gray;
							itemPopupMenu.popupWindow.dismiss();
							linkToWeb(v);
						break;
						
						case 2:
							item.paddingStart = R.color.color_very_light_gray;
							itemPopupMenu.popupWindow.dismiss();
							deleteComment(v);
						break;

						case 3:
							item.paddingStart = R.color.color_very_light_gray;
							itemPopupMenu.popupWindow.dismiss();
							sendLink(v);
						break;

						case 4:
							item.paddingStart = R.color.color_very_light_gray;
							itemPopupMenu.popupWindow.dismiss();
							runSlideShow(v);
						break;

						// The row's groupId and positionNbr children locate the entry, and
						// positionNbr indexes pois, so it must match the adapter's position. On
						// success the edit panel opens in title mode (0), and break leaves the
						// switch before the toast, which shows only when either value is missing.
						case 7:
							itemPopupMenu.popupWindow.dismiss();
							if (UserDb.getInstance(null) != null) {
								String groupId = null;
								int positionNbr = -1;
								try {
                                    ViewGroup vg = (ViewGroup) v.getParent().getParent();
                                    TextView group = null;
                                    TextView position = null;
                                    for (int i = 0; i < vg.getChildCount(); i++) {
                                        View view2 = vg.getChildAt(i);
                                        if (view2 instanceof TextView && view2.toString().contains("groupId")) {
                                            group = (TextView) view2;
                                        } else if (view2 instanceof TextView && view2.toString().contains("positionNbr")) {
                                            position = (TextView) view2;
                                        }
                                    }
                                    if (group != null && group.getText() != null)
                                        groupId = group.getText().toString();
                                    if (position != null && position.getText() != null)
                                        positionNbr = Integer.parseInt(position.getText().toString());
								} catch (Exception ex) {
									AppLog.error(TAG, "Exception!!!", ex);
								}
									if (groupId != null && positionNbr >= 0) {
										editPanel.setVisibility(View.VISIBLE);
										editPanel.showTitlePanel(accentColor);
										editPanel.bind(pois.get(positionNbr), 0, groupId, positionNbr);
										break;
									}
									showToast(getResources().getString(R.string.failed_delete_comment));
							}
						break;

						// Does the same lookup as case 7 but opens the note panel, in mode 1.
						case 8:
							itemPopupMenu.popupWindow.dismiss();
							if (UserDb.getInstance(null) != null) {
	                            String groupId = null;
	                            int positionNbr = -1;
	                            try {
		                            ViewGroup vg = (ViewGroup) v.getParent().getParent();
		                            TextView group = null;
		                            TextView position = null;
		                            for (int i = 0; i < vg.getChildCount(); i++) {
		                                View view2 = vg.getChildAt(i);
		                                if (view2 instanceof TextView && view2.toString().contains("groupId")) {
		                                    group = (TextView) view2;
		                                } else if (view2 instanceof TextView && view2.toString().contains("positionNbr")) {
		                                    position = (TextView) view2;
		                                }
		                            }
		                            if (group != null && group.getText() != null)
		                                groupId = group.getText().toString();
		                            if (position != null && position.getText() != null)
		                                positionNbr = Integer.parseInt(position.getText().toString());
	                            } catch (Exception ex) {
									AppLog.error(TAG, "Exception!!!", ex);
								}

	                            if (groupId != null && positionNbr >= 0) {
									editPanel.setVisibility(View.VISIBLE);
									editPanel.showNotePanel(accentColor);
									editPanel.bind(pois.get(positionNbr), 1, groupId, positionNbr);
									break;
								}
	                            showToast(getResources().getString(R.string.failed_delete_comment));
	                        }
	                    break;
					}
					// Returns true for every index.
					return true;
				}
			};

		itemPopupMenu.showAtCenter(v, screenSizeClass, getResources().getConfiguration().orientation, R.color.color_white_true);
	}
	
    /**
     * Hides the edit panel; onBackPressed calls it too, with a null view.
     */
    public void cancel(View view) {
        editPanel.setVisibility(View.GONE);
    }  
    
	/**
	 * Sets the static journalEntered flag and restarts this screen with the same intent and no
	 * animation, so the new instance skips the intro and shows the grid.
	 */
	public void enterJournal(View v) {
		journalEntered = true;
		finish();
		startActivity(getIntent());
		overridePendingTransition(0, 0);
	}

	/**
	 * Online only: opens the login screen in sign-in rather than register mode and closes this
	 * one; offline it shows a toast.
	 */
	public void login(View v) {
		if (DeviceUtils.isNetworkAvailable()) {
			AppData.getInstance().setRegisterMode(false);
			startActivity(new Intent(this, HotelInfoLoginActivity.class));
			overridePendingTransition(R.anim.move_in, R.anim.move_out);
			finish();
		} else
			showToast(getResources().getString(R.string.network_unavailable));
    }

	/**
	 * Asks for confirmation, then requests public access for the day's journal on a background
	 * thread, because network calls are not allowed on Android's main thread. If the reply is 200
	 * with access "pub", the UI thread opens an email composer. The subject holds the user's first
	 * and last name, the destination and the date (dd/MM/yyyy), and the body holds the public
	 * journal address.
	 */
	public void sendLink(View v) {
		Dialog dialog = AlertDialogBuilder.getInstance().createTwoButtonDialog(
				this,
				getString(R.string.journal_make_public),
				getString(R.string.are_you_sure),
				getString(R.string.answer_yes),
				getString(R.string.answer_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

    					final String userName = HotelInfoPreferences.getFirstName() + " " + HotelInfoPreferences.getLastName();
   	     				final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
   	         			final String subject = userName + ", " + AppData.getInstance().getDestination().getName() + ", " + formatter.format(new Date(journalDateMillis));
		    			final String journalUuid = UserDb.getInstance(HotelInfoPOIGridActivity.this).getJournalExtId(destinationId, String.valueOf(journalDateMillis), journalDeviceId);
		    			// Copies the day into a final local, because the thread may run after
		    			// itemMenu has changed journalDateMillis.
		    			final long dateMillis = journalDateMillis;
		    			new Thread(new Runnable() {
		    				@Override
		    				public void run() {
		    					HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
		    					final ResponseData responseData = HttpRequestHelper.sendGetRequest("https://journal-service.example/rest/journal/access/" + journalUuid + "/pub");
		    					runOnUiThread(new Runnable() {
		    						@Override
		    						public void run() {
		    							// Any other outcome, including a null response, ends
		    							// without a message.
		    							if (responseData != null && responseData.getCode() == 200) {
		    								if (responseData.getBody().get("access").equals("pub")) {
		    									String url = "http://journal-service.example/" + AppPreferences.getInstance().getDestinationLanguage() + "/#/journal/display/" + journalUuid;
		    									String uriString = "mailto: ?subject=" + Uri.encode(subject) + "&body=" +
		    											Uri.encode(getString(R.string.journal_mail_body_1) + " " +
		    													AppData.getInstance().getDestination().getName() + ", " + formatter.format(new Date(dateMillis)) + "\n\n" +
		    													getString(R.string.journal_mail_body_2) + " \n " + Html.fromHtml("<a href=\\\" " + url + "\">" + url + "</a>"));
		    									Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		    									emailIntent.setData(Uri.parse(uriString));
		    									startActivity(emailIntent);
		    								}
		    							}
		    						}
		    					});
		    				}
		    			}).start();
					}
				},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				},
				R.layout.alert_dialog_3
			);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();		
	}

	/**
	 * Plays the local help video when its file exists and the help has been loaded; otherwise it
	 * streams the demo video. Both paths open the player activity by its class name through
	 * openActivity.
	 */
	public void startVideo(View view) {
		HashMap<String, Object> data;
		String openActivity;

		String filePath = ResourceProvider.getlocalJournalVideoPath();
		if (new File(filePath).exists() && AppData.getInstance().getWasJournalHelpLoaded()) {
			data = new HashMap<>();
			data.put("videoPath", ResourceProvider.getlocalJournalVideoPath());
			openActivity = ".hotels.SlideShowVideoHelpActivity";
		} else {
			data = new HashMap<>();
			data.put("videoPath", DownloadUrls.getJournalDemoVideoUrl());
			openActivity = ".hotels.SlideShowStreamVideoHelpActivity";
		}
		openActivity(openActivity, data);
		overridePendingTransition(R.anim.move_in, R.anim.move_out);
	}

	/**
	 * Restarts the help tour from its first step, even after the automatic tour has already run.
	 */
	public void runJournalHelp(View view) {
		showHelpTooltip(0);
	}

}
