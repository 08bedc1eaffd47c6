/*
 * Shows cities fetched from the server, lets the user pick one, search its partners by name and
 * confirm loading a partner. onCreate either resolves a partner pair passed in the intent or
 * starts the cities request. Each background result comes back to onPostExecute with a tag:
 * "placesRequest" builds the city list, "G_P" shows search hits, "R_A" stores a token and
 * validates the pending partner, and "scan" decides whether to switch destination. The flag
 * showingPartners switches the screen between the city list and the search form, and onBackPressed
 * switches it back. The fields cityId and partnerId carry the current choice from selection
 * through search to the token follow-up.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.cache.CacheManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.PartnerDataHolder;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.adapters.hotels.CityLoadPartnerAdapter;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import crash.log.AppLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lets the user pick a city and search for a partner in it to load.
 */
public class HotelInfoStartPageLoadPartnerActivity extends HotelInfoParentForLoadPartnerActivity implements ViewStringCallbacks {

	/**
	 * Partner tapped in the results grid; cleared on city selection and on back, and reused by the
	 * "R_A" branch when the token response carries no auxiliary data.
	 */
	private String partnerId;
	/**
	 * City picked in onViewString; sent as destinationId in the partner search and used as the
	 * destination by loadPartner and onClickLoadCity.
	 */
	private String cityId;
	/**
	 * Rows of the city list: index 0 is a placeholder City with GUI view type 1, then every city
	 * from AppData. Filled only by the "placesRequest" response.
	 */
	private List<City> cities;
	private int gridColumns = 1;

	// 1 while the partner search of a city is shown, 0 otherwise
	private int showingPartners;

	/**
	 * Read from the intent extras. When true, the services list fragment is set up, the welcome,
	 * back-arrow and gap views are hidden, and the load-city link is hidden for the current
	 * destination.
	 */
	private boolean isFromMenu = false;
	/**
	 * From the extra "heightOfWelcomeLL": above 10 it becomes the welcome layout's height, 0 hides
	 * the layout, and 1 to 10 or negative values keep the inflated height.
	 */
	private int welcomeHeight;
	private TextView cityTitle;
	private TextView welcomeText;
	private LinearLayout searchFormLayout;
	private EditText partnerNameInput;
	private LinearLayout notFoundLayout;
	private ImageView searchGlass;
	private RecyclerView cityRecyclerView;
	private CityLoadPartnerAdapter cityAdapter;
	private TextView loadCityLink;
	/**
	 * Set together with partnerIdFromLink from the extras; when both are present, onCreate
	 * resolves them instead of fetching the cities.
	 */
	private String destinationIdFromLink;
	private String partnerIdFromLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isFirstStart = false;
		bottomBarVisible = false;
		hasSearchItem = false;
		hasTermsItem = false;

		// With no extras the defaults hold: not from menu, welcomeHeight 0 (welcome layout hidden)
		// and no link ids.
		Bundle i = getIntent().getExtras();
		if(i != null){
			isFromMenu = i.getBoolean("isFromMenu", false);
			welcomeHeight = i.getInt("heightOfWelcomeLL", 0);
			destinationIdFromLink = i.getString("destinationIdFromWebLink", null);
			partnerIdFromLink = i.getString("partnerIdFromWebLink", null);
		}

		setContentView(R.layout.activity_hotel_info_load_partner);

		final LinearLayout welcomeLayout = (LinearLayout) findViewById(R.id.welcomeLL);
		cityTitle = (TextView) findViewById(R.id.cityTitle);
		welcomeText = (TextView) findViewById(R.id.welcomeText);
		searchFormLayout = (LinearLayout) findViewById(R.id.searchFormLL);
		searchGlass = (ImageView) findViewById(R.id.searchGlass);
		notFoundLayout = (LinearLayout) findViewById(R.id.notFoundPartnerLL);
		loadCityLink = (TextView) findViewById(R.id.linkLoadCityTV);

		final LinearLayout backArrowLayout = (LinearLayout) findViewById(R.id.backArrowLL);
		final ImageView blueGapView = (ImageView) findViewById(R.id.blue_gap_IV);

		// Start state: only the welcome text and the city list are visible. The search form, city
		// title, not-found panel and load-city link appear once a city is chosen.
		loadCityLink.setVisibility(View.GONE);
		notFoundLayout.setVisibility(View.GONE);
		searchFormLayout.setVisibility(View.GONE);
		cityTitle.setVisibility(View.GONE);
		welcomeText.setVisibility(View.VISIBLE);

		if(welcomeHeight > 10) welcomeLayout.getLayoutParams().height = welcomeHeight;
		else{
			if(welcomeHeight == 0) welcomeLayout.setVisibility(View.GONE);
		}
		partnerNameInput = (EditText) findViewById(R.id.partnerNameET);
		// Swaps the magnifier icon only: blue while the input holds at least one character, grey
		// when it is empty.
		partnerNameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int searchColor;
				if(partnerNameInput.getText().length() > 0){
					searchColor = R.drawable.search_blue;
				}else {
					searchColor = R.drawable.search_grey;
				}
				searchGlass.setImageResource(searchColor);
			}
		});

		// The keyboard's search key hides the keyboard, then runs the same search as tapping the
		// magnifier. Returning true consumes that action, and other actions return false so
		// default handling continues.
		partnerNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A failure while hiding the keyboard is only logged, so the search below
					// still runs.
					try {
						partnerNameInput.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(partnerNameInput.getWindowToken(), 0);
					}catch (Exception e){
						AppLog.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!!", e);
					}
					onClickSearchGlass(null);
					ret = true;
				}
				return ret;
			}
		});

		final LinearLayout supportLayout = (LinearLayout) findViewById(R.id.support_layout);
		if(isFromMenu){
			final String title = getString(R.string.find_partner);
			// On a fresh start the services fragment is added only when the cache file exists and
			// is non-empty, or when the network is up. With neither, isSoundOn is cleared and no
			// fragment is added here.
			if(savedInstanceState == null){
				// init services list fragment
				File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
				if(!cacheFile.exists() || cacheFile.length() == 0){
					if(!DeviceUtils.isNetworkAvailable()){
						isSoundOn = false;
					}else{
						actionBarHelper = new CommonServicesListFragment();
						actionBarHelper.activity = this;
						// The fragment is retained across recreation, so when savedInstanceState
						// is set it is found again by the same tag "777" and only its activity
						// reference is rebound to this instance.
						actionBarHelper.setRetainInstance(true);
						actionBarHelper.cacheFile = cacheFile;
						getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
					}
				}else{
					actionBarHelper = new CommonServicesListFragment();
					actionBarHelper.activity = this;
					actionBarHelper.setRetainInstance(true);
					actionBarHelper.cacheFile = cacheFile;
					getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
				}
			}else{
				try{
					// The tag must match the one used when adding; a failed lookup or cast is
					// logged and the screen continues.
					actionBarHelper = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
					assert actionBarHelper != null;
					actionBarHelper.activity = this;
				}catch (Exception e){
					AppLog.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!!", e);
				}
			}
			chooseFilter(title);
			welcomeLayout.setVisibility(View.GONE);
			backArrowLayout.setVisibility(View.GONE);
			blueGapView.setVisibility(View.GONE);
		}else{
			supportLayout.setVisibility(View.GONE);
		}

		// 0 means the city list mode; onViewString switches to 1.
		showingPartners = 0;
		cityRecyclerView = ((RecyclerView)findViewById(R.id.startPageCitiesRecyclerView));
		cityRecyclerView.setNestedScrollingEnabled(false);
		cityRecyclerView.setFocusable(false);
		cityRecyclerView.setVisibility(View.VISIBLE);
		gridColumns = 1;
		
		// A link with both ids skips the city fetch, and the spinner is not shown on this path.
		if(destinationIdFromLink != null && partnerIdFromLink != null){
			resolveQrCode(destinationIdFromLink, partnerIdFromLink);
		}else{
			// Without network the spinner stays hidden and no cities are requested, so the list
			// stays empty.
			if(DeviceUtils.isNetworkAvailable()){
				final RelativeLayout spinnerRL =
						(RelativeLayout)findViewById(R.id.spinnerRL);
				if(spinnerRL != null) spinnerRL.setVisibility(View.VISIBLE);

				requestCities();
			}else{
				showToast(getString(R.string.network_unavailable));
			}
		}
	}
	
	/**
	 * Requests the list of active cities, including the scanned ones.
	 */
	private void requestCities(){
		// Only the keys of the scanned-cities map are sent, inserted as they are. For keys a and b
		// the body is {"withDestinationIds": ["a","b"], "getActive":"true"}, and an empty map
		// gives an empty array. The counter puts commas only between ids.
		StringBuilder builder = new StringBuilder("{\"withDestinationIds\": [");
		int counter = 0;
		// getting scanned cities
		Map<String, String> scannedCities = AppPreferences.getInstance().getMap("scannedCities");
		for(String s : scannedCities.keySet()){
			if(counter > 0) builder.append(",");
			builder.append("\"").append(s).append("\"");
			counter++;
		}
		builder.append("], \"getActive\":\"true\"}");
		// The result reaches onPostExecute under the tag "placesRequest".
		executeSafely(new CitiesFetchTask(), builder.toString(), "placesRequest");
	}

	/**
	 * Groups the names of the known cities by country.
	 *
	 * @return {@link Map} of country ids to the {@link Set} of city names in that country
	 */
	private static Map<String, Set<String>> groupCityNamesByCountry() {
		// For each city, the country's set is fetched or created, the name added, and the set put
		// back under the same key. For cities (c1, Alpha), (c1, Beta), (c2, Gamma) the result is
		// {c1: {Alpha, Beta}, c2: {Gamma}}. Duplicate names in one country collapse into one
		// entry, and a key already mapped to null is skipped.
		final Map<String, Set<String>> countries = new HashMap<>();

		for (City city : AppData.getInstance().getCitiesInfo()) {
			final String countryId = city.getCountryId();
			Set<String> cities;
			if (countries.containsKey(countryId)) {
				cities = countries.get(countryId);
				if (cities == null) continue;
			} else {
				cities = new HashSet<>();
			}
			cities.add(city.getName());
			countries.put(city.getCountryId(), cities);
		}

		return countries;
	}

	/**
	 * Yes button of the change-city dialog: hands the scanned response unchanged to
	 * applyQrResponse; the dialog and button index are not used.
	 */
	private void onChangeCityConfirmed(final QRResponseDataHolder response, final DialogInterface dialog, final int which){
		applyQrResponse(response);
	}
	
	/**
	 * No button of the change-city dialog: validates the same hotel id against the current
	 * destination. The skip-asking flag is set to true first, so the resulting "scan" response is
	 * applied without asking again.
	 */
	private void rescanInCity(String currentDestinationId, QRResponseDataHolder qrResponse, DialogInterface dialog, int which){
		QRData qrData = new QRData(currentDestinationId, qrResponse.hotelId);
		AppData.getInstance().setSkipAskingAfterScan(true);
		executeWithTag(new QrValidateTask(), qrData, "scan");
	}
	
	/**
	 * shows partners found with new Search query in grid view
	 * @param partners found partners
	 */
	private void showPartners(PartnerDataHolder[] partners){
		// Earlier hits are cleared and the old adapter notified before the new results are built.
		// The load-city link stays visible with the not-found panel and is hidden only when hits
		// are shown.
		if (this.partners != null) this.partners.clear();
		if (partnerAdapter != null) {
			partnerAdapter.notifyDataSetChanged();
		}

		loadCityLink.setVisibility(View.VISIBLE);

		// A null array, an empty array, or a null first element goes straight to the not-found
		// panel. If building the list throws, the error is logged and control also falls through
		// to that panel.
		if (partners != null && partners.length > 0 && partners[0] != null){
			// displaying found partners
			try {
				notFoundLayout.setVisibility(View.GONE);
				this.partners = new ArrayList<>();
				for (PartnerDataHolder partnerObj : partners) {
					// A partner whose conversion throws is logged and skipped, so the others are
					// still shown.
					try {
						// converting found partner info into obj to show it
						PartnerItem obj = new PartnerItem();
						obj.id = partnerObj.getId();
						obj.title = partnerObj.getTitle();
						obj.imageUrl = partnerObj.getImageUrl();
						this.partners.add(obj);
					} catch (Exception e) {
						AppLog.error("HotelInfoStartPageLoadPartnerActivity", "Exception!", e);
					}
				}
				loadCityLink.setVisibility(View.GONE);

				// now show it
				partnerAdapter = new PartnerGridAdapter(this, this.partners);
				// A fresh single-column adapter and layout manager are installed on every search,
				// which also resets the adapter's click debounce.
				GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
				layoutManager.setSmoothScrollbarEnabled(false);
				RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
				recyclerView.setNestedScrollingEnabled(false);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(partnerAdapter);

				return;
			} catch (Exception e) {
				AppLog.error("HotelInfoStartPageLoadPartnerActivity", "Exception!", e);
			}
		}
		notFoundLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Every item keeps view type 0, and onCreateViewHolder inflates one layout for all types.
	 */
	public final static class PartnerItem {
		String id;
		String title;
		String imageUrl;
		int viewType = 0;
	}

	/**
	 * The card height is computed once per adapter from the screen width in dp, minus a margin
	 * that grows with the text size mode, converted back to pixels and scaled by 0.667. Example:
	 * 1080 px wide at density 3 gives 360 dp; mode 0 subtracts 36, so the height is 324 × 3 ×
	 * 0.667 ≈ 648 px.
	 */
	public final class PartnerGridAdapter extends RecyclerView.Adapter {

		final List<PartnerItem> items;
		final DisplayMetrics dm;
		final float cardHeight;
		float dpWidth;

		PartnerGridAdapter(Activity activity, List<PartnerItem> items) {
			this.items = items;
			dm = activity.getResources().getDisplayMetrics();
			dpWidth = dm.widthPixels / dm.density;
			// 36 dp in mode 0, 56 dp in mode 1, 68 dp in mode 2; any other mode keeps 36.
			float customWidth = 36F;
			// adjust margin depending on text size
			if(AGActionBarActivity.textSizeMode == 2){
				customWidth = 68F;
			}else{
				if(AGActionBarActivity.textSizeMode == 1){
					customWidth = 56F;
				}
			}

			float height = (dpWidth - customWidth) * dm.density * .667F;
			cardHeight = height;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).viewType;
		}

		@SuppressWarnings("NullableProblems")
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.grid_item_load_partner, parent, false);
			return new PartnerViewHolder(v);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {

			// The bottom margin is 18, 28 or 34 dp for modes 0, 1 and 2, converted with the
			// density. At density 3 in mode 1 this gives 84 px. It is applied only when the card's
			// layout params carry margins.
			final PartnerViewHolder holder = (PartnerViewHolder) vh;

			try {
				holder.item = items.get(position);
				float bottomMarginDp = 18F;

				// adjust margin depending on text size
				if(AGActionBarActivity.textSizeMode == 1){
					bottomMarginDp = 28F;
				}else{
					if(AGActionBarActivity.textSizeMode == 2){
						bottomMarginDp = 34F;
					}
				}
				// applying bottom margin
				ViewGroup.LayoutParams lp = holder.card.getLayoutParams();
				if(lp instanceof ViewGroup.MarginLayoutParams){
					((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int) (bottomMarginDp * dm.density);
					holder.card.requestLayout();
				}
				// The image is cleared three ways before loading, so a recycled holder shows
				// nothing instead of the previous partner's picture when getImageByName returns
				// null.
				holder.image.setImageResource(0);
				holder.image.setImageDrawable(null);
				holder.image.setImageURI(null);
				final Drawable drawable = AppData.getInstance().getImageByName(holder.item.imageUrl, holder.image);
				if(drawable != null){
					holder.image.setImageDrawable(drawable);
				}

				final String title = holder.item.title;
				holder.title.setText(title);
				float defTextSize = 18F;
				float mediumTextSize = 34F;
				float bigTextSize = 40F;
				float textSize = defTextSize;
				// Titles over 26 characters lower the default size from 18 to 14 and the medium
				// size from 34 to 28. Mode 2 uses 40, or 36 above 30 characters. For a
				// 28-character title: mode 0 gives 14, mode 1 gives 28 and mode 2 gives 40.
				if (title.length() > 26) {
					defTextSize = 14F;
					mediumTextSize = 28F;
				}
				if(AGActionBarActivity.textSizeMode == 2){
					textSize = bigTextSize;
					if (title.length() > 30) {
						textSize = 36F;
					}
				}else{
					if(AGActionBarActivity.textSizeMode == 1){
						textSize = mediumTextSize;
					}else{
						textSize = defTextSize;
					}
				}
				holder.title.setTextSize(textSize);
			} catch (Exception e) {
				AppLog.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!!", e);
			}
		}

		/**
		 * Shared by all holders of one adapter, so taps on any cards within 2000 ms of the last
		 * accepted tap are ignored.
		 */
		long lastClickTime;

		public final class PartnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			PartnerItem item;
			public CardView card;
			public ImageView image;
			public TextView title;

			/**
			 * The title gets cardHeight / 3.2 of height; for a 648 px card that is 202 px.
			 */
			public PartnerViewHolder(View itemView) {
				super(itemView);
				card = (CardView) itemView.findViewById(R.id.partnerCV);
				image = (ImageView) itemView.findViewById(R.id.image);
				title = (TextView) itemView.findViewById(R.id.title);
				card.getLayoutParams().height = (int) cardHeight;
				title.getLayoutParams().height = (int) (cardHeight / 3.2F);
				card.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {

				final long currentClickTime = System.currentTimeMillis();
				if (currentClickTime - lastClickTime < 2000L) return;
				lastClickTime = currentClickTime;

				if(DeviceUtils.isNetworkAvailable()){
					partnerId = item.id;
					final String title = item.title;
					HotelInfoStartPageLoadPartnerActivity.this.loadPartner(cityId, partnerId, title);
				}else{
					showToast(getString(R.string.network_unavailable));
				}
			}
		}
	}
	
	/**
	 * Sends the JSON body from params[0] and parses the reply as PartnerDataHolder[]; the result
	 * returns to onPostExecute as "G_P".
	 */
	@SuppressLint("StaticFieldLeak")
	static final class PartnerSearchTask extends AGAsyncTask {
		
		@Override
		public Object doInBackground(Object[] params) {
			return HttpRequestHelper.sendHttpRequest("http://tours.example/rest/datapub/searchpartners", params[0], PartnerDataHolder[].class, true);
		}
	}
	
	/**
	 * The current language is appended to the request path and params[0] is the body from
	 * requestCities. A null result is returned as null, and a result without a container is
	 * returned as is, so onPostExecute reports both. Otherwise the container is written as JSON
	 * over placesCache.json; write failures are ignored and the result is still returned.
	 */
	@SuppressLint("StaticFieldLeak")
	static final class CitiesFetchTask extends AGAsyncTask {
		
		@Override
		public Object doInBackground(Object[] params) {
			final ResponseHolder<CitiesContainer> result = HttpRequestHelper.sendHttpRequestForCities("http://tours.example/rest/datapub/mobdestinations/" + AppPreferences.getInstance().getCurrentLanguage(), (String)params[0]);
			if(result == null) return null;
			CitiesContainer citiesContainer = result.getResponse();
			if(citiesContainer == null) return result;
			// trying to cache result
			String newCachedContent = new Gson().toJson(citiesContainer);
			String storagePath = DeviceUtils.getStoragePath() + File.separator;
			File cacheFile = new File(storagePath + "placesCache.json");
			try {
				try (BufferedWriter bufferWriter = new BufferedWriter(new FileWriter(cacheFile))) {
					bufferWriter.write(newCachedContent);
				}
			} catch (IOException ignored) {}
			return result;
		}
	}
	
	/**
	 * Taps within 1000 ms of the last accepted tap are ignored, measured with elapsedRealtime so
	 * wall-clock changes do not matter. The time is recorded even when the view has no tag.
	 */
	public void expandOrCollapseCountry(View v){
		if(v == null) return;
		if(lastExpandClickTime != 0){
			final long currentTime = SystemClock.elapsedRealtime();
			final long diff = currentTime - lastExpandClickTime;
			if (diff < 1000) {
				return;
			}
		}
		lastExpandClickTime = SystemClock.elapsedRealtime();
		String id = (String) v.getTag();
		if (id == null) return;
		
		// Every row whose country id equals the tag is toggled and redrawn. The loop stops at the
		// first non-matching row after a match, so it reaches only the first consecutive run of
		// that country's rows.
		boolean countryFound = false;
		for (int i = 0; i < cities.size(); i++) {
			City city = cities.get(i);
			if (city.getCountryId() != null && city.getCountryId().equals(id)) {
				if (city.isExpanded()) {
					city.setExpanded(false);
				} else {
					city.setExpanded(true);
				}
				cityAdapter.notifyItemChanged(i);
				countryFound = true;
				continue;
			} else if (countryFound) {
				break;
			}
		}
	}

	public void noAction(View v) {}

	/**
	 * show selected city and display next GUI
	 * @param v view related to city
	 * @param id id of the selected city
	 */
	@Override
	public final void onViewString(View v, String id) {
		for(City city : cities){
			if(city.getId() != null && city.getId().equals(id)){
				loadCityLink.setVisibility(View.VISIBLE);
				String name = city.getName();
				String text = String.format(getString(R.string.download_no_partner), name);
				loadCityLink.setText(text);
				if(!isFromMenu){
					cityTitle.setText(city.getName());
					cityTitle.setVisibility(View.VISIBLE);
					welcomeText.setVisibility(View.GONE);
				} else {
					// the selected city is the current destination
					if(id.equals(AppPreferences.getInstance().getDestinationId())){
						loadCityLink.setVisibility(View.GONE);
					}
				}
				cityRecyclerView.setVisibility(View.GONE);
				searchFormLayout.setVisibility(View.VISIBLE);
				showingPartners = 1;
				cityId = id;
				partnerId = null;
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		final FrameLayout serviceListContainer = (FrameLayout) findViewById(R.id.serviceListContainer);

		if (actionBarHelper != null && actionBarHelper.getView() != null
				&& actionBarHelper.getView().getVisibility() == View.VISIBLE && serviceListContainer != null) {

			closeServicesList();
			return;
		}
		if(showingPartners == 1) {
			cityTitle.setText("");
			cityRecyclerView.setVisibility(View.VISIBLE);
			cityTitle.setVisibility(View.GONE);
			welcomeText.setVisibility(View.VISIBLE);
			searchFormLayout.setVisibility(View.GONE);
			if(partners != null) partners.clear();
			if(partnerAdapter != null) partnerAdapter.notifyDataSetChanged();
			if (partnerNameInput != null) partnerNameInput.setText("");
			notFoundLayout.setVisibility(View.GONE);
			loadCityLink.setVisibility(View.GONE);

			cityId = null;
			partnerId = null;
			showingPartners = 0;
		} else {
			super.onBackPressed();
		}
	}

	public void onClickBack(View v){
		onBackPressed();
	}
	
	/**
	 * Asks whether to load the chosen partner; yes validates it as a scanned code of its
	 * destination, registering the device anonymously first when needed.
	 */
	final void loadPartner(final String destinationId, final String partnerId, final String title) {
		AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(this, title,
				getString(R.string.load_partner_question), getString(android.R.string.yes), getString(android.R.string.no),
				new QrConfirmClickListener(this, destinationId, partnerId), new DismissClickListener(this), R.layout.alert_dialog).show();
	}

	/**
	 * Outside the menu, or from the menu with a city other than the stored destination, opens the
	 * multi-city screen with cityId as the "cityId" extra. From the menu with the current
	 * destination it goes home instead.
	 */
	public void onClickLoadCity(View v){
		if(DeviceUtils.isNetworkAvailable()){
			if(!isFromMenu || !cityId.equals(AppPreferences.getInstance().getDestinationId())){
				Intent i = new Intent(this, HotelInfoStartPageLoadMultiCityActivity.class);
				Bundle data = new Bundle();
				data.putString("cityId", cityId);
				i.putExtras(data);
				startActivity(i);
			}else{
				if(!isFromMenu || !cityId.equals(AppPreferences.getInstance().getDestinationId())){
					return;
				}else{
					goHome(null);
				}
			}
		}else{
			showToast(getString(R.string.network_unavailable));
		}
	}
	
	private PartnerGridAdapter partnerAdapter;

	private long lastExpandClickTime = 0;

	private List<PartnerItem> partners;

	/**
	 * Earlier hits are cleared and the load-city link shown before searching. The trimmed query
	 * needs at least 4 characters: "  spa " trims to 3 and shows the too-short toast, while an
	 * empty query only clears.
	 */
	public void onClickSearchGlass(View v){

		if(partners != null) partners.clear();
		if(partnerAdapter != null){
			partnerAdapter.notifyDataSetChanged();
		}
		if(notFoundLayout != null){
			notFoundLayout.setVisibility(View.GONE);
		}
		if(loadCityLink != null){
			loadCityLink.setVisibility(View.VISIBLE);
		}

		if(DeviceUtils.isNetworkAvailable())
		{
			try{
				String condition = partnerNameInput.getText().toString().trim();
				int len = condition.length();
				if(len >= 4){
					// searching
					try{
						// The partner name is encoded with Gson, so quotes and backslashes in it
						// are escaped; the city id and language are inserted as they are. Example
						// body: {"destinationId":"c1","partnerName":"Grand","language":"xx"}.
						String send = "{\"destinationId\":\"" + cityId + "\"";
						send += "," + "\"partnerName\":" + new Gson().toJson(condition);
						send += "," + "\"language\":\"" + AppPreferences.getInstance().getCurrentLanguage() + "\"}";

						executeSafely(new PartnerSearchTask(), send, "G_P");
					}catch (Exception e){
						showToast(getString(R.string.no_response));
					}
				}else if(len > 0){
					showToast(getString(R.string.word_too_small));
				}
			} catch (Exception e) {
				AppLog.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!!", e);
			}
		}else{
			showToast(getString(R.string.network_unavailable));
		}
	}

	@Override
	public void onDestroy() {
      
        super.onDestroy();  
    }  

	@Override
	public void onPostExecute(ResponseHolder<Object> result, String tag) {
		
		ResponseHolder<?> response = (ResponseHolder<?>) result;
		if ("placesRequest".equals(tag)) {
			final RelativeLayout loadingSpinner = (RelativeLayout) findViewById(R.id.spinnerRL);
			if (loadingSpinner != null) loadingSpinner.setVisibility(View.GONE);
		}
		if (response != null) {
			if(response.getResponseCode() != null){
				AppData.getInstance().setSkipAskingAfterScan(false);
				showToast(getString(R.string.wrong_response) + ", " + response.getResponseCode());
				return;
			}
			if(response.getResponse() == null){
				AppData.getInstance().setSkipAskingAfterScan(false);
				showToast(getString(R.string.wrong_response));
				return;
			}
			switch(tag){
			case "G_P":
				// Search result
				showPartners((PartnerDataHolder[]) response.getResponse());
				AppData.getInstance().setSkipAskingAfterScan(false);
				break;
			// Stores the token and user id, clears both caches, then validates the partner.
			// Auxiliary data "c1|p9" is split on a literal pipe, escaped because split takes a
			// regex, and gives validateQrCode("c1", "p9"). Data without a pipe throws on data[1]
			// and falls back to the activity's cityId and partnerId.
			case "R_A":
				// Token
				HotelInfoPreferences.storeToken(((TokenHolder) response.getResponse()).getToken());
				HotelInfoPreferences.storeUserId(((TokenHolder) response.getResponse()).getUserId());

				CacheManager.clearCache();
				CacheManager.clearImageCache();
				
				// comes value that response contains info about load partner
				final String auxiliaryData = ((TokenHolder) response.getResponse()).getAuxiliaryData();

				try {
					if (auxiliaryData != null) {
						// auxiliaryData - "destinationId|partnerId"
						final String[] data = auxiliaryData.split("\\|");
						// destinationId from auxiliaryData; partnerId from auxiliaryData
						validateQrCode(data[0], data[1]);
					} else {
						// destinationId from activity field; partnerId from activity field
						validateQrCode(cityId, partnerId);
					}
				} catch (Exception e) {
					AppLog.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!! ", e);
					// destinationId from activity field; partnerId from activity field
					validateQrCode(cityId, partnerId);
				}
				AppData.getInstance().setSkipAskingAfterScan(false);
				break;
			case "scan":
				// Response for QR Code scan
				final QRResponseDataHolder qrResponse =
						((QRResponseDataHolder) response.getResponse());

				String hotelDestinationId = qrResponse.getHotelDestinationId();

				// no destination in the scanned code: fall back to a fixed destination id
				if (hotelDestinationId == null || hotelDestinationId.isEmpty()) {
					hotelDestinationId = "6013cb190c0ab3a3829adfdc";	
					// Writing the id back means later steps that read the response, such as
					// applyQrResponse, see the same destination as the checks below.
					qrResponse.setHotelDestinationId(hotelDestinationId);
				}
				
				// current City Id
				final String currentDestinationId = AppPreferences.getInstance().getDestinationId();
				
				// ask whether change city
				if (!AppData.getInstance().isSkipAskingAfterScan() && currentDestinationId != null
						&& !currentDestinationId.isEmpty() && !hotelDestinationId.equals(currentDestinationId)) {

					if (currentDestinationId.equals("6013cb190c0ab3a3829adfdc") || hotelDestinationId.equals("6013cb190c0ab3a3829adfdc")) {
						if (currentDestinationId.equals("6013cb190c0ab3a3829adfdc")) {
							AppData.getInstance().setSkipAskingAfterScan(false);
							applyQrResponse(qrResponse);
						} else {
							final QRData qrData = new QRData(currentDestinationId, qrResponse.hotelId);
							AppData.getInstance().setSkipAskingAfterScan(true);
							executeWithTag(new QrValidateTask(), qrData, "scan");
						}
					} else {
						final String destinationName = qrResponse.getDestinationName();
						final Dialog dialog = AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(this,
								"",
								getString(R.string.change_city_dialog_text, destinationName != null ? " " + getString(R.string.to) + " " + destinationName : ""),
								getString(R.string.answer_yes),
								getString(R.string.answer_no),
								((dialog1, which) -> onChangeCityConfirmed(qrResponse, dialog1, which)),
								((dialog1, which) -> rescanInCity(currentDestinationId, qrResponse, dialog1, which)),
								R.layout.alert_dialog_3
						);
						// The dialog can't be dismissed by tapping outside, so one of the two
						// buttons must decide.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				} else {
					AppData.getInstance().setSkipAskingAfterScan(false);
					applyQrResponse(qrResponse);
				}

				break;
			case "placesRequest":
				// Cities infos
				// deleting progress bar
				final RelativeLayout spinnerRL = (RelativeLayout) findViewById(R.id.spinnerRL);
				if (spinnerRL != null) spinnerRL.setVisibility(View.GONE);

				// Cities tree
				final CitiesContainer response2 = (CitiesContainer) response.getResponse();
				AppData.getInstance().setCitiesInfo(response2);

				groupCityNamesByCountry();

				// The placeholder row is prepended before the real cities, so adapter positions
				// are one ahead of AppData's list.
				cities = new ArrayList<>();
				final City cityItem = new City();
				cityItem.setGuiViewType(1);
				cities.add(cityItem);
				cities.addAll(AppData.getInstance().getCitiesInfo());

				cityAdapter = new CityLoadPartnerAdapter(this, cities,
						isFromMenu, textSizeMode);
				GridLayoutManager layoutManager = new GridLayoutManager(this, gridColumns);
				layoutManager.setSmoothScrollbarEnabled(false);
				cityRecyclerView.setLayoutManager(layoutManager);
				// disable change items animation
				((SimpleItemAnimator) cityRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
				cityRecyclerView.setAdapter(cityAdapter);
				cityRecyclerView.setVisibility(View.VISIBLE);
				AppData.getInstance().setSkipAskingAfterScan(false);
				break;
			}
			
		} else {
			// A null result also covers CitiesFetchTask returning null when the request failed.
			AppData.getInstance().setSkipAskingAfterScan(false);
			showToast(getString(R.string.wrong_response));
		}
	}
}
