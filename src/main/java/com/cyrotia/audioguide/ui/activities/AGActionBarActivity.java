package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.data.permission.PermissionWrapper;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.PhotoSaveJobService;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoCommentRecordActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroFromMenuActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoLoginActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoNotificationsHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoProfileActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoQRScanPreliminaryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSearchTypeSelectActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoTakePhotoActivity;
import com.cyrotia.audioguide.ui.components.hotels.ItemPopupMenu;
import com.cyrotia.audioguide.ui.components.tasks.EventBusHolder;
import com.cyrotia.audioguide.ui.components.tasks.ResultEvent;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.audioguide.ui.icons.PoiIcons;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.DownloadPartnerInfo;

import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * Base of the app's screens: the action bar with its title and services button, the services
 * side list, screen metrics shared by the grids, timed dialogs, permissions and the hotel music.
 */
public class AGActionBarActivity extends ViewRecyclingActivity {

	/** Columns, scale and base height of the item grids for the current screen. */
	public static class ScreenLayoutState {
		public int count;
		public float scale;
		public int baseHeight;
		public int columns;
		public float cellSize;
		public int spanCount;
	}

	public static class Config extends ScreenLayoutState {
	}

	public static Animation clickAnimation;
	public static int margin;
	/** 0 phone, 1 small tablet, 2 tablet. */
	public static int screenSizeClass;
	/** 0 small, 1 normal, 2 large text. */
	public static int textSizeMode;
	public static int defaultPadding;
	public static float maxPercent = 0.9f;
	public static DisplayMetrics displayMetrics;
	public static boolean capturePending;

	public CommonServicesListFragment actionBarHelper;
	public ItemPopupMenu headerView;
	public TextView titleView;
	public View beaconLayout;
	public View buttonsMenuLayout;
	public Activity hostActivity;
	public Animation fadeAnimation;
	public Animation shareAnimation;

	public String currentNodeId;
	public String currentCityId;
	public String backgroundNodeId;
	public long lastCheckTime;
	public int gutterPx;
	public int bigSize;
	public int smallSize;

	/** True while the screen offers the services list. */
	public boolean isSoundOn = true;
	public boolean defaultSetupOnCreate = true;
	public boolean isScrollable = true;
	public boolean beaconVisible;
	public boolean homeVisible = true;
	/** True while the screen offers the action bar's menu items. */
	public boolean buttonsMenuVisible = true;
	public boolean chatEnabled = true;
	public boolean chatVisible = true;
	/** True while the screen offers the QR scan and the notifications history. */
	public boolean bottomBarVisible = true;
	public boolean hasTermsItem = true;
	public boolean hasLoginItem = true;
	public boolean hasSearchItem = true;
	public boolean hasFilterItem;
	public boolean hasJournalItem = true;
	public boolean hasJournalAboutItem;
	public boolean hasAudioItem;
	public boolean isNotificationsOn;
	public boolean isFirstStart;
	public boolean isLocked;
	public boolean isSearchItem;
	public boolean isAnimating;
	/** True while the screen shows the music button. */
	public boolean isDebugShown;
	public boolean dialogShown;
	public boolean backgroundApplied;
	public boolean clickGuard;
	public boolean cityNodeSelected;
	public boolean customToolbar;
	public boolean fixedLayout;
	public boolean placesVisible = true;

	private PermissionWrapper permissionWrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this;
		displayMetrics = getResources().getDisplayMetrics();
		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		screenSizeClass = screenLayout >= Configuration.SCREENLAYOUT_SIZE_XLARGE ? 2
				: screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
		textSizeMode = screenSizeClass;
		margin = dpToPx(screenSizeClass == 0 ? 8 : 16);
		defaultPadding = dpToPx(8);
		gutterPx = dpToPx(4);
		bigSize = dpToPx(48);
		smallSize = dpToPx(24);
		if (clickAnimation == null) {
			clickAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			clickAnimation.setDuration(100);
		}
		fadeAnimation = new AlphaAnimation(1f, 0f);
		fadeAnimation.setDuration(300);
		shareAnimation = new AlphaAnimation(0.3f, 1f);
		shareAnimation.setDuration(300);
		if (getIntent() != null && getIntent().getExtras() != null) {
			backgroundNodeId = getIntent().getExtras().getString("backgroundNodeId");
		}
		if (defaultSetupOnCreate) {
			applyActivityBackground();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBusHolder.getInstance().register(this);
		if (beaconVisible) {
			runOnUiThread(new ShowBeaconLayoutRunnable(this));
		}
	}

	@Override
	public void onPause() {
		EventBusHolder.getInstance().unregister(this);
		super.onPause();
	}

	/** Result of a background task posted on the event bus. */
	public void onAsyncTaskResult(ResultEvent result) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isSoundOn && actionBarHelper != null) {
			menu.add(Menu.NONE, R.id.action_services, Menu.NONE, R.string.services)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		if (buttonsMenuVisible) {
			if (hasLoginItem) {
				menu.add(Menu.NONE, R.id.action_login, Menu.NONE,
						HotelInfoPreferences.getLogin().isEmpty() ? R.string.menu_login : R.string.my_profile);
			}
			if (hasSearchItem) {
				menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.menu_search);
			}
			if (hasFilterItem) {
				menu.add(Menu.NONE, R.id.action_filter, Menu.NONE, R.string.menu_filter);
			}
			if (hasJournalItem) {
				menu.add(Menu.NONE, R.id.action_journal, Menu.NONE, R.string.city_services_jourlal);
			}
			if (hasJournalAboutItem) {
				menu.add(Menu.NONE, R.id.action_journal_about, Menu.NONE, R.string.menu_journal_about);
			}
			if (chatEnabled) {
				menu.add(Menu.NONE, R.id.action_chat, Menu.NONE, R.string.menu_chat);
			}
			if (placesVisible && AppData.getInstance().getNodeById("my_points") != null) {
				menu.add(Menu.NONE, R.id.action_places, Menu.NONE, R.string.my_points);
			}
			if (!destinationLanguages().isEmpty()) {
				menu.add(Menu.NONE, R.id.action_language, Menu.NONE, R.string.menu_language);
			}
			if (bottomBarVisible) {
				menu.add(Menu.NONE, R.id.action_qr_scan, Menu.NONE, R.string.scan_qr_code_2);
				menu.add(Menu.NONE, R.id.action_notifications, Menu.NONE, R.string.notifications_history);
			}
			menu.add(Menu.NONE, R.id.action_how_it_works, Menu.NONE, R.string.how_it_works_3);
			menu.add(Menu.NONE, R.id.action_settings, Menu.NONE, R.string.menu_action_settings);
			if (hasTermsItem) {
				menu.add(Menu.NONE, R.id.action_terms, Menu.NONE, R.string.terms);
			}
		}
		if (isDebugShown) {
			menu.add(Menu.NONE, R.id.action_music, Menu.NONE, R.string.music)
					.setIcon(PoiPlayer.INSTANCE.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_services) {
			toggleServiceList();
			return true;
		}
		if (item.getItemId() == R.id.action_terms) {
			onTermsPressed(null);
			return true;
		}
		if (item.getItemId() == R.id.action_login) {
			AppData.getInstance().setRegisterMode(false);
			startActivity(new Intent(this, HotelInfoPreferences.getLogin().isEmpty()
					? HotelInfoLoginActivity.class : HotelInfoProfileActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.action_search) {
			startActivity(new Intent(this, HotelInfoSearchTypeSelectActivity.class).putExtra("nodeId", currentNodeId));
			return true;
		}
		if (item.getItemId() == R.id.action_filter) {
			if (buttonsMenuLayout == null) {
				buttonsMenuLayout = titleView != null ? titleView : getWindow().getDecorView();
			}
			((DismissibleScreen) this).dismiss();
			return true;
		}
		if (item.getItemId() == R.id.action_journal || item.getItemId() == R.id.action_journal_about) {
			startActivity(new Intent(this, HotelInfoPOIGridActivity.class)
					.putExtra("jurnal_info", item.getItemId() == R.id.action_journal_about)
					.putExtra("destinationId", AppPreferences.getInstance().getDestinationIdOrNull()));
			return true;
		}
		if (item.getItemId() == R.id.action_chat) {
			startActivity(new Intent(this, ChatStartActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.action_places) {
			openNode(AppData.getInstance().getNodeById("my_points"));
			return true;
		}
		if (item.getItemId() == R.id.action_language) {
			chooseLanguage();
			return true;
		}
		if (item.getItemId() == R.id.action_qr_scan) {
			startActivity(new Intent(this, HotelInfoQRScanPreliminaryActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.action_notifications) {
			startActivity(new Intent(this, HotelInfoNotificationsHistoryActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.action_how_it_works) {
			startActivity(new Intent(this, HotelInfoIntroFromMenuActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.action_music) {
			toggleMusic();
			AppData.getInstance().setStoppedByFinger(!PoiPlayer.INSTANCE.isPlaying());
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The languages of the loaded destination's content. */
	List<String> destinationLanguages() {
		AppDataContainer container = AppData.getInstance().getContainer();
		if (container == null || container.destinationInfoDoc == null || container.destinationInfoDoc.languages == null) {
			return new ArrayList<>();
		}
		return container.destinationInfoDoc.languages;
	}

	/** Lists the destination's languages; the chosen one reloads the destination in it. */
	public void chooseLanguage() {
		final List<String> languages = destinationLanguages();
		String[] names = new String[languages.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = new Locale(languages.get(i)).getDisplayLanguage();
		}
		new AlertDialog.Builder(this).setTitle(R.string.menu_language)
				.setItems(names, (dialog, which) -> new LanguageSelectListener(this, languages.get(which)).onClick(dialog, which))
				.show();
	}

	/** Opens the terms of use. */
	public void onTermsPressed(View view) {
		startActivity(new Intent(this, BrowserActivity.class));
	}

	public static void showToast(String text) {
		Toast toast = Toast.makeText(AGApplication.getAppContext(), text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showMessage(String text) {
		showToast(text);
	}

	public static void postAnyLog(Map<String, String> values) {
		AppLog.error("AnyLog", String.valueOf(values));
	}

	public static void postAnyLog(String text) {
		AppLog.error("AnyLog", text);
	}

	/**
	 * Adds the partners of the holder's download history that the stored "partnersData" map lacks,
	 * as name@@language@@password@@image@@loadTime@@cityId@@currentLanguage@@viewType, stores the map
	 * and returns it.
	 */
	public static Map<String, String> syncPartners(QRResponseDataHolder holder) {
		Map<String, String> partners = AppPreferences.getInstance().getMap("partnersData");
		if (holder != null && holder.getDownloadPartnerHistory() != null) {
			for (DownloadPartnerInfo p : holder.getDownloadPartnerHistory()) {
				if (p.getHotelId() == null || partners.get(p.getHotelId()) != null) continue;
				String lang = p.getHotelLanguage() == null ? "" : p.getHotelLanguage().name();
				partners.put(p.getHotelId(), p.getHotelName() + "@@" + lang + "@@0123456789@@" + p.getHotelImage()
						+ "@@" + p.getHotelLoadDate() + "@@" + p.getHotelDestinationId() + "@@"
						+ AppPreferences.getInstance().getCurrentLanguage() + "@@" + p.getHotelStartpageViewType());
			}
			AppPreferences.getInstance().storeMap(partners, "partnersData");
		}
		return partners;
	}

	int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/** Sets the action bar title; a null title takes the "activityTitle" extra. */
	public void chooseFilter(String title) {
		if (title == null && getIntent() != null && getIntent().getExtras() != null) {
			title = getIntent().getExtras().getString("activityTitle");
		}
		ActionBar actionBar = getSupportActionBar();
		if (titleView == null) {
			titleView = new TextView(this);
			titleView.setTextColor(Color.WHITE);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setSingleLine(true);
		}
		titleView.setText(title == null ? "" : title);
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(homeVisible);
			if (titleView.getParent() == null) {
				actionBar.setCustomView(titleView);
			}
		}
	}

	/** Rebuilds the action bar menu after its flags changed. */
	public void setupToolbar() {
		invalidateOptionsMenu();
	}

	public void updateTitleLayout() {
		if (titleView != null) titleView.requestLayout();
	}

	/** Shows the services list when hidden and hides it when shown. */
	public void toggleServiceList() {
		if (actionBarHelper == null || actionBarHelper.getView() == null) return;
		if (actionBarHelper.getView().getVisibility() == View.VISIBLE) {
			closeServicesList();
		} else {
			View container = findViewById(R.id.serviceListContainer);
			if (container != null) container.setVisibility(View.VISIBLE);
			actionBarHelper.getView().setVisibility(View.VISIBLE);
		}
	}

	/** Hides the services list. */
	public void closeServicesList() {
		if (actionBarHelper != null && actionBarHelper.getView() != null) {
			actionBarHelper.getView().setVisibility(View.GONE);
		}
	}

	public void goToHotelServices(View view) {
		goHome(view);
	}

	/** Back to the start page, closing the screens above it. */
	public void goHome(View view) {
		Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
		intent.putExtra("isFromMenu", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}

	public void goHome() {
		goHome(null);
	}

	/** Shows the message in a dialog that closes itself after the given milliseconds. */
	public void showTimedDialog(long millis, String message) {
		Dialog dialog = null;
		if (message != null && !message.isEmpty()) {
			dialog = AlertDialogBuilder.getInstance().createSingleButtonDialog(this, null, message, null, null);
			dialog.show();
		}
		new Timer().schedule(new TimedDialogDismissTask(this, dialog), millis);
	}

	/** Shows a dialog with the message and no buttons; the caller dismisses it. */
	public Dialog showWaitDialog(String message) {
		Dialog dialog = AlertDialogBuilder.getInstance().createSingleButtonDialog(this, null, message, null, null);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/** Asks for the permissions; the answer comes to the listener. */
	public void requestPermissionsWithListener(String[] permissions, PermissionRequestListener listener) {
		permissionWrapper = new PermissionWrapper(this, permissions);
		permissionWrapper.request(listener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionWrapper != null) {
			permissionWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Opens the journal's camera on a new file in the camera folder. The media store takes the
	 * picture in, and PhotoSaveJobService hands it to PictureTakenReceiver, which saves it as a
	 * comment while the capture is pending.
	 */
	public void takePhoto(View view) {
		capturePending = true;
		PhotoSaveJobService.schedule(this);
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		folder.mkdirs();
		startActivity(new Intent(this, HotelInfoTakePhotoActivity.class)
				.putExtra("output", Uri.fromFile(new File(folder, new Date().getTime() + ".jpg"))));
	}

	/** Opens the device's video camera; VideoTakenReceiver saves the new video while the capture is pending. */
	public void takeVideo(View view) {
		capturePending = true;
		PhotoSaveJobService.schedule(this);
		startActivity(new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA));
	}

	static final int RECORD_COMMENT = 7301;

	/** Records a voice note, saved as a comment when the recording screen reports it. */
	public void recordComment(View view) {
		startActivityForResult(new Intent(this, HotelInfoCommentRecordActivity.class), RECORD_COMMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECORD_COMMENT && resultCode == RESULT_OK) {
			if (CommentHelper.saveMarker(DeviceUtils.getInstance().getLocation(), new File(data.getStringExtra("filename")),
					Comment.CommentMimeType.AUDIO, null) == null) {
				showToast(getString(R.string.save_comment_failed));
			}
		}
	}

	public void checkBeaconItems() {
		beaconVisible = true;
		runOnUiThread(new ShowBeaconLayoutRunnable(this));
	}

	/** Columns and scale of item grids: 2, 3 or 4 columns by screen class, more in landscape. */
	public Config calculateItemLayout() {
		Config config = new Config();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		boolean landscape = metrics.widthPixels > metrics.heightPixels;
		config.count = 2 + screenSizeClass + (landscape ? 1 : 0);
		config.columns = config.count;
		config.baseHeight = (metrics.widthPixels - margin * (config.count + 1)) / config.count;
		config.scale = config.baseHeight;
		config.cellSize = config.baseHeight;
		config.spanCount = config.count;
		return config;
	}

	public ScreenLayoutState calculateGridLayout() {
		return calculateItemLayout();
	}

	/** The logo of the current destination, or null. */
	public Drawable loadCityLogo() {
		City city = AppData.getInstance().getCityInfoById(AppPreferences.getInstance().getDestinationId());
		if (city == null || city.getLogo() == null) return null;
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(city.getLogo());
	}

	/** Paints the node's gallery background colour behind the screen. */
	public void applyBackgroundParams(Node node) {
		if (node != null && node.getGalleryBGColor() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(node.getGalleryBGColor())));
			backgroundApplied = true;
		}
	}

	public void applyActivityBackground() {
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.activity_background)));
	}

	/** One icon view per POI, sized by the layout parameters. */
	public List<ImageView> createImageViews(AGPoi poi, LinearLayout.LayoutParams layoutParams) {
		List<ImageView> views = new ArrayList<>();
		ImageView icon = new ImageView(this);
		icon.setLayoutParams(layoutParams);
		icon.setImageDrawable(PoiIcons.getPoiIcon(this, poi, false, true));
		views.add(icon);
		return views;
	}

	/** Plays the destination's music, the audio of its "poi" entry. */
	public void startMusic() {
		AGPoi music = AppData.getInstance().getPoiById("poi");
		if (music == null) return;
		PoiPlayer.INSTANCE.playTask(music);
		AppData.getInstance().setBackroundMusicPlaying(true);
		updatePlayIcon();
	}

	/** Shows the music button as play or pause. */
	public void updatePlayIcon() {
		invalidateOptionsMenu();
	}

	/** Pauses the music when it plays, else plays it. */
	public void toggleMusic() {
		if (PoiPlayer.INSTANCE.currentPoi == null) {
			startMusic();
			return;
		}
		PoiPlayer.INSTANCE.togglePauseOrPlayCurrentPoi();
		AppData.getInstance().setBackroundMusicPlaying(PoiPlayer.INSTANCE.isPlaying());
		updatePlayIcon();
	}

	public boolean hasBgHorizontal(Node node) {
		return node != null && node.getBgHorizontal() != null && node.getBgHorizontal().length > 0;
	}

	public boolean hasBgVertical(Node node) {
		return node != null && node.getBgVertical() != null && node.getBgVertical().length > 0;
	}

	/** Opens the map on the partner's location, or on the given POI. */
	public void showPartnerOnMap(String poiId) {
		Map<String, Object> params = new HashMap<>();
		params.put("poiId", poiId == null ? "hotel_location" : poiId);
		params.put("zoomToPoi", true);
		openActivity(".FastMapActivity", params);
	}

	/** Gallery colours for nodes that set none. */
	public String getGalleryBackgroundColor() {
		return colorString(R.color.activity_background);
	}

	public String getGalleryFontColor() {
		return colorString(R.color.gallery_font);
	}

	public String getGalleryGradientColor() {
		return colorString(R.color.gallery_gradient);
	}

	private String colorString(int colorId) {
		return String.format("#%08X", getResources().getColor(colorId));
	}

	/** Sets up the fade played on a pressed view before the map opens. */
	public void prepareAnimation() {
		fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_disappear);
	}

	public boolean isMapDisabled() {
		return true;
	}

	public void resetRoute() {
	}
}
