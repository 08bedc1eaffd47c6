/*
 * Shows the help items in a one-column list, fetched for the current language when the device is
 * online and otherwise read from the local intro help store. onCreate attaches the services list
 * fragment, then either posts loadRunnable to a background HandlerThread or shows the stored rows
 * at once. The runnable's result comes back to the UI thread, replaces the stored rows, and then
 * shows what the store holds, so the list is built from stored rows whenever the store has any.
 * showScreens fills two lists: one bound to this list, and one with zero-based pages that
 * onViewString hands to HotelInfoIntroActivity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.adapters.hotels.PartnersHistoryAdapter;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that lists the "how it works" help items, opened from the menu.
 */
public class HotelInfoIntroFromMenuActivity extends AGActionBarActivity implements ViewStringCallbacks {

	/**
	 * Items passed to HotelInfoIntroActivity: the same entries as screenItems without the header,
	 * numbered from 0 instead of 1. Only showScreens fills it, so it is null until a list has been
	 * shown.
	 */
	private ArrayList<ScreenItem> menuScreenItems;
	/**
	 * Items bound to the list adapter: a header built from the first help item's description at
	 * index 0, followed by items numbered from 1.
	 */
	private ArrayList<ScreenItem> screenItems;
	/**
	 * Set to this in onCreate before the load is posted; the runnable uses it to get back to the
	 * UI thread.
	 */
	private Activity activity;
	/**
	 * Created at most once per instance, and only when the device is online in onCreate; quit and
	 * cleared in onDestroy.
	 */
	private HandlerThread helpLoadThread;
	private Handler helpLoadHandler;

	/**
	 * Runs on helpLoadThread, so the network request stays off the UI thread. All view work is
	 * handed back to the UI thread.
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public final void run() {
			try {
				final ResponseHolder responseHolder = HttpRequestHelper
						.sendHttpRequest(
								"http://tours.example/rest/site/howitworks/"
										+ AppPreferences.getInstance().getCurrentLanguage(),
								"", HelpData[].class, false);
				// Both the result and the failure are handed to the UI thread, because
				// handleResponse and showStoredHelp touch views and may call onBackPressed.
				activity.runOnUiThread(() -> handleResponse(responseHolder));
			} catch (Exception e) {
				AppLog.error("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
				activity.runOnUiThread(() -> showStoredHelp());
			}
		}

		// A non-null response code counts as a failed request, the same as a missing holder or
		// body, and falls back to the stored rows.
		private void handleResponse(ResponseHolder responseHolder) {
			if (responseHolder == null || responseHolder.getResponse() == null || responseHolder.getResponseCode() != null) {
				showStoredHelp();
				return;
			}
			HelpData[] helpdata = (HelpData[]) responseHolder.getResponse();
			if (helpdata == null || helpdata.length == 0) {

			} else {
				// Stored rows are replaced only when the response has at least one item, so an
				// empty array keeps what was stored before. Each insert is guarded on its own, so
				// one bad item is logged and the rest are still stored.
				try {
					PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
					pushHistoryDB.deleteAllRowsInIntroHelp();
					for (HelpData element : helpdata) {
						try {
							pushHistoryDB.insertOrUpdateIntroHelp(element);
						} catch (Exception e) {
							AppLog.error("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
						}
					}
				} catch (Exception e) {
					AppLog.error("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
				}
			}
			// Reading back from the store means the list shows the saved rows, not the raw
			// response. The response array is used only when the store is empty, and an empty
			// array then makes showScreens go back.
			try {
				PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
				List<HelpData> introHelpData = pushHistoryDB.getAllIntroHelpRows();
				if (!introHelpData.isEmpty()) {
					HelpData[] helpdataHistory = new HelpData[introHelpData.size()];
					for (int i = 0; i < introHelpData.size(); i++) {
						helpdataHistory[i] = introHelpData.get(i);
					}
					showScreens(helpdataHistory);
				} else {
					showScreens(helpdata);
				}
			} catch (Exception e) {
				AppLog.error("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
				// If the store cannot be read, the screen is closed rather than left empty.
				onBackPressed();
			}
		}
	};

	@Override
	public void onBackPressed() {
		FrameLayout dialogContainer = (FrameLayout) findViewById(R.id.serviceListContainer);
		// While the services list fragment's view is visible, back is consumed by closeServicesList and
		// the transition override below is skipped.
		if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE
				&& dialogContainer != null) {
			closeServicesList();
			return;
		} else {
			super.onBackPressed();
		}
		// Reached only after super.onBackPressed, so the reverse slide plays only when the
		// activity itself is leaving.
		overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hotel_info_intro_from_menu_list);

		// On a fresh start, the services list fragment is created only when a non-empty cache file
		// exists or the network is up. On recreation, the retained fragment is looked up by its
		// tag and pointed at the new activity instance.
		if (savedInstanceState == null) {
			File file = new File(DeviceUtils.getStoragePath() + File.separator
					+ "servicesCache.json");
            if (file.exists() && file.length() != 0 || DeviceUtils.isNetworkAvailable()) {
                actionBarHelper = new CommonServicesListFragment();
                ((CommonServicesListFragment) actionBarHelper).activity = this;
                actionBarHelper.setRetainInstance(true);
                ((CommonServicesListFragment) actionBarHelper).cacheFile = file;
                // the fragment is tagged "777" so it can be found again after recreation
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.serviceListContainer,
                                actionBarHelper, "777")
                        .commit();
            } else {
                // With no cache and no network there is no services list, and sound is switched
                // off.
                isSoundOn = false;
            }
		} else {
            try {
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager()
                        .findFragmentByTag("777");
                ((CommonServicesListFragment) actionBarHelper).activity = this;
            } catch (Exception ignored) {

            }
        }

		chooseFilter(getResources().getString(R.string.how_it_works_3));
		
		
		activity = this;
		// The load thread is started only when online; offline, the stored rows are shown directly
		// on the UI thread.
		if (DeviceUtils.isNetworkAvailable()) {
			if (helpLoadThread == null) {
				helpLoadThread = new HandlerThread("HotelInfoIntroFromMenuActivity");
				helpLoadThread.start();
				helpLoadHandler = new Handler(helpLoadThread.getLooper());
				helpLoadHandler.post(loadRunnable);
			}
		} else {
			showStoredHelp();
		}
	}

	/**
	 * Shows the help items stored locally, or goes back if there are none.
	 */
	private void showStoredHelp() {
		// An empty store shows the wrong-response message and leaves the screen.
		PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
		List<HelpData> introHelpData = pushHistoryDB.getAllIntroHelpRows();
		if (introHelpData.isEmpty()) {
			showToast(getString(R.string.wrong_response));
			onBackPressed();
		} else {
			HelpData[] helpdata = new HelpData[introHelpData.size()];
			for (int i = 0; i < introHelpData.size(); i++) {
				helpdata[i] = introHelpData.get(i);
			}
			showScreens(helpdata);
		}
	}

	private void showScreens(HelpData[] helpData) {
		// With nothing to show, the screen is closed.
		if (helpData == null || helpData.length == 0) {
			onBackPressed();
			return;
		}
		RecyclerView rvTipsView = (RecyclerView) findViewById(R.id.helpItemsRecyclerView);
        rvTipsView.setNestedScrollingEnabled(false);
		List<String> titles = new ArrayList<>();
		List<String> descriptions = new ArrayList<>();
		List<String> images = new ArrayList<>();
		assert helpData != null;
		// Each item adds to all three lists, and the loop below reads them by the same index.
		for (HelpData hD : helpData) {
			try {
				titles.add(hD.getTitle());
				descriptions.add(hD.getDescription());
				images.add(hD.getImageUrl());
			} catch (Exception e) {
				AppLog.error("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
			}
		}
		if(screenItems == null){
			screenItems = new ArrayList<>();
		} else screenItems.clear();

		if(menuScreenItems == null){
			menuScreenItems = new ArrayList<>();
		} else menuScreenItems.clear();

		// The first item supplies only the header text. Later items are kept only when title,
		// description and image URL are all non-empty, and page counts only the kept ones.
		// Example: with four items where the third has no image, screenItems gets (1, second) and
		// (2, fourth) and menuScreenItems gets (0, second) and (1, fourth).
		int page = 1;
		String mapDescription = null;
		for (int i = 0; i < titles.size(); i++) {
			try {
				String title = titles.get(i);
				String description = descriptions.get(i);
				if(i==0){
					mapDescription = description;
				}
				String imageUrl = images.get(i);

				if(i > 0) {
					if (title != null && !title.isEmpty() &&
							description != null && !description.isEmpty() &&
							imageUrl != null && !imageUrl.isEmpty()) {
						screenItems.add(new ScreenItem(page, titles.get(i), descriptions.get(i), images.get(i)));
						menuScreenItems.add(new ScreenItem(page - 1, titles.get(i), descriptions.get(i), images.get(i)));
						page++;
					}
				}
			} catch (Exception e) {
				AppLog.error("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
			}
		}
		// The header is inserted after the loop, so the numbered items keep their order behind it.
		screenItems.add(0, new ScreenItem(mapDescription));
		PartnersHistoryAdapter adapter = new PartnersHistoryAdapter(this, screenItems, screenSizeClass, bigSize, smallSize);
		// A grid with one column gives a single vertical list.
		GridLayoutManager mgr = new GridLayoutManager(this, 1);
		mgr.setSmoothScrollbarEnabled(false);
		rvTipsView.setLayoutManager(mgr);
		rvTipsView.setAdapter(adapter);
	}

	@Override
	public final void onViewString(View v, String value) {
		if(value == null)return;
		Intent i = null;
		i = new Intent(this, HotelInfoIntroActivity.class);
		Bundle extras = new Bundle();
		// value is parsed as a one-based page number and shifted to match the zero-based
		// menuScreenItems; for example "2" opens HotelInfoIntroActivity at page 1. A value that is
		// not a number throws, is caught, and nothing is started.
		try {
			int startNbr;
			startNbr = Integer.valueOf(value) - 1;
			extras.putParcelableArrayList("mListFromMenu", menuScreenItems);
			extras.putInt("pageNbr", startNbr);
			extras.putBoolean("isFromMenu", true);
			i.putExtras(extras);
			startActivity(i);
		} catch (Exception ignored) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Pending posts are dropped before the thread quits, and both fields are cleared even
			// when a step throws.
			if (helpLoadHandler != null) {
				helpLoadHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			AppLog.error("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
		} finally {
			helpLoadHandler = null;
		}
		try {
			if (helpLoadThread != null) {
				helpLoadThread.quit();
			}
		} catch (Exception e) {
			AppLog.error("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
		} finally {
			helpLoadThread = null;
		}

		// Records this screen as the last page visited.
		AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoIntroFromMenuActivity");
	}
}
