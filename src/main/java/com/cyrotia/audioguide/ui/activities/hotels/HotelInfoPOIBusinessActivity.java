/*
 * Shows the detail screen for one point of interest named by the intent's "poiId" extra: its title
 * and HTML body, an auto-scrolling strip of photos and video thumbnails, an icon row with arrow
 * scrolling, contact details, PDF attachments, offer banners and coupons. onCreate builds all of
 * it once, looking the POI up in AppData and then in the search databases, and finishes the
 * activity if neither has it. onResume rebuilds the coupon list and restarts the image
 * auto-scroll; onPause stops it, and touches on the image strip or the arrows also suspend it.
 * onDownloadHotelButtonPressed switches the app to the hotel in the POI's QR code data, resets
 * cached app data, starts a background refresh and restarts the task at the hotel entry screen.
 * shouldSaveState is set in onStart and cleared by that switch, and it decides whether onDestroy
 * records this POI as the last visited page.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.ads.CouponManager;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.cache.CacheManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelInfoAdapter;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.OnShowMapListener;
import com.cyrotia.audioguide.ui.activities.SlideShowActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatKey;
import com.cyrotia.audioguide.ui.activities.chat.ChatSync;
import com.cyrotia.audioguide.ui.components.LinkMovementHelper;
import com.cyrotia.audioguide.ui.components.hotels.CouponView;
import com.cyrotia.audioguide.ui.components.hotels.DetailsView;
import com.cyrotia.audioguide.ui.components.hotels.LoadPartnerButtonView;
import com.cyrotia.audioguide.ui.components.hotels.PdfAttachmentsView;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.ConnectionEvent;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.UiEvent;
import com.cyrotia.model.VideoFile;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HotelInfoPOIBusinessActivity extends AGActionBarActivity implements View.OnTouchListener, DrawableProvider, ViewStringCallbacks, OnShowMapListener {
	public LinearLayout iconsPanel;
	private FrameLayout webContainer;
	private TextView descriptionView;
	private ImageButton favoriteButton;
	/**
	 * Id of the shown POI from the "poiId" extra; it keys the favorites toggle, the banner lookup,
	 * the map intent and the last-page record written in onDestroy.
	 */
	private String poiId4;
	CouponView couponView;
	/**
	 * Banners for this POI; stays null when onCreate finishes before reaching them, which is why
	 * onResume checks it before adding their coupon actions.
	 */
	private ArrayList<AdsEntry> offers;
	private DetailsView detailsView;
	private PdfAttachmentsView pdfAttachments;
	private LoadPartnerButtonView partnerButton;
	private LinearLayout imagesList;
	/**
	 * Coupon actions handed to couponView: those of the ad from the "adId" extra first, then those
	 * of every banner in offers; onResume clears and refills it so repeated resumes do not pile up
	 * duplicates.
	 */
	private List<AdsAction> adsActions = new ArrayList<>();

	/**
	 * Width in pixels of one icon slot including its horizontal margins, set while building the
	 * icon row; it drives the fits-on-screen test and the arrow sizes.
	 */
	private int iconSize;
	/**
	 * True from an arrow's ACTION_DOWN until its ACTION_UP or ACTION_CANCEL, so further DOWN
	 * events cannot start a second scroll animation.
	 */
	private boolean arrowScrollActive;
	private AGPoi poi = null;
	/**
	 * Set in onStart and cleared before switching hotels; onDestroy records the last page only
	 * while it is true.
	 */
	private boolean shouldSaveState;
	private String activityTitle = "";
	/**
	 * Registered with RouteController for ConnectionEvent; on each event it refreshes the details
	 * view and the partner button transparency.
	 */
	private final EventHandler<ConnectionEvent> offersListener = new EventHandler() {
		@Override
		public void handle(UiEvent event) {
			detailsView.refreshVisibility();
			partnerButton.updateButtonAlpha();
		}
	};
	/**
	 * From the "special" extra; together with effective view type 5 it selects the reduced screen
	 * that hides images, description, banners and contact email and web.
	 */
	private boolean special = false;
	/**
	 * True unless the view type is 5 without special; only then is the description container
	 * shown.
	 */
	private boolean showFullInfo;
	private RecyclerView bannersRecycler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(this);

		isLocked = false;

		setContentView(R.layout.activity_hotel_info_poi_business);
		final CardView buttonShowOnMapCV = (CardView) findViewById(R.id.buttonShowOnMapCV);
		if( buttonShowOnMapCV != null ) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				buttonShowOnMapCV.setRadius(0);
			}
		}
		couponView = findViewById(R.id.couponsView);

		TextView headerTV = (TextView) findViewById(R.id.textHeader);
		final CardView downloadHotelButtonCV = (CardView) findViewById(R.id.downloadHotelButtonCV);
		final TextView downloadHotelButtonTV = (TextView) findViewById(R.id.downloadHotelButtonTV);
		favoriteButton = (ImageButton) findViewById(R.id.favoriteButton);
		favoriteButton.setVisibility(View.VISIBLE);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			poiId4 = bundle.getString("poiId");
			activityTitle = bundle.getString("activityTitle");
			setPoiId(poiId4);
			poi = AppData.getInstance().getPoiById(poiId4);

			// When AppData does not hold the POI, the first match from the search databases is
			// wrapped instead; an empty result leaves poi null and the activity finishes below.
			if (poi == null) {
				List<String> ids = Collections.singletonList(poiId4);
				ArrayList<ILabelledImage> poiFromDbs = GlobalSearchHelper.getFromDbsByIds(ids);
				if (!poiFromDbs.isEmpty()) {
					poi = new AGPoi((Poi) poiFromDbs.get(0));
				}
			}

			// The map button is hidden when the POI is flagged as not shown on the map.
			if (poi != null && !poi.poi.isShowOnMap()) {
				assert buttonShowOnMapCV != null;
				buttonShowOnMapCV.setVisibility(View.GONE);
			}

			special = bundle.getBoolean("special");

			String adId = bundle.getString("adId");
			// Coupon actions for the ad are taken only while AdsManager still knows that ad id;
			// otherwise adsActions stays the empty list from its initializer.
			if (adId != null) {
				if (AdsManager.getInstance().getAdById(adId) != null) {
					adsActions = CouponManager.getInstance().getAvailableActionsForAd(adId);
				}
			}
		}

		// Everything below dereferences poi, so without it the screen closes before any view is
		// filled; since onStart is not run after finish in onCreate, shouldSaveState stays false
		// and no last page is recorded.
		if (poi == null) {
			finish();
			return;
		}

		beaconVisible = AppData.getInstance().isShowPlay();

		// first call
		if (savedInstanceState == null) {
			// The services list fragment is created only on the first creation and only when a
			// nonempty cache file exists or the network is available; otherwise isSoundOn is
			// turned off instead.
			File servicesCacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");

			if (servicesCacheFile.exists() && servicesCacheFile.length() != 0 || DeviceUtils.isNetworkAvailable()) {
				actionBarHelper = new CommonServicesListFragment();
				actionBarHelper.activity = this;
				// The fragment is retained across configuration changes, so on recreation it is
				// found again by tag "777" rather than added twice.
				actionBarHelper.setRetainInstance(true);
				actionBarHelper.cacheFile = servicesCacheFile;

				getSupportFragmentManager().beginTransaction()
					.add(R.id.serviceListContainer, actionBarHelper, "777")
					.commit();
			} else {
				isSoundOn = false;
			}
		} else {
			try {
				// A retained fragment outlives the old activity, so its activity reference is
				// pointed at this new instance; a missing fragment leaves actionBarHelper null,
				// which onBackPressed checks.
				actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
				if (actionBarHelper != null) {
					actionBarHelper.activity = this;
				}
			}
			catch (Exception ex) {
			}
		}


		chooseFilter(activityTitle);

		// The star icon starts from the stored favorite state and each click flips that state, the
		// icon and shows a toast naming the POI.
		favoriteButton.setImageResource(FavoritesHelper.isFavorite(poiId4) ? R.drawable.ic_star_24px_wrapper : R.drawable.ic_star_border_24px_wrapper);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (FavoritesHelper.isFavorite(poiId4)) {
					FavoritesHelper.removeFavorite(poiId4);
					favoriteButton.setImageResource(R.drawable.ic_star_border_24px_wrapper);
					Toast.makeText(HotelInfoPOIBusinessActivity.this, poi.getName() + " " + getString(R.string.favorites_toast_text_removed), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(HotelInfoPOIBusinessActivity.this, poi.getName() + " " + getString(R.string.favorites_toast_text), Toast.LENGTH_LONG).show();
					FavoritesHelper.addFavorite(poiId4);
					favoriteButton.setImageResource(R.drawable.ic_star_24px_wrapper);
				}
			}
		});

		String text = "";
		if (downloadHotelButtonCV != null) {
			// Hidden by default; the QR code block below shows it again only when all its
			// conditions hold.
			downloadHotelButtonCV.setVisibility(View.GONE); // GONE because without qr-code
		}
		if(poi != null) {
			// Padding values are dp multiplied by density, e.g. 16 dp at density 3 gives 48 px;
			// screen size class 0 keeps 22 sp text, class 1 uses 24 sp and class 2 uses 26 sp.
			headerTV.setPadding((int) (16 * displayMetrics.density), (int) (12 *  displayMetrics.density), (int) (16 *  displayMetrics.density), (int) (12 *  displayMetrics.density));

			int textSize = 22;
			if (screenSizeClass == 2) {
				headerTV.setPadding((int) (20 * displayMetrics.density), (int) (22 *  displayMetrics.density), (int) (20 *  displayMetrics.density), (int) (26 *  displayMetrics.density));
				textSize = 26;
			} else if (screenSizeClass == 1) {
				headerTV.setPadding((int) (18 * displayMetrics.density), (int) (14 *  displayMetrics.density), (int) (18 *  displayMetrics.density), (int) (14 *  displayMetrics.density));
				textSize = 24;
			}
			headerTV.setTextSize(textSize);
			headerTV.setText(poi.poi.getTitle());
			text = poi.poi.getBody();

			// QR code
			if (DeviceUtils.isNetworkAvailable()
					&& downloadHotelButtonCV != null
					&& downloadHotelButtonTV != null
					&& poi.poi.getQrCodeData() != null
					&& poi.poi.getQrCodeData().getHotelId() != null
					&& ((AppPreferences.getInstance().getHotelId() == null || !AppPreferences.getInstance().getHotelId().equals(poi.poi.getQrCodeData().getHotelId())))
			) {
				downloadHotelButtonCV.setVisibility(View.VISIBLE);
				// setup card width
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					switch (screenSizeClass) {
						case 0:
							downloadHotelButtonCV.getLayoutParams().width = (int) (displayMetrics.heightPixels - 40 * displayMetrics.density);
							break;
						case 1:
							downloadHotelButtonCV.getLayoutParams().width = (int) (displayMetrics.heightPixels * 0.6f);
							break;
						case 2:
							downloadHotelButtonCV.getLayoutParams().width = (int) (displayMetrics.heightPixels * 0.5f);
							break;
					}
				} else {
					switch (screenSizeClass) {
						case 0:
							downloadHotelButtonCV.getLayoutParams().width = (int) (displayMetrics.widthPixels - 40 * displayMetrics.density);
							break;
						case 1:
							downloadHotelButtonCV.getLayoutParams().width = (int) (displayMetrics.widthPixels * 0.6f);
							break;
						case 2:
							downloadHotelButtonCV.getLayoutParams().width = (int) (displayMetrics.widthPixels * 0.5f);
							break;
					}
				}

				// setup label padding and size
				int size = 14;
				// Label text is 14 sp for class 0, 17 sp for class 1 and 20 sp for class 2, with
				// padding growing alike.
				if (screenSizeClass == 0) {
					downloadHotelButtonTV.setPadding((int) (16 * displayMetrics.density), (int) (12 * displayMetrics.density), (int) (16 * displayMetrics.density), (int) (12 * displayMetrics.density));
				} else if (screenSizeClass == 1) {
					size = 17;
					downloadHotelButtonTV.setPadding((int) (18 * displayMetrics.density), (int) (14 * displayMetrics.density), (int) (18 * displayMetrics.density), (int) (14 * displayMetrics.density));
				} else if (screenSizeClass == 2) {
					size = 20;
					downloadHotelButtonTV.setPadding((int) (20 * displayMetrics.density), (int) (16 * displayMetrics.density), (int) (20 * displayMetrics.density), (int) (16 * displayMetrics.density));
				}
				downloadHotelButtonTV.setTextSize(size);
			}
		}

		webContainer = (FrameLayout) findViewById(R.id.web_container);
		// The description is a selectable TextView built in code and placed in webContainer, which
		// onDestroy empties again.
		descriptionView = new TextView(this);
		descriptionView.setTextColor(getResources().getColor(R.color.color_white_true));
		descriptionView.setLinkTextColor(getResources().getColor(R.color.color_blue_true));
		descriptionView.setTextIsSelectable(true);
		descriptionView.setFocusable(true);
		descriptionView.setLongClickable(true);
		webContainer.addView(descriptionView);

		iconsPanel = (LinearLayout) findViewById(R.id.iconsLLPanel);
		LinearLayout hotelInfoOffersLayout = (LinearLayout) findViewById(R.id.hotelInfoBusinessOffersLayout);
		bannersRecycler = (RecyclerView) findViewById(R.id.hotelInfoBannersRecyclerView);
		detailsView = (DetailsView) findViewById(R.id.details);
		partnerButton = (LoadPartnerButtonView) findViewById(R.id.loadPartner);
		pdfAttachments = (PdfAttachmentsView) findViewById(R.id.pdfView);
		CheckBox hotelInfoDropdownCheckBox = (CheckBox) findViewById(R.id.hotelInfoDropdownCheckBox);
		HorizontalScrollView imagesHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.imageslScrollView);
		imagesList = (LinearLayout) findViewById(R.id.imagesList);

		// Any touch on the image strip sets userScrolling, which stops the auto-scroll loop until
		// the next onResume; returning false lets the scroll view still handle the gesture.
		imagesHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userScrolling = true;
				return false;
			}
		});

		// The banner list follows the dropdown checkbox, both initially and on every change.
		bannersRecycler.setVisibility(hotelInfoDropdownCheckBox.isChecked() ? View.VISIBLE : View.GONE);
		hotelInfoDropdownCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						bannersRecycler.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					}
				});

		// Equivalent to view type not 5, or special set.
		showFullInfo = poi.getEffectiveViewType() != 5 || (poi.getEffectiveViewType() == 5 && special == true);

		Map<String, String> citiesViewMode = AppPreferences.getInstance().getMap("citiesViewMode");

		boolean showImages;
		// Online, images always show; offline they show only when this destination has a recorded
		// view mode other than "online".
		if (DeviceUtils.isNetworkAvailable()) {
			showImages = true;
		} else {
			if (citiesViewMode.get(AppPreferences.getInstance().getDestinationId()) == null ||
					citiesViewMode.get(AppPreferences.getInstance().getDestinationId()).equals("online")) {
				showImages = false;
			} else {
				showImages = true;
			}
		}

		if (showImages) {
			imagesHorizontalScrollView.setVisibility(View.VISIBLE);
		} else {
			imagesHorizontalScrollView.setVisibility(View.GONE);
		}

		List<Drawable> images = new LinkedList<>();
		List<Drawable[]> poiDrawables = new ArrayList<>();
		if (showImages) {
			// Each entry is an array of drawables indexed by ImageFilter ordinal; only the MOBILE
			// slot is displayed below.
			poiDrawables = AppData.getInstance().getImages(poi, AppData.ImageFilter.MOBILE, Integer.MAX_VALUE);
			List<VideoFile> videoFiles = poi.poi.getVideoFiles();

			for (VideoFile videoFile : videoFiles) {
				images.add(AppData.getInstance().getVideoThumbnail(videoFile.getThumbnail()));
			}
		}

		// Video thumbnails open the slide show through showSpinnerOverlay, which reads the tag set
		// on the clicked view.
		View.OnClickListener videoOnClickListener = v -> showSpinnerOverlay(v);

		// clear the image list
		clearImages();

		// bring the scroll view to the left end
		imagesHorizontalScrollView.scrollTo(0, 0);

		// Tags run on from photos into videos: with 3 photos and 2 videos the photos get 0, 1, 2
		// and the thumbnails 3 and 4, and that number becomes the slide show index.
		int counter = 0;
		if (poiDrawables != null) {
			for (Drawable[] poiDrawable : poiDrawables) {

				View view = inflater.inflate(R.layout.poi_image_list_item, null);
				final ImageView iv = (ImageView) view.findViewById(R.id.picture);

				// A single photo without videos on a class 0 portrait screen is stretched to the
				// full screen width without padding.
				if (screenSizeClass == 0 && poiDrawables.size() == 1 && images.isEmpty() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					imagesHorizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
					imagesList.setLayoutParams(new FrameLayout.LayoutParams(displayMetrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
					FrameLayout imageRel = view.findViewById(R.id.pictureFL);
					imageRel.setPadding(0, 0, 0, 0);
					imageRel.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setLayoutParams(new FrameLayout.LayoutParams(displayMetrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				iv.setImageDrawable(poiDrawable[AppData.ImageFilter.MOBILE.ordinal()]);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					iv.setClickable(true);
					iv.setFocusable(true);
					iv.setForeground(getResources().getDrawable(R.drawable.ripple_effect_4, null));
				}

				iv.setTag(Integer.valueOf(counter++));
				// A copy of the index fixed for this photo is captured, since counter keeps
				// changing for later items.
				int imageIndex = counter - 1;
				iv.setOnClickListener(view1 -> openImageInfo(imageIndex, view1));
				view.findViewById(R.id.videoIcon).setVisibility(View.GONE);
				imagesList.addView(view);
			}
		}

		// video thumbnails
		for (Drawable image : images) {
			View view = inflater.inflate(R.layout.poi_image_list_item, null);
			final ImageView iv = (ImageView) view.findViewById(R.id.picture);
			iv.setImageDrawable(image);

			iv.setTag(counter++);
			iv.setOnClickListener(videoOnClickListener);
			view.findViewById(R.id.videoIcon).setVisibility(View.VISIBLE);
			imagesList.addView(view);
		}

		// Only the local lists are emptied; the image views added above keep their drawables.
		images.clear();
		if (poiDrawables != null) {
			poiDrawables.clear();
		}

		// re-layout the description once it has been measured
		descriptionView.getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int viewHeight = descriptionView.getMeasuredHeight();

					if (viewHeight > 0) {
						// The listener removes itself at the first positive height, so the
						// collapse and re-expand below runs once.
						descriptionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						((Activity) descriptionView.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								descriptionView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
								descriptionView.setVisibility(View.GONE);
								descriptionView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
								descriptionView.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			});

		// These local metrics hide the field of the same name; dp sizes decide text size, e.g.
		// 1080 px at density 3 is 360 dp, so 16 sp is used, while both sides above 500 dp use 20
		// sp.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
		float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

		if (text != null && !text.isEmpty()) {
			if (dpWidth > 500 && dpHeight > 500) {
				descriptionView.setTextSize(20);
			} else {
				descriptionView.setTextSize(16);
			}
			// The body is wrapped in a minimal HTML page and parsed with FROM_HTML_MODE_LEGACY on
			// N and later, or the older overload before it.
			String htmlText = "<html><body style='margin:0;padding:0;background-color:transparent' >" + text + "</body></html>";
			Spanned result;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				result = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
			} else {
				//noinspection deprecation
				result = Html.fromHtml(htmlText);
			}

			descriptionView.setLinksClickable(true);
			descriptionView.setMovementMethod(LinkMovementHelper.create(this));
			descriptionView.setText(result);
		}

		RelativeLayout linLout = (RelativeLayout) findViewById(R.id.iconsLLPanelWrapper);
		// The icon row appears only together with images.
		if (!showImages) {
			linLout.setVisibility(View.GONE);
		} else {
			linLout.setVisibility(View.VISIBLE);

			iconsPanel.removeAllViews();
			iconsPanel.removeAllViewsInLayout();

			int iconsMargin = 0;
			LinearLayout.LayoutParams layoutParams = null;
			// Class 0: icon is a third of the slider height and the margin an eighth of that, e.g.
			// 240 px gives 80 px icons, 10 px margins each side and a 100 px slot; other classes:
			// 240 px gives 120 px icons, a 20 px margin split 10 per side and a 140 px slot.
			if (screenSizeClass == 0) {
				iconSize = (int) (AGApplication.e().getResources().getDimension(R.dimen.slider_image_height) / 3f);
				iconsMargin = iconSize / 8;

				layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
				layoutParams.leftMargin = iconsMargin;
				layoutParams.rightMargin = iconsMargin;
				iconSize = iconSize + iconsMargin * 2;
			} else {
				iconSize = (int) (AGApplication.e().getResources().getDimension(R.dimen.slider_image_height) / 2f);
				iconsMargin = iconSize / 6;

				layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
				layoutParams.leftMargin = iconsMargin / 2;
				layoutParams.rightMargin = iconsMargin / 2;
				iconSize = iconSize + iconsMargin;
			}

			linLout = (RelativeLayout) findViewById(R.id.iconsLLPanelWrapper);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The wrapper gets twice the margin above and one margin below.
			layoutParams2.topMargin = iconsMargin * 2;
			layoutParams2.bottomMargin = iconsMargin;
			linLout.setLayoutParams(layoutParams2);

			final List<ImageView> imageViews = createImageViews(poi, layoutParams);

			for (int i = 0; i < imageViews.size(); i++) {
				iconsPanel.addView(imageViews.get(i));
			}

			// Two slots are reserved for the arrows; e.g. 1080 px wide with 100 px slots leaves
			// 880 px, so 8 icons (800 px) fit centered without arrows while 10 icons (1000 px)
			// show both arrows and align the row to the end.
			int iconsWidth = iconSize * imageViews.size();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int visibleWidth = dm.widthPixels - iconSize * 2;
			ImageView leftArrow = (ImageView) findViewById(R.id.iconsLLPanelLeftArrow);
			ImageView rightArrow = (ImageView) findViewById(R.id.iconsLLPanelRightArrow);

			FrameLayout.LayoutParams layoutParams12 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			if (visibleWidth > iconsWidth) {
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.GONE);

				layoutParams12.gravity = Gravity.CENTER_HORIZONTAL;
			} else {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);

				// Arrows take the slot size minus both side margins, which equals the icon size in
				// both branches, e.g. 100 - 20 = 80 px.
				RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(iconSize - layoutParams.leftMargin * 2, iconSize - layoutParams.leftMargin * 2);
				layoutParams1.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
				leftArrow.setLayoutParams(layoutParams1);
				rightArrow.setLayoutParams(layoutParams1);

				// The right arrow needs its own params object, since adding ALIGN_PARENT_END to
				// the shared one would move the left arrow too.
				layoutParams1 = new RelativeLayout.LayoutParams(iconSize - layoutParams.leftMargin * 2, iconSize - layoutParams.leftMargin * 2);
				layoutParams1.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
				layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_END);
				rightArrow.setLayoutParams(layoutParams1);
				
				layoutParams12.gravity = Gravity.END;
			}
			iconsPanel.setLayoutParams(layoutParams12);
		}

		if (showFullInfo) {
			showFullInfoPanel();
		}

		ImageView leftArrow = (ImageView) findViewById(R.id.iconsLLPanelLeftArrow);
		ImageView rightArrow = (ImageView) findViewById(R.id.iconsLLPanelRightArrow);

		// Both arrows report to onTouch whether or not they are visible.
		leftArrow.setOnTouchListener(this);
		rightArrow.setOnTouchListener(this);

		Contact contact = poi.poi.getContact();
		// For view type 5 without special, email and web are cleared on the contact before the
		// details view and partner button receive it.
		if (poi.getEffectiveViewType() == 5 && special == false) {
			contact.setEmail(null);
			contact.setWeb(null);
		}

		detailsView.setInfo(poi.poi.getContact());
		partnerButton.setInfo(poi.poi.getContact());
		pdfAttachments.showAttachments(poi.poi.getAttachments(), poi.getId());

		RouteController.getInstance().addListener(ConnectionEvent.class, offersListener);

		// Banner columns by width: above 1300 dp five, above 900 dp four, above 500 dp three, else
		// two; e.g. 600 dp gives three.
		int spanCount = 2;

		if (dpWidth > 900) {
			spanCount = 4;
		} else if (dpWidth > 500) {
			spanCount = 3;
		}

		if (dpWidth > 1300) {
			spanCount = 5;
		}

		offers = new ArrayList<>();

		offers.addAll(AdsManager.getInstance().getBannersForNode(poiId4));

		// With no banners the offers block is hidden and onCreate ends here, skipping the coupon
		// fill and the view type 5 hiding below; onResume still fills couponView from the ad id
		// extra.
		if (offers.isEmpty()) {
			hotelInfoOffersLayout.setVisibility(View.GONE);
			return;
		} else {
			imagesHorizontalScrollView.setPadding(0, gutterPx, 0, 0);
			bannersRecycler.setPadding(gutterPx, 0, 0, 0);
		}

		for (AdsEntry ad : offers) {
			ad.displayFlags = 9;
		}

		bannersRecycler.setLayoutManager(new GridLayoutManager(this, spanCount));
		HotelInfoAdapter mAdapter = new HotelInfoAdapter(offers);
		bannersRecycler.setAdapter(mAdapter);


		// These are appended after any actions already taken from the ad id extra.
		for (AdsEntry offer : offers) {
			adsActions.addAll(CouponManager.getInstance().getAvailableActions(offer));
		}

		couponView.setCoupons(adsActions);

		// The reduced view hides images, description, banners, offers and the icon row, leaving
		// header, contacts, attachments and coupons.
		if (poi.getEffectiveViewType() == 5 && !special) {
			imagesHorizontalScrollView.setVisibility(View.GONE);
			webContainer.setVisibility(View.GONE);
			bannersRecycler.setVisibility(View.GONE);
			hotelInfoOffersLayout.setVisibility(View.GONE);
			linLout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the description container, which view type 5 without special leaves out.
	 */
	private void showFullInfoPanel() {
		webContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Detaches each picture's drawable and drops its drawing cache before removing all items from
	 * the strip.
	 */
	private void clearImages() {
		for (int i = 0; i < imagesList.getChildCount(); i++) {
			View view = imagesList.getChildAt(i);
			ImageView imageView = (ImageView) view.findViewById(R.id.picture);
			imageView.setImageDrawable(null);
			imageView.destroyDrawingCache();
		}
		imagesList.removeAllViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webContainer != null && descriptionView != null) {
			webContainer.removeAllViews();
		}

		if (shouldSaveState && poiId4 != null) {
			AppPreferences.getInstance().setLastPageId("poi:" + poiId4);
		}
	}

	@Override
	public void onBackPressed() {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.serviceListContainer);
		// While the services list is visible, back calls closeServicesList instead of leaving.
		if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE &&
				frameLayout != null) {
			closeServicesList();
		}

		else {
			// Leaving plays the move back animations instead of the default transition.
			super.onBackPressed();
			overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		adsActions.clear();
		String adId = getIntent().getStringExtra("adId");
		if (adId != null && AdsManager.getInstance().getAdById(adId) != null) {
			adsActions.addAll(CouponManager.getInstance().getAvailableActionsForAd(adId));
		}
		if (offers != null && couponView != null) {
			for (AdsEntry offer : offers) {
				adsActions.addAll(CouponManager.getInstance().getAvailableActions(offer));
			}

			couponView.setCoupons(adsActions);
		}

		detailsView.setInfo(poi.poi.getContact());
		partnerButton.setInfo(poi.poi.getContact());
		pdfAttachments.showAttachments(poi.poi.getAttachments(), poi.getId());
		userScrolling = false;
		scrollHandler.post(this::restartScroll);
	}

	@Override
	public void onPause() {
		super.onPause();
		userScrolling = true;
		scrollHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs the auto-scroll steps on the main thread, where views and animators may be touched.
	 */
	private final Handler scrollHandler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by the image auto-scroll and the arrow touch handler; an arrow release cancels
	 * whichever animation it holds.
	 */
	ObjectAnimator scrollAnimator;
	private boolean userScrolling = false;
	private int imageScrollIndex = 0;
	/**
	 * Schedules the next step first, 300 ms after index 0 and 7000 ms otherwise, then animates to
	 * the left edge of child imageScrollIndex; with 3 items it visits 0, 1, 2, and at index 3
	 * scrolls back to 0 in 200 ms and continues with index 1. The loop ends only when
	 * userScrolling is set.
	 */
	private void scrollImages() {
		if (userScrolling) return;
		scrollHandler.postDelayed(this::scrollStep, imageScrollIndex == 0 ? 300 : 7000);
		HorizontalScrollView scrollView = findViewById(R.id.imageslScrollView);
		if (scrollView == null)  return;
		final LinearLayout parent = this.imagesList;
		if (parent == null) return;
		int cnt = parent.getChildCount();
		if (imageScrollIndex >= cnt) {
			scrollAnimator = ObjectAnimator.ofInt(scrollView,"scrollX", 0);
			imageScrollIndex = 0;
		} else {
			scrollAnimator = ObjectAnimator.ofInt(scrollView,"scrollX", parent.getChildAt(imageScrollIndex).getLeft());
		}
		scrollAnimator.setDuration(imageScrollIndex == 0 ? 200: 5_000);
		scrollAnimator.start();
		imageScrollIndex++;
	}

	private void scrollStep() {
		scrollImages();
	}

	private void restartScroll() {
		scrollImages();
	}

	@Override
	public void onStart() {
		super.onStart();
		shouldSaveState = true;
	}

	/**
	 * Builds ten random letters a to z: nextFloat lies in [0, 1), so times 26 gives 0 to 25 added
	 * to 'a'; used as the worker thread name.
	 */
	private static String randomString() {
		Random random = new Random();
		final int length = 10;
		StringBuilder stringBuilder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			int c = (int) (random.nextFloat() * 26) + 'a';
			stringBuilder.append((char) c);
		}
		return stringBuilder.toString();
	}

	/**
	 * Switches the app to the hotel named in the POI's QR data, doing nothing offline or when that
	 * hotel id is missing or empty.
	 */
	public void onDownloadHotelButtonPressed(View view) {
		if (!DeviceUtils.isNetworkAvailable()) {
			showToast(getResources().getString(R.string.network_unavailable));
			return;
		}

		if( poi == null || poi.poi.getQrCodeData() == null || poi.poi.getQrCodeData().getHotelId() == null || poi.poi.getQrCodeData().getHotelId().isEmpty()) {
			return;
		}

		String oldHotelId = null;
		if( AppPreferences.getInstance().getHotelId() != null ){
			oldHotelId = AppPreferences.getInstance().getHotelId();
		}

		// Update data
		AppData.getInstance().setContainer(null);

		// App data, timers, the subdestination and the last page are reset before the new hotel id
		// is stored, so no state from the previous destination carries over.
		AppData.getInstance().setDestination(null);
		AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
		AppData.getInstance().setMapOfNodeFilters(null);
		AppData.getInstance().setMapFilter(null);
		AppData.getInstance().setTimeOfLastCheckOfDbTimestamp(0L);
		AppData.getInstance().setTimeOfLastCycle(0L);
		AppData.getInstance().setCurrentSubdestinationId(null);
		AppPreferences.getInstance().setLastPageId(null);

		AppData.getInstance().clearAppDataUpdateHandler();
		AppData.getInstance().stopAppDataUpdate();

		AppPreferences.getInstance().setHotelId(poi.poi.getQrCodeData().getHotelId());

		CacheManager.clearCache();

		// An empty or missing hotel language falls back to "en" and a missing password to a fixed
		// default.
		if( poi.poi.getQrCodeData().getHotelLanguage() != null && !poi.poi.getQrCodeData().getHotelLanguage().toString().isEmpty() ) {
			AppPreferences.getInstance().setHotelLanguage(poi.poi.getQrCodeData().getHotelLanguage().toString());
		} else {
			AppPreferences.getInstance().setHotelLanguage("en");
		}

		if( poi.poi.getQrCodeData().getHotelPassword() != null && !poi.poi.getQrCodeData().getHotelPassword().isEmpty() ) {
			AppPreferences.getInstance().setHotelPassword(poi.poi.getQrCodeData().getHotelPassword());
		} else {
			AppPreferences.getInstance().setHotelPassword("000");
		}
		// Hotel name
		AppPreferences.getInstance().setHotelName(poi.poi.getQrCodeData().getHotelName());

		// Hotel image
		AppPreferences.getInstance().setHotelImage(poi.poi.getQrCodeData().getHotelImage());

		// Hotel city ID.
		AppPreferences.getInstance().setHotelCityId(AppPreferences.getInstance().getDestinationId());


		String viewType = "halfpage";
		// The partner record is fields joined by "@@" with the view type eighth; a record with
		// fewer fields throws, is logged and keeps "halfpage".
		String data = AppPreferences.getInstance().getMap("partnersData").get(AppPreferences.getInstance().getHotelId());
		if( data != null ) {
			try {
				viewType = String.valueOf(data.split("@@")[7]);
			} catch( Exception ex ) {
				viewType = "halfpage";
				AppLog.error("HotelInfoPOIBusinessActivity", "Exception!!!", ex);
			}
		}

		String hotelName = AppPreferences.getInstance().getHotelName();
		String language = AppPreferences.getInstance().getHotelLanguage();
		String password = AppPreferences.getInstance().preferences.getString("hotel_password", "");
		String image = AppPreferences.getInstance().getHotelImage();
		long lastLoginTime = System.currentTimeMillis();
		String cityId = AppPreferences.getInstance().getDestinationId();
		String currentLanguageCode = AppPreferences.getInstance().getCurrentLanguage();
		Map<String, String> partnersData = AppPreferences.getInstance().getMap("partnersData");
		// The record is rewritten in the same eight-field order, with the current time as last
		// login, so index 7 stays the view type.
		partnersData.put(AppPreferences.getInstance().getHotelId(), hotelName + "@@" + language + "@@" + password + "@@" + image + "@@" + lastLoginTime + "@@" + cityId + "@@" + currentLanguageCode + "@@" + viewType );
		AppPreferences.getInstance().storeMap(partnersData, "partnersData");

		if( oldHotelId != null ) {
			// the comparison result is not used
			oldHotelId.equals(AppPreferences.getInstance().getHotelId());
		}

		// A first download partner already stored with a different hotel id makes this hotel the
		// second download partner.
		String effectiveHotelId = AppPreferences.getInstance().getFirstDownloadPartner();
		if( effectiveHotelId != null ) {
			if (!poi.poi.getQrCodeData().getHotelId().equals(effectiveHotelId)) {
				AppPreferences.getInstance().setSecondDownloadPartner(poi.poi.getQrCodeData().getHotelId());
			}
		}

		AppPreferences.getInstance().setObbUriPath("http://content-host.example/static/mtg/output//" + AppPreferences.getInstance().getHotelId() + "/");

		AppData.getInstance().setWasContainerUpdated(false);
		if (AppData.getInstance().getContainer() != null) {
			AppData.getInstance().getContainer().hotelInfo = null;
		}

		// A one-off worker thread runs the chat fetch and container fill off the UI thread;
		// quitSafely in finally ends it after this single task.
		HandlerThread backgroundThread = new HandlerThread(randomString());

		backgroundThread.start();
		Handler updateAppDataHandler = new Handler(backgroundThread.getLooper());

		updateAppDataHandler.post(new Runnable() {
			@Override
			public void run() {
				try {

					// With fewer than two hotels with active chat, messages are fetched whenever a
					// token exists and the network is up; with two or more, only when no allowed
					// hotel's id matches the stored hotel id.
					if (AppPreferences.getInstance().getHotelsWithActiveChatExist() < 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
						!HotelInfoPreferences.getToken().isEmpty() && DeviceUtils.isNetworkAvailable() ) {
						try {
							new ChatSync.FetchMessagesTask().fetchMessages();
						} catch (Exception ex) {
							AppLog.error("HotelInfoPOIBusinessActivity", "Exception!!!", ex);
						}

					} else if (AppPreferences.getInstance().getHotelsWithActiveChatExist() >= 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
							!HotelInfoPreferences.getToken().isEmpty() && DeviceUtils.isNetworkAvailable()
							&& AppPreferences.getInstance().getHotelId() != null ) {
						try {
							List<ChatKey> logedHotels = ChatDB.getInstance().getAllAllowedHotels();
							boolean found = true;
							for (ChatKey chatKey : logedHotels) {
								if( AppPreferences.getInstance().getHotelId().equals(chatKey.id)) {
									found = false;
									break;
								}
							}

							if(found) {
								new ChatSync.FetchMessagesTask().fetchMessages();
							}

						} catch (Exception ex) {
							AppLog.error("HotelInfoPOIBusinessActivity", "Exception!!!", ex);
						}
					}
					// Chat failures are caught inside, so the container fill runs after them
					// either way.
					JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
				} catch (Exception ex) {
					AppLog.error("HotelInfoPOIBusinessActivity", "Exception!!!", ex);
				} finally {
					backgroundThread.quitSafely();
				}
			}
		});

		FirebaseService.contextValuesStatus.set(1);
		FirebaseService.requestPartnerContextValues();

		AppPreferences.getInstance().setLastTimeStartFillAppContainer(System.currentTimeMillis());

		// Cleared so onDestroy leaves the last page reset above.
		shouldSaveState = false;

		Intent intent = new Intent(HotelInfoPOIBusinessActivity.this, HotelInfoHotelAndCityEnterActivity.class);
		// NEW_TASK with CLEAR_TASK drops the whole back stack, so the hotel entry screen becomes
		// the task root and starts loading at once.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		Bundle args = new Bundle();
		args.putBoolean("startGetFullCouchJson", true);
		args.putBoolean("hotelContentAutoStart", true);
		intent.putExtras(args);

		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		HorizontalScrollView iconsHorScrollView = (HorizontalScrollView) findViewById(R.id.iconsHorScrollView);
		userScrolling = true;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (!arrowScrollActive) {
					// animate scroll
					if (v.getTag().equals("ipla")) {
						scrollAnimator = ObjectAnimator.ofInt(iconsHorScrollView, "scrollX", -3000);
						scrollAnimator.setDuration(3000);
						scrollAnimator.start();
					} else if (v.getTag().equals("ipra")) {
						try {
							scrollAnimator = ObjectAnimator.ofInt(iconsHorScrollView, "scrollX", iconsHorScrollView.getChildAt(0).getWidth() + 3000);
						} catch( Exception ex ) {
							// Falls back to a fixed 3000 px target when the content width cannot
							// be read.
							scrollAnimator = ObjectAnimator.ofInt(iconsHorScrollView, "scrollX", 3000);
						}
						scrollAnimator.setDuration(3000);
						scrollAnimator.start();
					}
					arrowScrollActive = true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (scrollAnimator != null) {
					scrollAnimator.cancel();
					scrollAnimator = null;
				}
				v.invalidate();
				arrowScrollActive = false;
				break;
		}
		return true;
	}

	/**
	 * Opens the information screen on the tapped photo, passing its index with the POI id and
	 * name.
	 */
	private void openImageInfo(int imageIndex, View view) {
		Intent intent = new Intent(this, HotelInfoInformationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("poiId", poi.getId());
		bundle.putInt("node_image_index", imageIndex);
		bundle.putString("documentNumber", "images_from_poi");
		bundle.putString("activityTitle", poi.getName());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void showSpinnerOverlay(View v) {
		// Tag and POI id are joined and split again, e.g. id "p7" with tag 3 gives "p7:3", gallery
		// "p7" and index 3; a non-numeric index becomes 0 and fewer than two parts opens nothing.
		String gallery = poi.getId() + ":" + v.getTag(); // :0
		String title = poi.poi.getTitle();

		if (gallery != null && !gallery.isEmpty()) {
			String imageId = "";
			String idOfGallery = gallery;
			int imageIndex = 0;

			try {
				String[] items = gallery.split(":");
				if (items.length < 2) {
					return;
				}
				idOfGallery = items[0];
				imageId = items[1];

				try {
					imageIndex = Integer.parseInt(imageId);
				} catch (NumberFormatException e) {
					imageIndex = 0;
				}
			} catch (Exception ex) {
				return;
			}

			Intent intent = new Intent(HotelInfoPOIBusinessActivity.this, SlideShowActivity.class);
			intent.putExtra("KEY_IMAGEINDEX", imageIndex);
			intent.putExtra("KEY_POI_ID", idOfGallery);
			intent.putExtra("title", title);
			// Starts the slide show with request code 0.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public Drawable getDrawable2() {
		ImageView backgroundImageView = (ImageView) findViewById(R.id.activityBackground);
		if (backgroundImageView != null && isAnimating) {
			backgroundImageView.setAlpha(1.0f);
			final Drawable result = loadCityLogo();
			if (result != null) {
				return result;
			}
			String imageFileName = null;
			if (AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getLogo() != null) {
				String[] logo = AppData.getInstance().getDestination().getLogo();
				if (logo != null && logo.length > 0) {
					imageFileName = logo[0];
				}
			} else {
				imageFileName = AppPreferences.getInstance().getDestinationImage();
			}

			Drawable res;
			// A name equal to the text "null" counts as missing; otherwise "mobile" in the name is
			// replaced by "tablet" before loading.
			if (imageFileName != null && !imageFileName.isEmpty() && !imageFileName.equals("null")) {
				String mobileImageFileName = imageFileName.replace("mobile", "tablet");
				res = AppData.getInstance().getBackgroundImageByName(mobileImageFileName, null, null, true, true, true, false);
			} else {
				res = null;
			}

			if (res != null) {
				return res;
			} else {
				return new ColorDrawable(-1151311776);
			}
		}
		return null;
	}

	@Override
	public void onViewString(View view, String couponId) {

		if (CouponManager.getInstance().hasAction(couponId)) {
			Map<String, Object> params = new HashMap<>();
			params.put("couponId", couponId);

			openActivity(".hotels.HotelInfoCouponActivationActivity", params);
			return;
		}

		AdsEntry ad = AdsManager.getInstance().getAdById(couponId);
		if (ad == null) {
			return;
		}

		if (ad.landing.equals(poiId4) || ad.getTargetIds().contains(poiId4)) {
			// fill offers node
			String offersNodeId = AppData.getInstance().getOffersRootNodeId();
			// The offer opens whenever the offers root id is set, even if its node is not found.
			if (offersNodeId != null && !offersNodeId.isEmpty()) {
				Node node = AppData.getInstance().getNodeById(offersNodeId);
				if (node != null) {
					if (node.getParams() == null) {
						node.setParams(new HashMap<String, Object>());
					}
					node.getParams().put("isOffersNode", true);
					AdsManager.getInstance().buildOffersNode(node);
				}
				onAdClicked(couponId);
			}
		}
	}

	@Override
	public void showOnMap(View view) {
		if (DeviceUtils.isNetworkAvailable() == false) {
			String hotelId = AppPreferences.getInstance().getDestinationIdOrNull();
			Map<String, String> citiesViewMode = AppPreferences.getInstance().getMap("citiesViewMode");
			if (hotelId != null && (citiesViewMode.get(hotelId) == null || !citiesViewMode.get(hotelId).equals("100"))) {
				showToast(getResources().getString(R.string.network_unavailable));
				return;
			}
		}

		prepareAnimation();
		Intent intent = new Intent(HotelInfoPOIBusinessActivity.this, FastMapActivity.class);
		Bundle bundle = new Bundle();
		if( isSearchItem ) {
			bundle.putBoolean("search_item", true);
		}
		bundle.putBoolean("zoomToPoi", true);
		bundle.putInt("key_route_id", 0);
		bundle.putString("poiId", poiId4);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Plays the fade animation on the tapped view and then opens the map; a null view does
	 * nothing.
	 */
	public void showOnMapOrAnimation(View view) {
		if (view == null) {
			return;
		}
		view.startAnimation(fadeAnimation);
		showOnMap(view);
	}

}
