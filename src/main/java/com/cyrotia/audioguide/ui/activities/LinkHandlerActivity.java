/*
 * Base activity that turns navigation targets (deep-link URLs, service keywords, content nodes,
 * POIs and web addresses) into started activities. handleDeepLink parses a link's query into a map
 * and either opens a node or POI of the current destination, or asks for confirmation and hands
 * the link to the start page when the destination differs. goToService turns a keyword into an
 * intent or into a node found by a JSON fragment or a fixed id. When the calling
 * AGActionBarActivity already shows that service, it toggles the service list instead. openNode
 * maps a node's type and link data to an activity class suffix, resolves it by reflection under
 * the activities package, and copies its parameters into extras. State is shared through the
 * AppData and AppPreferences singletons and through the AlertDialogBuilder singleton, whose dialog
 * is saved and rebuilt when the activity is recreated.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AdvFilter;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.IFilter;
import com.cyrotia.audioguide.data.PoiFilter;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.speech.TtsEngine;
import com.cyrotia.audioguide.hardware.progress.SpeechQueue;
import com.cyrotia.audioguide.hardware.progress.TtsPlayer;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.TextEvent;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoContactsActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIHtmlOfflineActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartHealthActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.mtg.model.hotel.ActivityClassName;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.utils.CommonUtils;
import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkHandlerActivity extends AppCompatActivity
{

	/**
	 * Nothing, not even the superclass state, is saved while the application is not initialized.
	 * Otherwise the shared dialog's visibility is stored under dialogState and the dialog is
	 * cancelled, so it does not stay attached to the window being destroyed;
	 * onRestoreInstanceState uses the flag to rebuild it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedState)
	{
		if (AGApplication.isInitialized())
		{
			super.onSaveInstanceState(savedState);
			if (AlertDialogBuilder.InstanceHolder.getInstance().dialog != null)
			{
				savedState.putBoolean("dialogState", AlertDialogBuilder.InstanceHolder.getInstance().dialog.isShowing());
				AlertDialogBuilder.InstanceHolder.getInstance().dialog.cancel();
			}

		}

	}

	/**
	 * Rebuilds the shared dialog only when it was showing at save time and the builder still holds
	 * a dialog reference. It is recreated from the title, message, button labels, listeners and
	 * layout id kept on the builder singleton, bound to this new activity instance.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		if (AGApplication.isInitialized())
		{
			super.onRestoreInstanceState(savedState);
			if (AlertDialogBuilder.InstanceHolder.getInstance().dialog != null)
			{
				boolean state = savedState.getBoolean("dialogState", false);
				if (state)
				{
					AlertDialogBuilder.InstanceHolder.getInstance().createDialogWithLayout(this, AlertDialogBuilder.InstanceHolder.getInstance().title, AlertDialogBuilder.InstanceHolder.getInstance().message,
							AlertDialogBuilder.InstanceHolder.getInstance().buttonLabels, AlertDialogBuilder.InstanceHolder.getInstance().listeners,
							AlertDialogBuilder.InstanceHolder.getInstance().layoutId).show();
				}
			}

		}

	}

	/**
	 * Positive action of the translator dialog in goToService: opens the store details page of the
	 * translator package through an ACTION_VIEW intent with a market URI.
	 */
	private static void openTranslatorMarket(final Activity mContext, final DialogInterface dialog, int which)
	{
		Uri uri = Uri.parse("market://details?id=com.google.android.apps.translate");
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(myAppLinkToMarket);
	}

	private static void ignoreTranslatorClick(DialogInterface dialog, int which) {
		// ignore click and do nothing
	}

	private static void dismissNoOp(DialogInterface dialog) {
		// do nothing on dismiss
	}


	/**
	 * Positive action of the city-change dialog. It sets the main-page splash flag and starts the
	 * start page with the full link as intent data, so that page opens the link after the
	 * destination switch.
	 */
	private void openStartPageForLink(String url, DialogInterface dialog, int which) {
		// do confirmed action and open new destination page
		AppData.getInstance().setSplashForMainPage(true);

		Intent i = new Intent(LinkHandlerActivity.this, HotelInfoStartPageActivity.class);
		i.setData(CommonUtils.parseUri(url));
		startActivity(i);
	}

	private static void ignoreDialogClick(DialogInterface dialog, int which) {
		// ignore click and do nothing
	}

	private boolean handleDeepLink(String url)
	{
		if (url == null){
			return false;
		}
		String[] params_arr = url.split("\\?");
		if (params_arr.length == 1) {
			return false;
		}
		// Each occurrence of dash is turned into a minus sign before splitting, so a coordinate
		// written as dash8.5 is read as -8.5. The key checks below still run on the raw query.
		String parametrs_without_questionmark = params_arr[1].replace("dash", "-");
		Map<String, String> params = CommonUtils.splitToMap(parametrs_without_questionmark, "_");

		// A query that names both node and poi takes this branch, because node is tested first.
		if (params_arr[1].contains("destination") && params_arr[1].contains("node")) {
			if (params != null) {
				String destination = params.get("destination");
				String node = params.get("node");
				String lat = params.get("lat");
				String lng = params.get("lng");
				String zoom = params.get("zoom");
				Node nd = AppData.getInstance().getNodeById(node);
				if (destination.equals(AppPreferences.getInstance().getDestinationId())) {
					// For the current destination, the node value is first tried as a service
					// keyword. Only when goToService does not handle it is the value looked up as
					// a node id.
					if (!goToService(node, this)) {
						if (nd != null) {
							if (lat != null && lng != null) {
								// Map position is stored only when both coordinates are present.
								// The link marker is written here, after goToService, because
								// goToService resets startedFromLink to null at its start.
								AppPreferences.getInstance().setStoredLatitude(Float.parseFloat(lat));
								AppPreferences.getInstance().setStoredLongitude(Float.parseFloat(lng));
								if (zoom != null) {
									AppPreferences.getInstance().setStoredZoom(Integer.parseInt(zoom));
									AppPreferences.getInstance().setString("startedFromLink", parametrs_without_questionmark);
								}
							}
							this.openNode(nd);
							return true;
						}
						return false;
					}
					return true;
				} else {
					// A different destination needs the network. When offline, a toast is shown
					// and the method falls through to return false.
					if (!DeviceUtils.isNetworkAvailable()) {
						AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
					} else {
						City city = AppData.getInstance().getCityInfoById(destination);
						String cityName = "";
						// Unknown cities are retried after loading the cached places file from
						// storage into AppData. If the city is still unknown, the dialog shows an
						// empty city name.
						if (city == null) {
							// нужно попробовать получить данные о всех городах из файла
							File file = new File(DeviceUtils.getStoragePath() + File.separator + "placesCache.json");
							if (file.exists()) {
								try {
									FileInputStream is = new FileInputStream(file);
									AppData.getInstance().setCitiesInfo(ResourceProvider.getInstance().parseJson(is, CitiesContainer.class));
									city = AppData.getInstance().getCityInfoById(destination);

								} catch (Exception ex) {
									AppLog.error("RemoteStartActionBarActivity", "Exception!!!", ex);
								}
							}
						}
						if (city != null) {
							cityName = city.getName();
						}
						Dialog dialog = AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(this, null, getString(R.string.city_will_be_changed, cityName),
								getString(R.string.going_on), getString(R.string.cancel),
								// positive button callback
								(dialogInterface, i) -> {
									openStartPageForLink(url, dialogInterface, i);
								},
								// negative button callback
								(dialogInterface, i) -> {
									ignoreDialogClick(dialogInterface, i);
								},
								// dialog layout id
								R.layout.alert_dialog_3);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						// Returns true as soon as the dialog is shown; the actual switch happens
						// only in the positive callback.
						return true;
					}
				}
			}
		}
		else if (params_arr[1].contains("destination") && params_arr[1].contains("poi")) {
			if (params != null) {
				String destination = params.get("destination");
				String poiId = params.get("poi");
				AGPoi poi = AppData.getInstance().getPoiById(poiId);
				// A POI of the current destination that is already loaded opens directly. Any
				// other case, including an unknown POI id, is handed to the start page with the
				// link as data.
				if (destination.equals(AppPreferences.getInstance().getDestinationId()) && poi != null) {
					this.openPoi(poi);
					return true;
				}
				else {
					Intent i = new Intent(LinkHandlerActivity.this, HotelInfoStartPageActivity.class);
					i.setData(CommonUtils.parseUri(url));
					startActivity(i);
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Reads the static field named activityName on ActivityClassName by reflection and compares
	 * its value with the advertisements grid suffix. A match yields an AdvFilter. Any other value,
	 * and any of the three reflection exceptions caught here, yields a PoiFilter.
	 */
	private static IFilter chooseFilter(String activityName)
	{
		IFilter filtParam = new PoiFilter();
		try
		{
			Field f;
			Object classNm;
			f = ActivityClassName.class.getField(activityName);

			classNm = f.get(null);
			if (classNm.equals(".hotels.HotelInfoAdvertisementsGridActivity"))
				filtParam = new AdvFilter();

		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		return filtParam;
	};

	/**
	 * Returns true when the keyword was acted on, including when only a toast or dialog was shown.
	 * It returns false for a null context, for a keyword that resolves to no node, and when the
	 * outer catch fires. It clears the last opened service and the startedFromLink marker first,
	 * so every call starts from a neutral state.
	 */
	public final boolean goToService(String target, final Activity context) {
		try {
			AppData.getInstance().setLastOpenedService(null);
			AppPreferences.getInstance().setString("startedFromLink", null);
			if (context == null) {
				return false;
			}
			Intent intent = null;
			// The currency converter, travel log and contact tracing keywords share a pattern. If
			// the calling AGActionBarActivity already shows that service, its service list is
			// toggled and no activity starts; otherwise the keyword is recorded as the last opened
			// service and the intent is started at the end.
			if (target.equals("currencyconverter")) {
				if (context instanceof AGActionBarActivity) {
					String currentCityId = ((AGActionBarActivity) context).currentCityId;
					if (currentCityId != null && currentCityId.equals("currencyconverter")) {
						((AGActionBarActivity) context).toggleServiceList();
						return true;
					} else {
						AppData.getInstance().setLastOpenedService("currencyconverter");
					}
				}
				intent = new Intent(context, CurrencyConverterActivity.class);
			} else if (target.equals("translator")) {
				// getPackageInfo throws NameNotFoundException when the translator app is missing,
				// which leads to the dialog offering its store page. An installed app without a
				// launch intent only gets an error toast.
				try {
					context.getPackageManager().getPackageInfo("com.google.android.apps.translate", 0);
					Intent translatorIntent = context.getPackageManager()
							.getLaunchIntentForPackage("com.google.android.apps.translate");
					if (translatorIntent != null) {
						context.startActivity(translatorIntent);
						return true;
					}
					else {
						AGActionBarActivity.showToast(context.getResources().getString(R.string.something_went_wrong));
						return true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					Dialog alert = AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(this, "", getString(R.string.go_to_google_play_translation_app), getString(R.string.dialog_ok), getString(R.string.cancel),
							// positive button callback
							(dialogInterface, i) -> openTranslatorMarket(context, dialogInterface, i),
							// negative button callback
							(dialogInterface, i) -> ignoreTranslatorClick(dialogInterface, i),
							// dialog layout id
							R.layout.alert_dialog);
					alert.setOnDismissListener(dialogInterface -> dismissNoOp(dialogInterface));
					alert.show();
					return true;
				}

			} else if (target.equals("travellog")) {
				if (context instanceof AGActionBarActivity) {
					String currentCityId = ((AGActionBarActivity) context).currentCityId;
					if (currentCityId != null && currentCityId.equals("travellog")) {
						((AGActionBarActivity) context).toggleServiceList();
						return true;
					} else {
						AppData.getInstance().setLastOpenedService("travellog");
					}
				}
				intent = new Intent(context, HotelInfoPOIGridActivity.class);
			}
			else if (target.equals("contacttracing")) {
				if (context instanceof AGActionBarActivity) {
					String currentCityId = ((AGActionBarActivity) context).currentCityId;
					if (currentCityId != null && currentCityId.equals("contacttracing")) {
						((AGActionBarActivity) context).toggleServiceList();
						return true;
					} else {
						AppData.getInstance().setLastOpenedService("contacttracing");
					}
				}
				intent = new Intent(context, HotelInfoStartHealthActivity.class);
			} else {
				//если не в базе, то проверяем есть ли в destination
				String currentDestination = AppPreferences.getInstance().getDestinationIdOrNull();

				if (currentDestination == null || currentDestination.equals("6013cb190c0ab3a3829adfdc")) {
					AGActionBarActivity.showToast(context.getResources().getString(R.string.select_city));
					return true;
				}
				else if (context instanceof HotelInfoStartPageActivity) {
					AGActionBarActivity.showToast(context.getResources().getString(R.string.select_city));
					return true;
				}

				Node node = null;
				String nodeSystemTitle = "";
				// Each keyword maps to a fragment of a node's serialized JSON, either its slug or
				// its POI_GRID link filter, which is looked up among the destination's nodes. atm
				// and nearatm share one fragment, and keywords not listed leave node null.
				switch (target) {
					case "weather":
						nodeSystemTitle = "\"slug\":\"weather";
						node = AppData.getInstance().getDestinationNodeByLikeParameter(nodeSystemTitle);
						break;
					case "emergency":
						nodeSystemTitle = "\"slug\":\"emergency";
						node = AppData.getInstance().getDestinationNodeByLikeParameter(nodeSystemTitle);
						break;
					case "atm":
					case "nearatm":
						nodeSystemTitle = "\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:bank:atm\"";
						node = AppData.getInstance().getDestinationNodeByLikeParameter(nodeSystemTitle);
						break;
					case "nearpharmacies":
						nodeSystemTitle = "\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:medical:pharmacy\"";
						node = AppData.getInstance().getDestinationNodeByLikeParameter(nodeSystemTitle);
						break;
					case "neartoilets":
						nodeSystemTitle = "\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:wc\"";
						node = AppData.getInstance().getDestinationNodeByLikeParameter(nodeSystemTitle);
						break;
					case "neardrinkingwater":
						nodeSystemTitle = "\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:drinking_water\"";
						node = AppData.getInstance().getDestinationNodeByLikeParameter(nodeSystemTitle);
						break;
					case "neargasolinestation":
						nodeSystemTitle = "\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:transport:gasoline_station\"";
						node = AppData.getInstance().getDestinationNodeByLikeParameter(nodeSystemTitle);
						break;
					case "neardefibrillators":
						nodeSystemTitle = "\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:medical:defibrillators\"";
						node = AppData.getInstance().getDestinationNodeByLikeParameter(nodeSystemTitle);
						break;
				}

				// The three user keywords resolve fixed node ids instead of JSON fragments. This
				// block always returns true, even when the node is not found.
				if (target.equals("userplanning") || target.equals("userroutes") || target.equals("usernotes")) {
					switch (target) {
						case "userplanning":
							node = AppData.getInstance().getNodeById("my_points");
							break;
						case "userroutes":
							node = AppData.getInstance().getNodeById("my_city_routes");
							break;
						case "usernotes":
							node = AppData.getInstance().getNodeById("city_services_plans");
							break;
					}
					// For map nodes, a dialog offering to install a speech engine appears when no
					// TTS is available, the engine package is absent and the network is up. The
					// dialog does not block the flow. The speech callback queue is then cleared
					// and the player started or resumed before navigation.
					if (node != null && node.getActivityClassName() != null && node.getActivityClassName().equals(".FastMapActivity")) {

						if (!TtsEngine.getInstance().isAvailable() && !DeviceUtils.getInstance().isPackageInstalled("com.google.android.tts") && DeviceUtils.isNetworkAvailable()) {
							Dialog.OnClickListener googleTtsClickListener =
									(dialog, id) -> {
										final Intent installIntent;
										try {
											installIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.android.tts"));
											startActivityForResult(installIntent, 103);
										}
										catch (final ActivityNotFoundException e) {
											AppLog.error("RemoteStartActionBarActivity", "Failed ti install Google TTS from Google Play", e);
										}

									};
							AlertDialogBuilder.InstanceHolder.getInstance().createDialogFromResources(context,
									R.string.attention, R.string.tts_install_text, R.string.dialog_ok, android.R.string.no,
									googleTtsClickListener, null).show();
						}
						SpeechQueue.getInstance().callbackQueue.clear();
						TtsPlayer.getInstance().playOrResume();
						if (context instanceof AGActionBarActivity) {
							String currentCityId = ((AGActionBarActivity) context).currentCityId;
							if (currentCityId != null && currentCityId.equals(node.getId())) {
								((AGActionBarActivity) context).toggleServiceList();
								return true;
							} else {
								AppData.getInstance().setLastOpenedService(node.getId());
							}
						}
						//если это FastMap и требуется содержимое из мои точки
						if (context instanceof FastMapActivity && target.contains("userplanning")) {
							if (((AGActionBarActivity) context).currentCityId != null && node.getId().equals(((AGActionBarActivity) context).currentCityId)) {
								((AGActionBarActivity) context).toggleServiceList();
								return true;
							}
							((FastMapActivity) context).chooseFilter(node.getName());
							((FastMapActivity) context).pois.addAll(FavoritesHelper.getFavoritePois().values());
							if (FavoritesHelper.getFavoritePoiIds().isEmpty() && FavoritesHelper.getUserFavoritePois().isEmpty()) {
								AGActionBarActivity.showToast(getString(R.string.my_favorites_help));
							}
							((FastMapActivity) context).toggleServiceList();
							((FastMapActivity) context).currentNodeId = node.getId();
							((FastMapActivity) context).closeListPanel();
							((AGActionBarActivity) context).currentCityId = node.getId();
							((FastMapActivity) context).setFavoritesMode2(true);
							return true;
						}
						// Posting TextEvent(false) on the route controller follows the navigation
						// to the map node.
						openNode(node);
						RouteController.getInstance().post(new TextEvent(false));
						return true;
					}
					//если не в базе
					if (node != null) {
						if (context instanceof AGActionBarActivity) {
							String currentCityId = ((AGActionBarActivity) context).currentCityId;
							if (currentCityId != null && currentCityId.equals(node.getId())) {
								((AGActionBarActivity) context).toggleServiceList();
								return true;
							} else {
								AppData.getInstance().setLastOpenedService(node.getId());
							}
						}
						openNode(node);
					}
					return true;
				}
				// Returning false here lets handleDeepLink fall back to opening its value as a
				// node id.
				if (node == null) {
					return false;
				}
				try {
					if (node.getLocation() != null) {
						AppData.getInstance().setCurrentSubdestinationId(node.getId());
					}
					// nearby services on the map screen are shown in place
					if (context instanceof FastMapActivity && (target.contains("near") || target.equals("atm"))) {
						if (((AGActionBarActivity) context).currentCityId != null && node.getId().equals(((AGActionBarActivity) context).currentCityId)) {
							((AGActionBarActivity) context).toggleServiceList();
							return true;
						}
						((FastMapActivity) context).chooseFilter(node.getName());
						List<AGPoi> pois = AppData.getInstance().getPOIs(node.getPoiIds());
						((FastMapActivity) context).pois = pois;
						((FastMapActivity) context).showPois(pois);
						((FastMapActivity) context).toggleServiceList();
						((FastMapActivity) context).currentNodeId = node.getId();
						((FastMapActivity) context).closeListPanel();
						((AGActionBarActivity) context).currentCityId = node.getId();
						return true;
					}
					if (context instanceof AGActionBarActivity) {
						String currentCityId = ((AGActionBarActivity) context).currentCityId;
						if (currentCityId != null && currentCityId.equals(node.getId())) {
							((AGActionBarActivity) context).toggleServiceList();
							return true;
						} else {
							AppData.getInstance().setLastOpenedService(node.getId());
						}
					}
					openNode(node);
					return true;
				} catch (Exception e) {
					AppLog.error("RemoteStartActionBarActivity", "Exception!!!", e);
					AGActionBarActivity.showToast(context.getResources().getString(R.string.something_went_wrong));
					return true;
				}
			}
			// Reached only by the currency converter, travel log and contact tracing branches,
			// which are the only ones that assign intent.
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			AppLog.error("GoToService", "Exception!!!", e);
			AGActionBarActivity.showToast(context.getResources().getString(R.string.something_went_wrong));
			return false;
		}
	}

	/**
	 * Wraps the name and parameters in an ACTIVITY-type node, so openNode's ACTIVITY branch starts
	 * that class with those parameters unchanged.
	 */
	public final void openActivity(String activityName, Map<String, Object> params)
	{
		Node node = new Node();
		node.setType(IHotelNode.NODE_TYPE.ACTIVITY.name());
		node.setActivityClassName(activityName);
		node.setParams(params);
		this.openNode(node);

	}

	/**
	 * Picks the detail screen by view type: business, web (offline HTML) or the default POI
	 * screen. It passes the POI id and, when available, the background node id, then clears the
	 * POI id kept in AppData from a link. A null POI does nothing.
	 */
	public final void openPoi(AGPoi poi)
	{
		if (poi != null)
		{
			Class poiClass;
			Bundle extras = new Bundle();
			Intent intent;
			// The id stored by a link is cleared after the start, so it is used once.
			PoiViewType viewType = poi.poi.getViewType();
			if (viewType != null && viewType.equals(PoiViewType.business))
			{
				poiClass = HotelInfoPOIBusinessActivity.class;
				intent = new Intent(this, poiClass);
			}
			else if (viewType != null && viewType.equals(PoiViewType.web))
			{
				poiClass = HotelInfoPOIHtmlOfflineActivity.class;
				intent = new Intent(this, poiClass);
			}
			else
			{
				poiClass = HotelInfoPOIActivity.class;
				intent = new Intent(this, poiClass);
			}
			extras.putString("poiId", poi.getId());
			if (this instanceof AGActionBarActivity) {
				extras.putString("backgroundNodeId", ((AGActionBarActivity) this).backgroundNodeId);
			}
			intent.putExtras(extras);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.move_in, R.anim.move_out);
			AppData.getInstance().setPoiIdFromLink(null);

		}

	}

	/**
	 * Returns false only for a null node or for link cases that cannot be opened; every path that
	 * reaches the end starts an activity. The suffix in iname is chosen by node type and link
	 * data, then resolved to a class, while params collects the values that become intent extras.
	 */
	public final boolean openNode(Node node)
	{

		Map<String, Object> params = new HashMap<>();
		if (node == null)
			return false;
		// Class names here are suffixes of com.cyrotia.audioguide.ui.activities. This is the
		// default target for any node type not handled below.
		String iname = ".hotels.HotelInfoServicesActivity";
		if (IHotelNode.NODE_TYPE.REQUEST.name().equals(node.getType()))
		{
			iname = ".hotels.HotelInfoRequestActivity";
		}
		else if (IHotelNode.NODE_TYPE.INFO.name().equals(node.getType()) || IHotelNode.NODE_TYPE.LOCATION.name().equals(node.getType()))
		{
			// A node named exactly Contact bypasses the suffix lookup and opens the contacts
			// screen.
			if (node.getName().equals("Contact")) {
				Intent intent = new Intent(this, HotelInfoContactsActivity.class);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.move_in, R.anim.move_out);
				return true;
			}

			iname = ".hotels.HotelInfoInformationActivity";
			// An INFO node built from attachments that has at least one attachment is reopened
			// through openActivity, which calls openNode again with an ACTIVITY node. The
			// information screen then shows document 0 with the node's name as its title.
			if (IHotelNode.NODE_TYPE.INFO.name().equals(node.getType()) && node.isFromAttachment())
			{
				if (node.getAttachments() != null && node.getAttachments().size() > 0)
				{
					params.put("nodeId", node.getId());
					params.put("documentNumber", "0");
					params.put("activityTitle", node.getName());
					this.openActivity(".hotels.HotelInfoInformationActivity", params);
					return true;
				}
			}

		}
		else if (IHotelNode.NODE_TYPE.LINK.name().equals(node.getType()))
		{

			if (node.getLink() != null && node.getLink().getActivity() != null)
			{
				if (node.getLink().getActivity().equals("HREF"))
				{
					// When the network is down, a weather link is shown in the app's weather
					// screen with the href as its url, instead of going to the browser.
					if (node.getLink().getParams().get("weather") != null && !DeviceUtils.isNetworkAvailable())
					{
						iname = ".hotels.HotelInfoWeatherActivity";
						params.put("url", node.getLink().getParams().get("href").toString());
					}
					else
					{
						if (node.getLink().getParams() != null && node.getLink().getParams().get("currencyconverter") != null)
						{
							// The currencyconverter value is unboxed as a boolean, so it must be a
							// Boolean; only true opens the converter with the node id.
							if ((boolean) node.getLink().getParams().get("currencyconverter"))
							{
								Intent intent = new Intent(this, CurrencyConverterActivity.class);
								Bundle extras = new Bundle();
								extras.putString("nodeId", node.getId());
								intent.putExtras(extras);
								startActivity(intent);
								return true;
							}
						}
						if (node.getLink().getParams() != null)
						{
							Object href = node.getLink().getParams().get("href");
							Object mgcHerf = node.getLink().getParams().get("mgc_href");
							String url;
							String mgcUrl;
							if (href != null) {
								url = href.toString();
							} else {
								url = null;
							}
							if (mgcHerf != null) {
								mgcUrl = mgcHerf.toString();
							} else {
								mgcUrl = null;
							}
							// mgc_href takes precedence over href and is routed through
							// handleDeepLink as an in-app link. A plain href needs the network and
							// otherwise yields a toast and false.
							if (mgcUrl != null) {
								return handleDeepLink(mgcUrl);
							}else if (url == null) {
								return false;
							}else if (DeviceUtils.isNetworkAvailable()) {
								openUrl(url);
								return true;
							}
							else {
								AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
								return false;
							}
						}
						return false;
					}
				}
				else
				{
					// For any other link activity, the filter chosen by chooseFilter receives the
					// activity, filters and params. It returns the class suffix to start and the
					// extras map, and the node name is added as the title.
					IFilter param = chooseFilter(node.getLink().getActivity());
					Map<String, Object> argm = new HashMap<>();
					argm.put("activity", node.getLink().getActivity());
					argm.put("filters", node.getLink().getFilters());
					argm.put("params", node.getLink().getParams());

					param.apply(argm);
					iname = param.getActivityToStart();
					params = param.getParams();
					params.put("activityTitle", node.getName());

					// Prevents stacking a second map: when this activity's class name already
					// contains .FastMapActivity (for example
					// com.cyrotia.audioguide.ui.activities.FastMapActivity) and the display mode
					// is MAP, the static grid opens with mapGrid set.
					if (iname.equals(".FastMapActivity") && this.getClass().getName().contains(iname))
					{
						if (params.get("poiGridDisplay") != null && params.get("poiGridDisplay").equals("MAP"))
						{
							iname = ".hotels.HotelInfoPOIStaticGridActivity";
							params.put("mapGrid", true);
						}
					}

					// A grid target whose display mode is MAPONLY is swapped to the map. This runs
					// before the offline check below, so such links are also checked there.
					if (iname.equals(".hotels.HotelInfoPOIStaticGridActivity") || iname.equals(".hotels.HotelInfoPOIGridActivity"))
					{
						if (params.get("poiGridDisplay") != null && params.get("poiGridDisplay").equals("MAPONLY"))
						{
							iname = ".FastMapActivity";
						}
					}
					// When offline, POI_GRID maps fall back to the static grid unless the
					// citiesViewMode entry for the current destination equals "100". Without a
					// current destination, the map is kept.
					if (node.getLink().getActivity().equals("POI_GRID") && iname.equals(".FastMapActivity"))
					{
						if (params.get("poiGridDisplay") != null && (params.get("poiGridDisplay").equals("MAP") || params.get("poiGridDisplay").equals("MAPONLY")))
						{
							if (!DeviceUtils.isNetworkAvailable())
							{
								String destId = AppPreferences.getInstance().getDestinationIdOrNull();
								if (destId != null)
								{
									Map<String, String> connectedCities = AppPreferences.getInstance().getMap("citiesViewMode");
									if (connectedCities.get(destId) == null || (!connectedCities.get(destId).equals("100")))
									{
										iname = ".hotels.HotelInfoPOIStaticGridActivity";
									}
								}
							}

						}
					}
				}
			}
			else
			{
				// A link node without an activity uses its href map. An href entry is opened as a
				// URL when online, or produces a centred long toast and false. Otherwise the whole
				// map is applied to a PoiFilter to choose the screen and extras.
				Map href = node.getHref();
				if (href != null)
				{
					if (href.get("href") != null)
					{
						if (DeviceUtils.isNetworkAvailable())
						{
							openUrl(href.get("href").toString());
							return true;
						}
						else
						{
							Toast toast = Toast.makeText(this.getBaseContext(), R.string.network_unavailable, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return false;
						}
					}
					else
					{
						IFilter param = new PoiFilter();
						param.apply(href);
						iname = param.getActivityToStart();
						params = param.getParams();
					}
				}
			}
		}
		else if (IHotelNode.NODE_TYPE.ACTIVITY.name().equals(node.getType()))
		{
			// ACTIVITY nodes supply their class suffix and parameters directly. A map flagged with
			// my_points_key true follows the same offline static-grid fallback as POI_GRID maps.
			iname = node.getActivityClassName();
			params = node.getParams();
			if (iname.equals(".FastMapActivity") && params.get("my_points_key") != null && params.get("my_points_key").equals(true))
			{
				if (!DeviceUtils.isNetworkAvailable())
				{
					String destId = AppPreferences.getInstance().getDestinationIdOrNull();
					if (destId != null)
					{
						Map<String, String> connectedCities = AppPreferences.getInstance().getMap("citiesViewMode");
						if (connectedCities.get(destId) == null || (!connectedCities.get(destId).equals("100")))
						{
							iname = ".hotels.HotelInfoPOIStaticGridActivity";
						}
					}
				}

			}
		}
		else if (IHotelNode.NODE_TYPE.NEWS.name().equals(node.getType()))
		{
			// NEWS nodes keep the default services screen and only add the News flag.
			params.put("News", true);
		}
		else if (IHotelNode.NODE_TYPE.FEEDBACK.name().equals(node.getType()))
		{
			iname = ".hotels.HotelInfoQuestionnaireActivity";
		}

		if (node instanceof NodeDocWrapper)
		{
			// Nodes loaded from documents carry a clustering flag, which is passed to the map as
			// map_clustering_key.
			Boolean mapClustering = ((NodeDocWrapper) node).getMapClustering();
			if (mapClustering)
			{
				params.put("map_clustering_key", true);
			}
		}

		Class val = com.cyrotia.audioguide.ui.activities.AboutActivity.class;
		try
		{
			// The suffix is appended to the package name, so ".hotels.HotelInfoRequestActivity"
			// becomes com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRequestActivity. An
			// unknown name leaves the AboutActivity fallback set above.
			val = Class.forName("com.cyrotia.audioguide.ui.activities" + iname);
		}
		catch (ClassNotFoundException e)
		{
			new StringBuilder().append("Class: com.cyrotia.audioguide.ui.activities").append(iname).append(" not found");
		}

		Intent intent = new Intent(this, val);
		Bundle extras = new Bundle();
		extras.putString("nodeId", node.getId());
		// The show_on_map node is started with a null nodeId extra.
		if (node.getId() != null && node.getId().equals("show_on_map"))
		{
			extras.putString("nodeId", (null));
		}
		if (node.getLview() != null)
		{
			params.put("listViewType", node.getLview());
		}
		// Node parameters are merged last, so they override same-named values produced by a
		// filter. For example, a node activityTitle of Y replaces a filter's X.
		if (node.getParams() != null)
		{
			params.putAll(node.getParams());
		}

		if (params != null)
		{
			// Only Boolean, Integer, String and ArrayList values become extras; values of any
			// other type are left out. ArrayList values are stored as string lists.
			for (String key : params.keySet())
			{
				Object value = params.get(key);
				if (value instanceof Boolean)
				{
					extras.putBoolean(key, (Boolean) value);
				}
				else if (value instanceof Integer)
				{
					extras.putInt(key, (Integer) value);
				}
				else if (value instanceof String)
				{
					extras.putString(key, (String) value);
				}
				else if (value instanceof ArrayList)
				{
					extras.putStringArrayList(key, (ArrayList<String>) value);
				}
			}
		}
		IHotelNode.NODE_TYPE.FEEDBACK.name().equals(node.getType());
		// The journal node also receives the current destination id and a flag restricting it to
		// that single city.
		if (node.getId() != null && node.getId().equals("city_services_jourlal")){
			String destinationId = AppPreferences.getInstance().getDestinationId();
			extras.putString("destinationId", destinationId);
			extras.putBoolean("showSingleCity", true);
		}
		intent.putExtras(extras);
		startActivity(intent);
		this.overridePendingTransition(R.anim.move_in, R.anim.move_out);
		return true;
	}

	public final void openUrl(String url)
	{
		if (!url.startsWith("https://") && !url.startsWith("http://"))
		{
			url = "http://" + url;
		}

		Intent browserIntenet;
		if (AppData.useEmbededBrowser(url))
		{
			browserIntenet = new Intent(this, WebActivity.class);
			browserIntenet.putExtra("key_url", url);
		}
		else
		{
			Uri uri = CommonUtils.parseUri(url);
			browserIntenet = new Intent(Intent.ACTION_VIEW, uri);
		}
		startActivity(browserIntenet);
		overridePendingTransition(R.anim.move_in, R.anim.move_out);

	}

	/**
	 * Looks up the POI by id and does nothing when it is unknown. Unlike openPoi, it has no web
	 * view type branch and it adds the POI name as the title. It reads backgroundNodeId through an
	 * unconditional cast, so this activity must be an AGActionBarActivity.
	 */
	public final void openPoiById(String poiId)
	{
		AGPoi poi = AppData.getInstance().getPoiById(poiId);
		if (poi != null)
		{
			Class poiClass;
			Bundle extras = new Bundle();
			Intent intent;
			PoiViewType viewType = poi.poi.getViewType();
			if (viewType != null && viewType.equals(PoiViewType.business))
			{
				poiClass = HotelInfoPOIBusinessActivity.class;
				intent = new Intent(this, poiClass);
			}
			else
			{
				poiClass = HotelInfoPOIActivity.class;
				intent = new Intent(this, poiClass);
			}
			extras.putString("poiId", poiId);
			extras.putString("activityTitle", poi.getName());
			extras.putString("backgroundNodeId", ((AGActionBarActivity)this).backgroundNodeId);

			intent.putExtras(extras);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.move_in, R.anim.move_out);

		}

	}

}
