/*
 * Shows one guide node, either a hotel node or a city node, as a grid of child tiles. Around the
 * grid it can add a description header, an offline banner, a search box, a push-subscribe prompt,
 * a show-on-map button and an in-app update check. onCreate resolves the node, sets up the views
 * and gives HotelServicesAdapter the shared items list. onStart may ask whether the user is a
 * visitor, then startLoadingItems runs loadItems on a HandlerThread, which posts buildItems and an
 * adapter refresh back to the UI thread. Hotel nodes with child conditions also start a polling
 * thread in startContextSync. That thread rebuilds the list whenever the stored
 * "key:value@@key:value" context string changes, and onStop ends it through the stopped flag.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.speech.TtsEngine;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.hardware.progress.SpeechQueue;
import com.cyrotia.audioguide.hardware.progress.TtsPlayer;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.LocatedBase;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.activities.OnShowMapListener;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelAdapter;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelServicesAdapter;
import com.cyrotia.audioguide.ui.components.hotels.TopOffersView;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.TextEvent;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.cyrotia.mtg.model.misc.Location;
import com.cyrotia.mtg.model.misc.NodeIndex;
import com.cyrotia.mtg.model.misc.RegionLocation;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Besides its lifecycle work, the activity serves three callbacks. It supplies its background
 * through getDrawable2, handles tile clicks through onViewString and handles the map button
 * through showOnMap. Most state lives in instance fields that are shared between the UI thread and
 * the loader and sync threads.
 */
public class HotelInfoServicesActivity extends AGActionBarActivity implements DrawableProvider, ViewStringCallbacks, OnShowMapListener {


    /**
     * Tiles shown by the grid, in display order. The same list object is passed to
     * HotelServicesAdapter, so buildItems clears and refills it in place rather than replacing it.
     * It is only mutated on the UI thread, through runOnUiThread or from UI callbacks.
     */
    List<NodeItem> items;
    HotelAdapter headerAdapter;
    /**
     * Adapter over items. It is created once in onCreate and told about changes by the refresh
     * methods and by showNoNetworkItem.
     */
    HotelServicesAdapter hotelAdapter;
    private RecyclerView hotelRecyclerView;
    Node node;
    private RelativeLayout spinnerLayout;
    /**
     * Layout figures from calculateGridLayout. Its spanCount sizes the GridLayoutManager, its
     * cellSize is stored in columns, and the whole object is handed to the adapter and to the top
     * offers view.
     */
    ScreenLayoutState gridMetrics;
    GridLayoutManager gridLayoutManager;
    /**
     * First visible position, recorded in onStop. onCreate scrolls to this value after attaching
     * the adapter.
     */
    int scrollPosition;
    private TopOffersView topOffersView;

    /**
     * Wall-clock time at which the user last said they are not a visitor. onStart asks again once
     * more than 1800000 ms (30 minutes) have passed since then.
     */
    private static long  lastDecisionTime = 0L;
    /**
     * Static, so every instance of this activity shares it. buildItems reads it to decide whether
     * "location" and "outsidelocation" conditions pass. onStart and the visitor dialog buttons
     * write it.
     */
    private static volatile LocationState locationState = LocationState.STILL_NOT_KNOW;
    /**
     * Span given to positions past the end of items. buildItems lowers it to the layout manager's
     * span count whenever it is larger.
     */
    private int maxSpan = 12;
    /**
     * Fallback colours as ARGB ints. getDrawable2 overwrites them from the node or gallery colour
     * strings whenever those strings parse.
     */
    private int backgroundColor = 0xFFE0E0E0;
    private int gradientColor = 0xFF616261;
    private int fontColor = 0xFFFFFFFF;
    public boolean listTouched;
    public boolean hotelMode;
    private boolean hasSpe = false;
    private boolean startedBySearch = false;
    private boolean offersCategory = false;
    private boolean galleryMode;
    private boolean isRootNode = false;
    /**
     * False while a list rebuild is pending and true once the adapter has been refreshed. The sync
     * loop only polls when it is true, so it never queues a second rebuild on top of an unfinished
     * one.
     */
    private volatile boolean dataReady;
    /**
     * Set by onStop and cleared by startContextSync. It ends the sync loop and makes
     * refreshAdapter and refreshAdapterAgain skip the adapter notification.
     */
    private volatile boolean stopped;
    /**
     * Ids that the searches work over, copied from the node index when that index marks this node
     * as searchable. poiIds feeds searchPois and speIds feeds searchAds.
     */
    private List<String> poiIds, speIds;
    /**
     * Title cache keyed by id and shared by both searches. searchPois caches every title it looks
     * up, including null ones. searchAds caches only the titles that matched.
     */
    private Map<String, String> searchCache;
    /**
     * When this list is non-empty at onCreate, its entries are shown in the top offers view above
     * the grid.
     */
    private List<AdsEntry> offers;
    /**
     * True while the visitor dialog is open. It stops onStart from loading items, because each
     * dialog button starts the load itself.
     */
    private boolean visitorDialogShown;
    /**
     * Last context string serialised from the server. loadItems sets it and the sync loop compares
     * each new poll against it to detect a change.
     */
    private String lastContextValues;
    private EditText searchView;
    private CardView showOnMapCard;
    private WebView descriptionWebView;
    private Map<String, Drawable> drawableCache;
    private int columns;
    /**
     * Set to this at the start of onCreate. The loader and sync threads use it to reach
     * runOnUiThread.
     */
    private Activity activity = null;

    /**
     * Play Core update manager, created in checkAppUpdate. The install listener is registered on
     * it only once an update flow starts.
     */
    AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installListener;
    /**
     * 0 means no update flow has started, 1 means a flexible update and 2 means an immediate
     * update. handleInstallState reads it to decide how to finish the install.
     */
    private volatile int updateType = 0;
    /**
     * loadItems polls this flag for up to about four seconds before it builds the list.
     */
    volatile boolean adsLoaded;


    /**
     * Answer to "is the user at the hotel". STILL_NOT_KNOW is the start state.
     * OUTSIDE_BY_CODE_DECISION comes from a position outside the region or from a time count above
     * 30. The two BY_USER_ANSWER states come from the visitor dialog. Only INSIDE_BY_USER_ANSWER
     * lets "location" conditions pass.
     */
    enum LocationState {
        STILL_NOT_KNOW, OUTSIDE_BY_CODE_DECISION, OUTSIDE_BY_USER_ANSWER, INSIDE_BY_USER_ANSWER
    }

    /**
     * One grid tile, which is a node plus a flag that buildItems sets when the node's unlock
     * conditions fail. The no-argument form wraps a fresh Node. Callers then set its type to a
     * pseudo type such as "header" or "noNetworkItem" for rows that are not real nodes.
     */
    public static final class NodeItem {
        public Node node;
        public boolean locked;

        public NodeItem() {
            this.node = new Node();
            this.locked = false;
        }

        public NodeItem(Node node) {
            this.node = node;
            this.locked = false;
        }

    }

    /**
     * Starts one background load of the list. dataReady is lowered first so the sync loop does not
     * poll while the load is running.
     */
    private void startLoadingItems() {
        dataReady = false;
        boolean isOnline = DeviceUtils.isNetworkAvailable();
        // The spinner is only shown when online. loadItems hides it on the UI thread in its
        // finally block, whatever the outcome.
        if (isOnline) {
            spinnerLayout.setVisibility(View.VISIBLE);
        }
        // Each load gets its own HandlerThread with a random name prefix. loadItems quits that
        // thread when it finishes.
        String threadName = AppData.getInstance().getRandomString();
        HandlerThread handlerThread = new HandlerThread(threadName + "_HotelInfoServices");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());

        handler.post(()->loadItems(isOnline, handlerThread));

        // This uses the same hotel-and-child-conditions test that loadItems applies before reading
        // context values. Only such nodes start the polling thread.
        if (AppPreferences.getInstance().getHotelId() != null && node.isHasChildConditions()) {
            startContextSync();
        }
    }

    /**
     * Reveals the subscribe prompt and fills it with the question text plus the hotel name. For
     * news nodes, the hotel's membership in the enabled push owners set picks the mode. A
     * subscribed hotel shows only the "no" card, relabelled as unsubscribe. Any other hotel shows
     * only the "yes" card, labelled subscribe. For other nodes the card visibility is left as the
     * layout has it.
     */
    final void showSubscribeLayout() {
        findViewById(R.id.subscribe_layout).setVisibility(View.VISIBLE);
        TextView infoText = (TextView) findViewById(R.id.info_text);
        infoText.setText(getString(R.string.receive_notifications_question) + " " + AppPreferences.getInstance().getHotelName());

        if (isNewsNode(node)) {
            CardView yesButtonCV = (CardView) findViewById(R.id.yes_buttonCV);
            CardView noButtonCV = (CardView) findViewById(R.id.no_buttonCV);
            TextView yesButtonTV = (TextView) findViewById(R.id.yes_buttonTV);
            TextView noButtonTV = (TextView) findViewById(R.id.no_buttonTV);
            if (AppPreferences.getInstance().getEnPushOwners().contains(AppPreferences.getInstance().getHotelId()))
            {
                infoText.setText(getString(R.string.receive_title) + " " + AppPreferences.getInstance().getHotelName());
                yesButtonCV.setVisibility(View.GONE);
                noButtonCV.setVisibility(View.VISIBLE);
                noButtonTV.setText(R.string.unsubscribe);
            }
            else {

                infoText.setText(getString(R.string.dont_receive_title) + " " +AppPreferences.getInstance().getHotelName());
                noButtonCV.setVisibility(View.GONE);
                yesButtonCV.setVisibility(View.VISIBLE);
                yesButtonTV.setText(getString(R.string.subscribe));
            }

        }

    }


    /**
     * Moves the current hotel id into the disabled push owners set and removes it from the enabled
     * and must-be sets. It then clears the pending owner to unsubscribe and tells FirebaseService
     * to unsubscribe.
     */
    private void unsubscribeFromPush() {
        AppPreferences.getInstance().addDisPushOwner(AppPreferences.getInstance().getHotelId());
        AppPreferences.getInstance().removeEnPushOwner(AppPreferences.getInstance().getHotelId());
        AppPreferences.getInstance().removeMustBePushOwner(AppPreferences.getInstance().getHotelId());
        AppPreferences.getInstance().setOwnerIdToUnsubscribe(null);
        View subscripeLayout = findViewById(R.id.subscribe_layout);
        if (subscripeLayout != null) {

            // News nodes keep the prompt visible so it can switch to the subscribe button. Every
            // other node hides the prompt.
            if(isNewsNode(node)) {
                showSubscribeLayout();
            }else {
                subscripeLayout.setVisibility(View.GONE);
            }

        }
        FirebaseService.unsubscribe();
    }

    /**
     * Looks for a cached hotel picture in the "hotel_<hotelId>" folder under the storage path. The
     * file name comes from the stored hotel image URL. It returns null when no hotel is set, when
     * the folder, URL or file is missing, when loading gives nothing, or when anything throws.
     */
    private static Drawable loadStoredHotelImage() {
        if (!AppPreferences.getInstance().hasHotel()) {
            return null;
        }
        try {
            String imagePath = DeviceUtils.getStoragePath() + File.separator + "hotel_" + AppPreferences.getInstance().getHotelId();
            if (!new File(imagePath).exists()) {
                return null;
            }
            String hotelImage = AppPreferences.getInstance().getHotelImage();
            if (hotelImage == null || hotelImage.isEmpty()) {
                return null;
            }
            // Example: "img/mobile/a.jpg" becomes "img/tablet/a.jpg" and then "a.jpg". A slash at
            // index 0 is not stripped, because pos must be greater than 0.
            hotelImage = hotelImage.replace("mobile", "tablet");
            int pos = hotelImage.lastIndexOf("/");
            if (pos > 0) {
                hotelImage = hotelImage.substring(pos + 1);
            }
            File file = new File(imagePath + File.separator + hotelImage);
            if (file.exists() && !file.isDirectory() && file.canRead()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    Drawable image = CommonUtils.loadDrawableSized("", fis, 0,0);
                    if (image != null) {
                        return image;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
    /**
     * Sends every tile that has both a non-zero latitude and a non-zero longitude to
     * ".FastMapActivity" as the "nodeList" extra, with "key_route_id" set to 0. A tile lying
     * exactly on a zero coordinate line is left out.
     */
    private void showItemsOnFastMap() {
        if (node == null) {
            return;
        }
        ArrayList<String> nodeIdsFastMap = new ArrayList<>();
        for (NodeItem ni : items) {
            if (ni.node.getLat() != 0.0d && ni.node.getLng() != 0.0d) {
                nodeIdsFastMap.add(ni.node.getId());
            }
        }
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("nodeList", nodeIdsFastMap);
        extraMap.put("key_route_id", 0);
        openActivity(".FastMapActivity", extraMap);
    }

    /**
     * Both fields stay null until checkAppUpdate runs, so this does nothing before the first
     * update check. Several update paths call it.
     */
    private void unregisterInstallListener() {
        if (appUpdateManager != null && installListener != null) {
            appUpdateManager.unregisterListener(installListener);
        }
    }

    /**
     * Starts the five-second polling loop for this hotel's context values. The
     * "partnersSubscribedOnSystemMessages" preference map chooses the mode. If the hotel id has an
     * entry there, the loop waits for FirebaseService to report values. Otherwise it asks the
     * server directly.
     */
    private void startContextSync() {
        if (AppPreferences.getInstance().getHotelId() == null) {
            return;
        }
        stopped = false;
        Map<String, String> speType = AppPreferences.getInstance().getMap("partnersSubscribedOnSystemMessages");
        boolean notify = speType.get(AppPreferences.getInstance().getHotelId()) != null;
        // The random thread name is stored in AppData as the latest sync thread. Each loop keeps
        // running only while its own name contains the latest name, so calling this method again
        // makes any older loop exit after its next sleep.
        String threadName = AppData.getInstance().getRandomString();
        AppData.getInstance().setLastThreadName_1(threadName);
        HandlerThread handlerThread = new HandlerThread(threadName + "_getNewInfoFromServer");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        boolean finalNotify = notify;
        handler.post(()->syncContextInBackground(handlerThread, finalNotify));
    }

    /**
     * Adds the offline banner to a list that is already on screen, unless one is already among the
     * first two items. Only the first two items are examined.
     */
    private void showNoNetworkItem() {
        try {
            int count = 0;
            int insertPosition = 0;
            boolean found = false;
            for (NodeItem ni : items) {
                count++;
                if (count > 2) {
                    break;
                }
                if (ni.node.getType().equals("header")) {
                    // When a header is among the first two items, the banner goes to index 1,
                    // otherwise to index 0. Example: [header, A] becomes [header, noNetworkItem,
                    // A]. The grid then scrolls back to the top so the banner is visible.
                    insertPosition = 1;
                }
                if (ni.node.getType().equals("noNetworkItem")) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                NodeItem tempNode = new NodeItem();
                tempNode.node.setType("noNetworkItem");
                items.add(insertPosition, tempNode);
                hotelAdapter.notifyItemInserted(insertPosition);
                gridLayoutManager.scrollToPosition(0);

            }
        } catch (Exception e) {
            AppLog.error("HotelInfoServicesActivity", "Exception!!!", e);
        }
    }

    /**
     * When the adapter or the list is missing, or the activity is stopped, it only raises
     * dataReady. Otherwise it notifies the adapter and raises dataReady in a later message on the
     * RecyclerView's queue rather than immediately.
     */
    private void refreshAdapter() {
        if (hotelAdapter == null || stopped || items == null) {
            dataReady = true;
        } else {
            hotelAdapter.notifyDataSetChanged();
            hotelRecyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    dataReady = true;
                }
            });
        }
    }
    /**
     * Behaves the same as refreshAdapter. The sync loop's FirebaseService branch calls it after
     * rebuilding.
     */
    private void refreshAdapterAgain() {
        if (hotelAdapter == null || stopped || items == null) {
            dataReady = true;
        } else {
            hotelAdapter.notifyDataSetChanged();
            hotelRecyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    dataReady = true;
                }
            });
        }
    }
    private void hideSpinner() {
        spinnerLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike the two methods above, this does not check stopped. The first list built by loadItems
     * therefore still reaches the adapter if the activity was stopped while the load was running.
     */
    private void refreshAdapterOnUi() {
        if (hotelAdapter == null || items == null) {
            dataReady = true;
        } else {
            hotelAdapter.notifyDataSetChanged();
            HotelInfoServicesActivity activity = this;
            hotelRecyclerView.post(()->activity.markDataReady());
        }
    }

    private void markDataReady() {
        dataReady = true;
    }

    /**
     * "Not a visitor" button. It records the time so that onStart asks again after 30 minutes,
     * resets the stored time count and starts the load that onStart skipped while the dialog was
     * open.
     */
    private void onVisitorDenied(DialogInterface dialogInterface, int i) {
        visitorDialogShown = false;
        locationState = LocationState.OUTSIDE_BY_USER_ANSWER;
        lastDecisionTime = System.currentTimeMillis();
        AppPreferences.getInstance().setTimeCount(0);
        startLoadingItems();
    }

    /**
     * Loop body of the context sync, run on its own HandlerThread. It wakes every 5 seconds, and
     * only when dataReady is true does it look for new context values. Each rebuild it queues
     * lowers dataReady, so the next polls wait until the adapter has been refreshed.
     */
    private void syncContextInBackground(HandlerThread handlerThread, boolean notify) {
        try {
            // The loop ends when onStop sets stopped, or when a newer startContextSync has
            // replaced the latest thread name.
            while (!stopped && handlerThread.getName().contains(AppData.getInstance().getLastThreadName_1())) {
                try {
                    // An interrupt only shortens the current wait. The loop condition is checked
                    // again afterwards.
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {

                }
                if (dataReady) {
                    try {
                        if (!notify) {
                            // Server-polling mode. When offline it only makes sure the offline
                            // banner is shown, and the list is not rebuilt.
                            if (!DeviceUtils.isNetworkAvailable()) {
                                this.activity.runOnUiThread(()->showNoNetworkItem());
                            } else {
                                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                ResponseData responseData = HttpRequestHelper.sendGetRequestInOwnThread("https://backend.example/rest/partner/contextvalues/" + AppPreferences.getInstance().getHotelId());
                                if (responseData != null && responseData.getCode() == 200) {
                                    Map<String, Object> responseBody = responseData.getBody();
                                    if (responseBody != null && !responseBody.isEmpty()) {
                                        // The TreeMap sorts the keys, so the same values always
                                        // serialise to the same string and the comparison with
                                        // lastContextValues is stable. Example: {wifi:true,
                                        // spa:false} becomes "spa:false@@wifi:true".
                                        Map<String, Object> body = new TreeMap<>(responseBody);
                                        boolean changed;
                                        //noinspection SynchronizeOnNonFinalField
                                        synchronized (FirebaseService.lock) {
                                            Map<String, String> alteredPartners = AppPreferences.getInstance().getMap("partnersInAlterMode");
                                            String currentOwnerToControl;
                                            StringBuilder sb = new StringBuilder();
                                            for (Map.Entry<String, Object> entry : body.entrySet()) {
                                                // Entries with a null key or a null value are left
                                                // out of the string entirely.
                                                if (entry.getKey() != null && entry.getValue() != null) {
                                                    currentOwnerToControl = entry.getValue().toString();
                                                    if (!sb.toString().isEmpty()) {
                                                        sb.append("@@");
                                                    }
                                                    sb.append(entry.getKey());
                                                    sb.append(":");
                                                    sb.append(currentOwnerToControl);
                                                }
                                            }
                                            currentOwnerToControl = sb.toString();
                                            if (lastContextValues == null) {
                                                lastContextValues = "";
                                            }
                                            // When there is no change, no rebuild is queued. A new
                                            // string is stored under "<hotelId>_cv" and kept as
                                            // the new baseline.
                                            if (!currentOwnerToControl.equals(lastContextValues)) {
                                                alteredPartners.put(AppPreferences.getInstance().getHotelId() + "_cv", currentOwnerToControl);
                                                AppPreferences.getInstance().storeMap(alteredPartners, "partnersInAlterMode");
                                                lastContextValues = currentOwnerToControl;
                                                changed = true;
                                            } else {
                                                changed = false;
                                            }
                                        }

                                        if (changed) {
                                            Map<String, Boolean> map = new HashMap<>();
                                            //noinspection SynchronizeOnNonFinalField
                                            synchronized (FirebaseService.lock) {
                                                // The string is read back from preferences rather
                                                // than from the local StringBuilder. Pairs are split
                                                // on "@@" and then on ":". Only pairs with exactly
                                                // two parts count, and only the exact text "true"
                                                // gives true. Example: "a:true@@b:x:y@@c:TRUE" gives
                                                // {a:true, c:false}.
                                                String value = AppPreferences.getInstance().getMap("partnersInAlterMode").get(AppPreferences.getInstance().getHotelId() + "_cv");
                                                if (value != null && !value.isEmpty()) {
                                                    try {
                                                        String[] pairs = value.split("@@");
                                                        for (String pair : pairs) {
                                                            if (!pair.isEmpty()) {
                                                                String[] pairContent = pair.split(":");
                                                                if (pairContent.length == 2) {
                                                                    boolean on = pairContent[1].equals("true");
                                                                    map.put(pairContent[0], on);
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        AppLog.error("HotelInfoServicesActivity", "Exception!!!", e);
                                                    }

                                                }
                                            }

                                            // Lowered before posting so the loop skips its
                                            // following wakes until refreshAdapter raises the flag
                                            // again.
                                            dataReady = false;
                                            this.activity.runOnUiThread(()->{
                                                try {
                                                    buildItems(map);
                                                } catch (Exception e2) {
                                                    AppLog.error("HotelInfoServicesActivity", "Exception!!!", e2);
                                                    // When buildItems throws, no refresh runs and
                                                    // dataReady stays false, which means this loop keeps
                                                    // skipping its polls.
                                                    return;
                                                }
                                                refreshAdapter();
                                            });
                                        }
                                    }

                                }
                            }
                        } else {
                            // Push mode. The loop only rebuilds when
                            // FirebaseService.contextValuesReady is set, and it then parses the
                            // values stored under "<hotelId>_cv" the same way as above. When
                            // nothing is ready and the device is offline, it shows the offline
                            // banner.
                            if (FirebaseService.contextValuesReady) {
                                Map<String, Boolean> map = new HashMap<>();
                                //noinspection SynchronizeOnNonFinalField
                                synchronized (FirebaseService.lock) {
                                    String value = AppPreferences.getInstance().getMap("partnersInAlterMode").get(AppPreferences.getInstance().getHotelId() + "_cv");
                                    if (value != null && !value.isEmpty()) {
                                        try {
                                            String[] pairs = value.split("@@");
                                            for (String pair : pairs) {
                                                if (!pair.isEmpty()) {
                                                    String[] pairContent = pair.split(":");
                                                    if (pairContent.length == 2) {
                                                        boolean on = pairContent[1].equals("true");
                                                        map.put(pairContent[0], on);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            AppLog.error("HotelInfoServicesActivity", "Exception!!!", e);
                                        }

                                    }
                                }

                                dataReady = false;
                                HotelInfoServicesActivity activity = this;
                                this.activity.runOnUiThread(()->{
                                    try {
                                        activity.buildItems(map);
                                    } catch (Exception e2) {
                                        AppLog.error("HotelInfoServicesActivity", "Exception!!!", e2);
                                        return;
                                    }
                                    activity.refreshAdapterAgain();
                                });
                            } else {
                                if (!DeviceUtils.isNetworkAvailable()) {
                                    this.activity.runOnUiThread(()->showNoNetworkItem());
                                }
                            }

                        }
                    } catch (Exception e2) {
                        AppLog.error("HotelInfoServicesActivity", "Exception!!!", e2);
                    } finally {
                        // The flag is cleared after every poll that ran with dataReady true,
                        // whichever branch ran.
                        FirebaseService.contextValuesReady = false;

                    }
                }
            }
        } catch (Exception e) {
            AppLog.error("HotelInfoServicesActivity", "Exception!!!", e);
        } finally {
            // Quitting the thread's looper here lets the thread end once the loop has exited.
            handlerThread.quit();
        }
    }

    /**
     * Called with Play Core's update info. When an update is available, it asks the backend for a
     * status keyed by "<package>_<versionCode>", for example "com.example_42". Status "1" starts a
     * flexible flow with request code 1001 if that type is allowed. Status "2" starts an immediate
     * flow with code 1002 if that type is allowed. Any other status does nothing.
     */
    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        try {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                String pkgName = getPackageName();
                PackageInfo pkgInfo = getPackageManager().getPackageInfo(pkgName, 0);
                String versionCode = String.valueOf(pkgInfo.versionCode);
                ResponseData responseData = HttpRequestHelper.sendGetRequest("https://backend.example/rest/site/androidUpdateStatus/" + (pkgName + "_" + versionCode));
                if (responseData.getCode() == 200) {
                    if (responseData.getBody().get("appupdatestatus").equals("1")) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            updateType = 1;
                            // The install listener is registered before the flow starts so that
                            // the DOWNLOADED state reaches handleInstallState. If starting the
                            // flow throws, the listener is removed again.
                            appUpdateManager.registerListener(installListener);
                            try {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, HotelInfoServicesActivity.this, 1001);
                            } catch (Exception e) {
                                AppLog.error("HotelInfoServicesActivity", "Exception!!!", e);
                                unregisterInstallListener();
                            }

                        }
                    } else if (responseData.getBody().get("appupdatestatus").equals("2")
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        updateType = 2;
                        appUpdateManager.registerListener(installListener);
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, HotelInfoServicesActivity.this, 1002);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error("HotelInfoServicesActivity", "Exception!!!", e);
            unregisterInstallListener();
        }
    }

    /**
     * Acts only on the DOWNLOADED state. After a flexible update it shows a restart dialog that a
     * touch outside cannot cancel, and its button calls completeUpdate. After an immediate update
     * it calls completeUpdate straight away. In both cases the listener is removed, so later
     * states are ignored.
     */
    private void handleInstallState(InstallState installState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            if (updateType == 1) {
                Dialog dialog = AlertDialogBuilder.InstanceHolder.getInstance().createSingleButtonDialog(HotelInfoServicesActivity.this,
                        null, getString(R.string.update_just_download), getString(R.string.restart), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                unregisterInstallListener();
                                appUpdateManager.completeUpdate();
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                unregisterInstallListener();

            } else {
                if (updateType == 2) {
                   unregisterInstallListener();
                    appUpdateManager.completeUpdate();
                }
            }
        }
    }

    /**
     * Failure listener for the update-info task in checkAppUpdate.
     */
    private static void logException(Exception e) {
        AppLog.error("HotelInfoServicesActivity", "Exception!!!", e);
    }

    /**
     * Background half of startLoadingItems. Step one parses the stored context values into the
     * condition map. Step two, when online, fetches fresh values and stores them. Step three waits
     * for ads. Step four posts buildItems and refreshAdapterOnUi to the UI thread. The context
     * steps run only when a hotel is set and the node has child conditions.
     */
    private void loadItems(boolean isOnline, HandlerThread handlerThread) {
        try {
            // With no hotel, or with no child conditions, this map stays empty, and buildItems
            // then fails every value-based visibility condition.
            Map<String, Boolean> map = new HashMap<>();
            if (AppPreferences.getInstance().getHotelId() != null && node.isHasChildConditions()) {
                //noinspection SynchronizeOnNonFinalField
                synchronized (FirebaseService.lock) {
                    String value = AppPreferences.getInstance().getMap("partnersInAlterMode").get(AppPreferences.getInstance().getHotelId() + "_cv");
                    if (value != null && !value.isEmpty()) {
                        try {
                            String[] pairs = value.split("@@");
                            for (String pair : pairs) {
                                if (!pair.isEmpty()) {
                                    String[] pairContent = pair.split(":");
                                    if (pairContent.length == 2) {
                                        boolean on = pairContent[1].equals("true");
                                        map.put(pairContent[0], on);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppLog.error("HotelInfoServicesActivity", "Exception!!!", e);
                        }

                    }
                }

            }
            if (AppPreferences.getInstance().getHotelId() != null && node.isHasChildConditions() && isOnline) {
                try {
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    ResponseData responseData = HttpRequestHelper.sendGetRequestInOwnThread("https://backend.example/rest/partner/contextvalues/" + AppPreferences.getInstance().getHotelId());
                    if (responseData != null && responseData.getCode() == 200) {
                        Map<String, Object> responseBody = responseData.getBody();
                        if (responseBody != null && !responseBody.isEmpty()) {
                            Map<String, Object> body = new TreeMap<>(responseBody);
                            StringBuilder sb = new StringBuilder();
                            // Unlike the sync loop, every non-empty key is kept here, and a null
                            // value counts as false. Only non-null values go into the stored
                            // string. Example: {b:"true", a:null} gives the map {a:false, b:true}
                            // and the string "b:true".
                            Map<String, Boolean> tmpMap = new HashMap<>();
                            try {
                                for (Map.Entry<String, Object> entry : body.entrySet()) {
                                    boolean val = false;
                                    if (entry.getKey() != null && !entry.getKey().isEmpty()) {

                                        if (entry.getValue() != null) {
                                            String sVal = entry.getValue().toString();
                                            val = sVal.equals("true");
                                            if (!sb.toString().isEmpty()) {
                                                sb.append("@@");
                                            }
                                            sb.append(entry.getKey());
                                            sb.append(":");
                                            sb.append(sVal);
                                        }
                                        tmpMap.put(entry.getKey(), val);
                                    }
                                }
                                if (!tmpMap.isEmpty()) {
                                    String currentValues = sb.toString();
                                    // Setting the baseline here means the first poll of the sync
                                    // loop sees no change for the same values, so it does not
                                    // rebuild again.
                                    lastContextValues = currentValues;
                                    map = tmpMap;
                                    //noinspection SynchronizeOnNonFinalField
                                    synchronized (FirebaseService.lock) {
                                        Map<String, String> alteredPartners = AppPreferences.getInstance().getMap("partnersInAlterMode");
                                        alteredPartners.put(AppPreferences.getInstance().getHotelId() + "_cv", currentValues);
                                        AppPreferences.getInstance().storeMap(alteredPartners, "partnersInAlterMode");
                                    }
                                }
                            } catch (Exception e) {
                                AppLog.error("HotelInfoServicesActivity", "Exception!!!", e);
                            }

                        }
                    }
                } catch (Exception e3) {
                    AppLog.error("HotelInfoServicesActivity", "Exception!!!", e3);
                }
            }
            // wait up to about four seconds for the ads to be loaded
            int count = 0;
            // Counts from 1 to 9 and sleeps after counts 1 to 8. That is at most eight 500 ms
            // sleeps, about 4 seconds, before the list is built without ads.
            while (true) {
                count++;
                if (adsLoaded || count > 8) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
            }
            Map<String, Boolean> finalMap = map;
            HotelInfoServicesActivity activity = this;
            this.activity.runOnUiThread(()->{
                try {
                    activity.buildItems(finalMap);
                } catch (Exception e7) {
                    // When buildItems fails, the adapter is not refreshed and dataReady is raised
                    // directly, so polling can resume.
                    dataReady = true;
                    AppLog.error("HotelInfoServicesActivity", "Exception!!!", e7);
                    return;
                }
                activity.refreshAdapterOnUi();
            });
        } catch (Exception e7) {
            dataReady = true;
            AppLog.error("HotelInfoServicesActivity", "Exception!!!", e7);
        }
        finally {
            FirebaseService.contextValuesReady = false;
            handlerThread.quit();
            HotelInfoServicesActivity activity = this;
            this.activity.runOnUiThread(()->activity.hideSpinner());
        }
    }


    /**
     * "Yes, visitor" button. The inside state is static and lastDecisionTime is not touched, so
     * onStart asks again only after the state changes. That happens when the stored time count
     * exceeds 30.
     */
    private void onVisitorConfirmed(DialogInterface dialogInterface, int i) {
        visitorDialogShown = false;
        locationState = LocationState.INSIDE_BY_USER_ANSWER;
        AppPreferences.getInstance().setTimeCount(0);
        startLoadingItems();
    }

    /**
     * Flattens a view tree into a list for goToChild. A leaf returns itself. A group adds itself
     * and then each child's flattened list, once per child. Example: a group G with leaf children
     * a and b gives [G, a, G, b].
     */
    private ArrayList<View> collectChildViews(View view) {
        if (!(view instanceof ViewGroup)) {
            ArrayList<View> result = new ArrayList<>();
            result.add(view);
            return result;
        }
        ArrayList<View> result = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(view);
            viewArrayList.addAll(collectChildViews(child));
            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * Rebuilds items from the node's child ids on the UI thread. The order is: a leading header
     * when there is a description and it does not go under the children, then the offline banner,
     * then the filtered children, then the journal node if present, then a trailing header when
     * the description goes under the children, then the news "more info" row. It may add
     * "node_<id>_passed" entries to the conditions map it is given.
     */
    private void buildItems(Map<String, Boolean> conditions) {

        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();

        boolean showNews = false;
        // Header rows carry no content of their own. They are empty nodes typed "header".
        if (!node.isTextUnderChildren() && node.getDescription() != null && !node.getDescription().trim().isEmpty()) {
            NodeItem firstItem = new NodeItem();
            firstItem.node.setType("header");
            items.add(firstItem);
        }

        // When offline, the banner is added unless that content is marked "100" in a preference
        // map. City nodes check "citiesViewMode" for the destination id. Hotel nodes without child
        // conditions check "hotelsLoad" for the hotel id. Hotel nodes with child conditions always
        // get the banner.
        if (!DeviceUtils.isNetworkAvailable()) {
            NodeItem tempNode = null;
            if (!hotelMode) {
                String dId = AppPreferences.getInstance().getDestinationId();
                Map<String, String> viewMapCities = AppPreferences.getInstance().getMap("citiesViewMode");
                if (viewMapCities.get(dId) == null || !viewMapCities.get(dId).equals("100")) {
                    tempNode = new NodeItem();
                    tempNode.node.setType("noNetworkItem");
                    items.add(tempNode);
                }
            } else if (node.isHasChildConditions()) {
                tempNode = new NodeItem();
                tempNode.node.setType("noNetworkItem");
                items.add(tempNode);
            }
            else {
                String hotelLoadInfoUrl = AppPreferences.getInstance().getMap("hotelsLoad").get(AppPreferences.getInstance().getHotelId());
                if (hotelLoadInfoUrl == null || !hotelLoadInfoUrl.equals("100")) {
                    tempNode = new NodeItem();
                    tempNode.node.setType("noNetworkItem");
                    items.add(tempNode);
                }
            }

        }
        Map<String, Node> nodesMap;
        // When the node is the current subdestination, it gets an empty child id list if it had
        // none.
        if (node.getId().equals(AppData.getInstance().getCurrentSubdestinationId())) {
            if (node.getChildNodeIds() == null) {
                node.setChildNodeIds(new ArrayList<>());
            }
        } else if (!node.getId().equals(AppPreferences.getInstance().getDestinationId())
                && (AppPreferences.getInstance().getHotelId() == null || !node.getId().equals(AppPreferences.getInstance().getHotelId()) || AppPreferences.getInstance().getHotelCityId() == null)
                && node.getLat() != 0.0d) {
            node.getLng();
        }
        // The news row is only added for hotel-owned nodes whose slug is "actual-news".
        if (node.getOwnerType() != null && node.getOwnerType().equals("HTL") && node.getSlug() != null && node.getSlug().equals("actual-news")) {
            showNews = true;
        }
        nodesMap = new HashMap<>();
        if (node.getChildNodeIds() != null) {
            nodesMap = AppData.getInstance().getDestination().getNodes(node.getChildNodeIds());
        }
        // For hotel nodes with child conditions, a child that QuestionsHelper lists as skipped or
        // answered with a value starting with "passed" adds "node_<childId>_passed" = true. A
        // condition of that form on a child can then pass.
        if (hotelMode && node.getChildNodeIds() != null && node.isHasChildConditions()) {
            Map<String, String> skipped = QuestionsHelper.getSkipped();
            Map<String, String> answered = QuestionsHelper.getAnswered();
            if (!skipped.isEmpty() || !answered.isEmpty()) {
                for (String nodeId : node.getChildNodeIds()) {
                    Node nd = nodesMap.get(nodeId);
                    if (nd != null) {

                        String skippedId = skipped.get(nd.getId());
                        String answeredId;
                        if (skippedId != null && skippedId.startsWith("passed")) {
                            conditions.put("node_" + nd.getId()+"_passed", true);
                        }
                        else if ((answeredId = answered.get(nd.getId())) != null && answeredId.startsWith("passed")) {
                            conditions.put("node_" + nd.getId()+"_passed", true);
                        }
                    }
                }
            }
        }
        NodeItem cityEventsNode = null;
        if (node.getChildNodeIds() != null) {
            boolean isMobileGuideAdded = false;
            boolean isCityJourlalAdded = false;
            for (String nodeId : node.getChildNodeIds()) {
                Node nd = nodesMap.get(nodeId);
                if (nd == null) {
                    continue;
                }
                // Children not owned by a hotel are dropped when their id is "my_points" or their
                // slug contains "weather" or "emergency".
                if (nd.getOwnerType() == null || !nd.getOwnerType().equals("HTL")) {
                    if (nd.getId().equals("my_points") || (nd.getSlug() != null && nd.getSlug().contains("weather")) || (nd.getSlug() != null && nd.getSlug().contains("emergency"))) {
                        continue;
                    }
                }

                // Only the first "mobile_guide" and the first "city_services_jourlal" are kept.
                // Later duplicates in the child id list are skipped.
                if (nd.getId().equals("mobile_guide") && isMobileGuideAdded) {
                    continue;
                }
                if (nd.getId().equals("mobile_guide")) {
                    isMobileGuideAdded = true;
                }

                if (nd.getId().equals("city_services_jourlal") && isCityJourlalAdded) {
                    continue;
                }
                if (nd.getId().equals("city_services_jourlal")) {
                    isCityJourlalAdded = true;
                }


                // The journal node is held back here and appended after all the other children.
                if (nd.getId().equals("city_services_jourlal"))
                {
                    cityEventsNode = new NodeItem(nd);
                }
                else {
                    NodeItem nodeItem = new NodeItem(nd);
                    // Condition rules apply only to hotel nodes with child conditions. Visible
                    // conditions are comma-separated, and every one must pass or the tile is
                    // hidden. "location" passes only when inside by user answer. "outsidelocation"
                    // passes in any other state. Any other name passes only when the map holds
                    // true for it, and it always fails when the map is empty. Example:
                    // "wifi,outsidelocation" with {wifi:true} and OUTSIDE_BY_USER_ANSWER shows the
                    // tile.
                    if (hotelMode && node.isHasChildConditions()) {
                        boolean showNode = true;


                        try {
                            if (nd.getVisibleConditions() != null && !nd.getVisibleConditions().isEmpty()) {
                                for (String cond : nd.getVisibleConditions().split(",")) {
                                    if (cond.equals("location")) {
                                        if (locationState != LocationState.INSIDE_BY_USER_ANSWER) {
                                            showNode = false;
                                            break;
                                        }
                                    } else {
                                        if (cond.equals("outsidelocation")) {
                                            if (locationState != LocationState.INSIDE_BY_USER_ANSWER) {
                                                continue;
                                            }
                                        }
                                        else if (!conditions.isEmpty()) {
                                            Boolean value = conditions.get(cond);
                                            if (value != null && value) {
                                                continue;
                                            }
                                        }
                                        showNode = false;
                                        break;
                                    }
                                }
                            }

                            if (showNode) {
                                // Unlock conditions follow the same rules, but a failure only
                                // marks the tile as locked. The tile is still added to the list.
                                if (nd.getUnlockConditions() != null && !nd.getUnlockConditions().isEmpty()) {
                                    for (String cond : nd.getUnlockConditions().split(",")) {
                                        if (!cond.equals("location")) {
                                            if (cond.equals("outsidelocation")) {
                                                if (locationState != LocationState.INSIDE_BY_USER_ANSWER) {
                                                    continue;
                                                }
                                            }
                                            else if (!conditions.isEmpty()) {
                                                Boolean value = conditions.get(cond);
                                                if (value != null && value) {
                                                    continue;
                                                }
                                            }
                                            nodeItem.locked = true;
                                            break;
                                        } else if (locationState != LocationState.INSIDE_BY_USER_ANSWER) {
                                            nodeItem.locked = true;
                                            break;
                                        }
                                    }
                                }
                                items.add(nodeItem);
                            }
                        } catch (Exception ignored) {
                        }


                    }
                    else {
                        items.add(nodeItem);
                    }
                }
            }

            if (cityEventsNode != null) {
                items.add(cityEventsNode);
            }
        }
        if (node.isTextUnderChildren() && node.getDescription() != null && !node.getDescription().trim().isEmpty()) {
            Node headerNode = new Node();
            headerNode.setType("header");
            items.add(new NodeItem(headerNode));
        }

        if (showNews) {
            if (node.getMoreInfoLink() != null && !node.getMoreInfoLink().isEmpty()) {
                if (node.getMoreInfoLinkTitle() != null && !node.getMoreInfoLinkTitle().isEmpty()) {
                    Node moreNode = new Node();
                    moreNode.setId("hotelNewsMoreInfoLink");
                    moreNode.setType("hotelNewsMoreInfoLink");
                    items.add(new NodeItem(moreNode));
                }
            }
        }

        // Keeps positions past the end of items from claiming more spans than the grid has.
        if (maxSpan > gridLayoutManager.getSpanCount()) {
            maxSpan = gridLayoutManager.getSpanCount();
        }

    }

    // true when the app may post notifications and, from Android O, the channel is not blocked
    private static boolean isNotificationChannelEnabled(Context context, String channelId) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    /**
     * True only when the node's link params hold a "news" value that is true. A missing link,
     * missing params or a missing key gives false.
     */
    private static boolean isNewsNode(Node node) {
        if (node.getLink() == null || node.getLink().getParams() == null || node.getLink().getParams().get("news") == null) {
            return false;
        }
        return (Boolean) node.getLink().getParams().get("news");
    }

    /**
     * Starts a fresh update check each time it is called. It resets updateType and creates the
     * manager and the install listener, then asks Play Core for update info. On success the result
     * goes to handleUpdateInfo and on failure the error is logged. The listener is only registered
     * later, by handleUpdateInfo.
     */
    public final void checkAppUpdate() {
        updateType = 0;
        appUpdateManager = AppUpdateManagerFactory.create(AGApplication.getAppContext());
        HotelInfoServicesActivity activity = this;
        installListener = installState -> activity.handleInstallState(installState);
        OnSuccessListener<AppUpdateInfo> appUpdateInfoOnSuccessListener = appUpdateInfo -> activity.handleUpdateInfo(appUpdateInfo);
        OnFailureListener onFailureListener = e -> logException(e);
        Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
        task.addOnFailureListener(onFailureListener);
        task.addOnSuccessListener(appUpdateInfoOnSuccessListener);

    }

    /**
     * Picks the activity background. In gallery mode it parses the node or gallery colour strings
     * into the colour fields, keeping the previous value when a string does not parse. It then
     * tries images and finally returns a plain colour. Outside gallery mode it returns null for
     * nodes whose parent is not the destination. Otherwise it returns the node's own background
     * image, or failing that the city logo.
     */
    @Override
    public final Drawable getDrawable2() {
        int orientation;
        int i = 0;
        if (galleryMode) {
            if (isAnimating && this.node != null) {
                // These locals shadow the colour fields. They hold strings that are parsed into
                // the int fields below.
                String backgroundColor = this.node.getGalleryBGColor() != null ? this.node.getGalleryBGColor() : getGalleryBackgroundColor();
                String fontColor = this.node.getGalleryFontColor() != null ? this.node.getGalleryFontColor() : getGalleryFontColor();
                String gradientColor = this.node.getGalleryGradientBGColor() != null ? this.node.getGalleryGradientBGColor() : getGalleryGradientColor();

                try {
                    this.backgroundColor = Color.parseColor(backgroundColor);
                } catch (Exception ignored0) {
                }
                try {
                    this.fontColor = Color.parseColor(fontColor);
                } catch (Exception ignored0) {
                }
                try {
                    this.gradientColor = Color.parseColor(gradientColor);
                } catch (Exception ignored0) {
                }
                // City mode: a colour override from preferences replaces the gradient and font
                // colours. The background then comes from the city logo, then the destination's
                // first logo, then the stored destination image, with "mobile" replaced by
                // "tablet". The literal "null" counts as no image.
                if (!hotelMode) {
                    if (AppPreferences.getInstance().getOverwriteDestColorText() != null && AppPreferences.getInstance().getOverwriteDestColor() != null) {
                        this.gradientColor = Color.parseColor(AppPreferences.getInstance().getOverwriteDestColor());
                        this.fontColor = Color.parseColor(AppPreferences.getInstance().getOverwriteDestColorText());
                    }

                    Drawable drawable = loadCityLogo();
                    if (drawable != null) {
                        return drawable;
                    }
                    Drawable cityImage = null;
                    String backgroundDrawableName = null;
                    if (AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getLogo() != null) {
                        String[] logos = AppData.getInstance().getDestination().getLogo();
                        if (logos != null && logos.length > 0) {
                            backgroundDrawableName = logos[0];
                        }
                    } else {
                        backgroundDrawableName = AppPreferences.getInstance().getDestinationImage();
                    }
                    if (backgroundDrawableName != null && !backgroundDrawableName.isEmpty()) {
                        if (!backgroundDrawableName.equals("null")) {
                            cityImage = AppData.getInstance().getBackgroundImageByName(backgroundDrawableName.replace("mobile", "tablet"), null, null, true, true, true, false);
                        }
                    }
                    if (cityImage != null) {
                        return cityImage;
                    }
                } else {
                    // Hotel mode: the stored hotel image comes first. After that Glide loads the
                    // stored image URL into the background view and backgroundApplied is set. Null
                    // is returned when Glide already gave a drawable, so the view keeps it.
                    // Otherwise the fallback colour is returned.
                    Drawable draw = loadStoredHotelImage();
                    if (draw != null) {
                        return draw;
                    }
                    ImageView bg = (ImageView) findViewById(R.id.activityBackground);
                    if (bg != null) {
                        String imagePath = AppPreferences.getInstance().getHotelImage();
                        if (imagePath == null) {
                            return new ColorDrawable(this.backgroundColor);
                        }
                        imagePath = imagePath.replace("mobile", "tablet");
                        Drawable currentDrawable = ResourceProvider.getInstance().getDrawableWithGlide(this, imagePath, bg);
                        backgroundApplied = true;
                        if (currentDrawable != null) {
                            if (hotelMode) {
                                LinearLayout ll = (LinearLayout) findViewById(R.id.shadow_not_root_node);
                                if (ll != null) {
                                    ll.setBackgroundColor(this.backgroundColor);
                                }
                            }
                            return null;
                        }
                        return new ColorDrawable(this.backgroundColor);
                    }
                }
            }

            if (this.node != null) {
                String backgroundColor = this.node.getGalleryBGColor() != null ? this.node.getGalleryBGColor() : getGalleryBackgroundColor();
                String fontColor = this.node.getGalleryFontColor() != null ? this.node.getGalleryFontColor() : getGalleryFontColor();
                String gradientColor = this.node.getGalleryGradientBGColor() != null ? this.node.getGalleryGradientBGColor() : getGalleryGradientColor();
                try {
                    this.backgroundColor = Color.parseColor(backgroundColor);
                } catch (Exception ignored0) {
                }
                try {
                    this.fontColor = Color.parseColor(fontColor);
                } catch (Exception ignored0) {
                }
                try {
                    this.gradientColor = Color.parseColor(gradientColor);
                } catch (Exception ignored0) {
                }
                if (!hotelMode) {
                    if (AppPreferences.getInstance().getOverwriteDestColorText() != null && AppPreferences.getInstance().getOverwriteDestColor() != null) {
                        this.gradientColor = Color.parseColor(AppPreferences.getInstance().getOverwriteDestColor());
                        this.fontColor = Color.parseColor(AppPreferences.getInstance().getOverwriteDestColorText());
                    }
                }
                // Landscape prefers a horizontal background and anything else uses a vertical one.
                // Only the first name in either array is used.
                orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && hasBgHorizontal(this.node)) {
                    return AppData.getInstance().getImageByName(this.node.getBgHorizontal()[0]);
                }
                if (hasBgVertical(this.node)) {
                    return AppData.getInstance().getImageByName(this.node.getBgVertical()[0]);
                }
                // look for a background in the parent nodes
                Node nodeForMap = null;
                // Walks up the parent chain until some ancestor has a background. With i starting
                // at 0 and stopping once ++i exceeds 10, at most 11 ancestors are checked. The
                // walk also stops at a missing parent id or an unknown node.
                while (true) {
                    if (i == 0) {
                        nodeForMap = this.node;
                    } else if (nodeForMap == null) {
                        break;
                    }

                    String nodesParentId = nodeForMap.getParentId();
                    if (nodesParentId == null) {
                        break;
                    }
                    nodeForMap = AppData.getInstance().getNodeById(nodesParentId);
                    if (nodeForMap == null) {
                        break;
                    }
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE && hasBgHorizontal(nodeForMap)) {
                        return AppData.getInstance().getImageByName(nodeForMap.getBgHorizontal()[0]);
                    }
                    if (hasBgVertical(nodeForMap)) {
                        return AppData.getInstance().getImageByName(nodeForMap.getBgVertical()[0]);
                    }

                    if (++i > 10) {
                        break;
                    }
                }

            }
            return new ColorDrawable(this.backgroundColor);
        }
        // Outside gallery mode, only nodes directly under the destination, or nodes without a
        // parent, get a background here.
        if (this.node != null && this.node.getParentId() != null && !this.node.getParentId().equals(AppPreferences.getInstance().getDestinationId())) {
            return null;
        }
        // The destination node with showBackground set and at least three logos uses logo index 2
        // as both its horizontal and its vertical background, and records its id in
        // backgroundNodeId.
        if (this.node != null && this.node.getId().equals(AppPreferences.getInstance().getDestinationId()) && this.node.isShowBackground() && AppData.getInstance().getDestination().getLogo() != null && AppData.getInstance().getDestination().getLogo().length > 2) {
            String[] bgImg = new String[]{AppData.getInstance().getDestination().getLogo()[2]};
            this.node.setBgHorizontal(bgImg);
            this.node.setBgVertical(bgImg);
            backgroundNodeId = this.node.getId();
        }
        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && hasBgHorizontal(this.node)) {
            return AppData.getInstance().getImageByName(this.node.getBgHorizontal()[0]);
        }
        if (hasBgVertical(this.node)) {
            return AppData.getInstance().getImageByName(this.node.getBgVertical()[0]);
        }
        return loadCityLogo();
    }

    /**
     * Tile click handler. Clicks within 1000 ms of the previous handled click are ignored,
     * measured on the elapsed-realtime clock. The node id is then tried against several cases in
     * turn: the news more-info row, an ad, the offers root, a known node that opens the fast map,
     * an attached info document, and finally any other node, which is opened with openNode.
     */
    @Override
    public final void onViewString(View view, String nodeId) {
        if (nodeId != null && !nodeId.isEmpty()) {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastCheckTime > 1000) {
                lastCheckTime = currentTime;
                if (nodeId.equals("hotelNewsMoreInfoLink") && node.getMoreInfoLink() != null && !node.getMoreInfoLink().isEmpty()) {
                    String url = node.getMoreInfoLink();
                    Intent i = new Intent(this, WebActivity2.class);
                    i.putExtra("key_url", url);
                    i.putExtra("title", node.getMoreInfoLinkTitle());
                    startActivity(i);
                    return;
                }
                // Ad ids are handed to onAdClicked instead of being opened as nodes.
                if (AdsManager.getInstance().getAdById(nodeId) != null) {
                    onAdClicked(nodeId);
                    return;
                }
                if (nodeId.equals(AppData.getInstance().getOffersRootNodeId())) {
                    recycleViewTree(view);
                    return;
                }

                Node currentNode = AppData.getInstance().getNodeById(nodeId);
                // An id that is not found may belong to an offers child. Rebuilding the offers
                // node from the offers root registers it, and the lookup is tried once more.
                if (currentNode == null) {
                    AdsManager.getInstance().buildOffersNode(AppData.getInstance().getNodeById(AppData.getInstance().getOffersRootNodeId()));
                    currentNode = AppData.getInstance().getNodeById(nodeId);
                }
                if (currentNode == null) {
                    return;
                }
                // Opening a node that has a location makes it the current subdestination.
                if (currentNode.getLocation() != null) {
                    AppData.getInstance().setCurrentSubdestinationId(nodeId);
                }
                if (currentNode.getActivityClassName() != null && currentNode.getActivityClassName().equals(".FastMapActivity")) {
                    // Before the fast map opens, a prompt offers to install Google TTS. It appears
                    // only when the TTS engine is unavailable, the Google TTS package is not
                    // installed and the device is online. The market intent uses request code 103,
                    // and a missing store is only logged.
                    if (!TtsEngine.getInstance().isAvailable() && !DeviceUtils.getInstance().isPackageInstalled("com.google.android.tts") && DeviceUtils.isNetworkAvailable()) {
                        Dialog dialog = AlertDialogBuilder.InstanceHolder.getInstance().createDialogFromResources(this, R.string.attention,
                                R.string.tts_install_text, R.string.dialog_ok,
                                android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int id) {
                                        try {
                                            startActivityForResult(new Intent("android.intent.action.VIEW").setData(Uri.parse("market://details?id=com.google.android.tts")), 103);
                                        } catch (ActivityNotFoundException e) {
                                            AppLog.error("HotelInfoServicesActivity", "Failed ti install Google TTS from Google Play", e);
                                        }
                                    }
                                }, null);
                        dialog.show();
                    }
                    // Setting dialogShown makes the next onPause return early instead of toggling
                    // the music.
                    dialogShown = true;
                    SpeechQueue.getInstance().callbackQueue.clear();
                    TtsPlayer.getInstance().playOrResume();
                    openNode(currentNode);
                    RouteController.getInstance().post(new TextEvent(false));
                } else {
                    Map<String, Object> extraParams = new HashMap<>();
                    HashMap<String, Object> params = new HashMap<>();
                    // Gives the node an empty params map when it has none, because the journal
                    // branch below writes into it.
                    if (currentNode.getParams() == null) {
                        currentNode.setParams(params);
                    }
                    if (node.getParams() != null && node.getParams().get("speType") != null) {
                        AppData.getInstance().setCurrentSpeType("" + node.getParams().get("speType"));
                    }
                    // Info nodes that come from an attachment open the information activity at
                    // document "0" and skip openNode.
                    if (IHotelNode.NODE_TYPE.INFO.name().equals(currentNode.getType()) && currentNode.isFromAttachment()) {
                        extraParams.put("nodeId", currentNode.getId());
                        extraParams.put("documentNumber", "0");
                        extraParams.put("activityTitle", currentNode.getName());
                        openActivity(".hotels.HotelInfoInformationActivity", extraParams);
                        return;
                    }
                    applyBackgroundParams(currentNode);
                    // The offers root is rebuilt before it opens when the current subdestination
                    // is set and is not this id.
                    if (currentNode.getId().equals(AppData.getInstance().getOffersRootNodeId())) {
                        if (AppData.getInstance().getCurrentSubdestinationId() != null && !AppData.getInstance().getCurrentSubdestinationId().equals(nodeId)) {
                            currentNode = AdsManager.getInstance().buildOffersNode(currentNode);
                        }

                    }

                    if (nodeId.equals("city_services_jourlal")) {
                        currentNode.getParams().put("isShowHeaderText", true);
                    }

                    dialogShown = true;
                    openNode(currentNode);

                }
            }
        }
    }


    /**
     * Empties the ad search box and sets the clear flag in AppData. A screen opened by a search
     * goes back. Any other screen reruns searchAds with the empty word, which lists every ad id.
     */
    public void clearAds(View view) {
        EditText searchAds = (EditText) findViewById(R.id.simpleSearchAdsET);
        searchAds.setText("");
        AppData.getInstance().setClearSearch(true);
        if (startedBySearch) {
            onBackPressed();
        } else {
            searchAds(view);
        }
    }

    /**
     * Same as clearAds, but for the POI search box, and it reruns searchPois.
     */
    public void clearSearch(View view) {
        ((EditText) findViewById(R.id.simpleSearchView)).setText("");
        AppData.getInstance().setClearSearch(true);
        if (startedBySearch) {
            onBackPressed();
        } else {
            searchPois(view);
        }
    }

    /**
     * Called from a tile view. It finds the first ImageView in the flattened tree whose toString
     * contains "rightIV" and reads its tag as "<nodeId>_<suffix>". Example: the tag "abc_2" opens
     * node "abc". A tag without an underscore stops the search without opening anything.
     */
    public void goToChild(View view) {
        if (view == null) {
            return;
        }
        ArrayList<View> vs = collectChildViews(view);
        for (View v : vs) {
            if (v instanceof ImageView) {
                if (v.toString().contains("rightIV")) {
                    String nodeId = (String) v.getTag();
                    if (nodeId != null && nodeId.contains("_")) {
                        nodeId = nodeId.split("_")[0];
                        onViewString(v, nodeId);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Click target that deliberately does nothing.
     */
    public void noAction(View view) {
    }


    /**
     * When the services list fragment's view is showing, back closes that list instead of leaving
     * the screen.
     */
    @Override
    public void onBackPressed() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE && frameLayout != null) {
            closeServicesList();
            return;
        }
        super.onBackPressed();
        // Leaving a non-root node sets dialogShown, so this screen's onPause does not toggle the
        // hotel music.
        if (!isRootNode) {
            dialogShown = true;
        }
    }

    /**
     * "No" button on the subscribe prompt. Offline it shows a toast. For non-news nodes it
     * unsubscribes at once. For news nodes it asks for confirmation first and unsubscribes only on
     * the positive button.
     */
    public void onClickNotifyNo(final View view) {
        if (!DeviceUtils.isNetworkAvailable()) {
            showToast(getResources().getString(R.string.network_unavailable));
        } else if (!isNewsNode(node)) {
            unsubscribeFromPush();
        } else {
            AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(view.getContext(), "",
                    getResources().getString(R.string.latest_news_and_special_offers_tip) + " " + AppPreferences.getInstance().getHotelName(), view.getContext().getString(R.string.going_on), view.getContext().getString(R.string.text_button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            unsubscribeFromPush();
                        }
                    }, null, R.layout.alert_dialog_white).show();

        }
    }

    /**
     * "Yes" button on the subscribe prompt. Offline it shows a toast. When notifications or the
     * app's channel are blocked, it offers the app notification settings. Otherwise it moves the
     * hotel id into the enabled owners set, subscribes through FirebaseService and refreshes the
     * prompt.
     */
    public void onClickNotifyYes(View view) {
        if (!DeviceUtils.isNetworkAvailable()) {
            showToast(getResources().getString(R.string.network_unavailable));
        } else if (!isNotificationChannelEnabled(this, AGApplication.getInstance().getString(R.string.app_name_any))) {
            AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(this, "",
                    getString(R.string.allow_push),
                    getString(R.string.go_to_settings),
                    getString(R.string.text_button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                            // Both the "android.provider.extra.APP_PACKAGE" extra and the
                            // "app_package" and "app_uid" pair are set, so the settings screen
                            // gets the package under either set of keys.
                            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                            intent.putExtra("app_package", getPackageName());
                            intent.putExtra("app_uid", getApplicationInfo().uid);
                            startActivity(intent);
                        }
                    }, null, R.layout.alert_dialog_white).show();
        } else {
            AppPreferences.getInstance().addEnPushOwner(AppPreferences.getInstance().getHotelId());
            AppPreferences.getInstance().removeDisPushOwner(AppPreferences.getInstance().getHotelId());
            FirebaseService.subscribe();
            View subscripeLayout = findViewById(R.id.subscribe_layout);
            if (subscripeLayout != null) {
                if(isNewsNode(node)) {
                    showSubscribeLayout();
                }else {
                    subscripeLayout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Builds the screen for the node named in the intent, or for the hotel root when there are no
     * extras. The order matters. The node is resolved before anything else, the flags (gallery,
     * root, hotel mode) before the adapter, and the adapter before the push and map controls.
     * Items are not loaded here; onStart starts the load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the field is already set whenever a background thread
        // reaches it.
        activity = this;
        isLocked = false;
        isNotificationsOn = false;

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            startedBySearch = extras.getBoolean("startedBySearch");
            currentNodeId = extras.getString("nodeId", null);
            if (currentNodeId != null) {
                node = AppData.getInstance().getNodeById(currentNodeId);
            }
        }
        else if (AppData.getInstance().getHotelInfo() != null) {
            node = AppData.getInstance().getNodeById(AppData.getInstance().getHotelInfo().getRootNodeId());
        }

        // Without a node the method returns before setContentView, and onStart then skips loading
        // because node is null.
        if (node == null) {
            AppLog.wtf("HotelInfoServicesActivity", "Node IS NULL!");
            return;
        }
        setContentView(R.layout.activity_hotel_info_services_first_page);

        spinnerLayout = (RelativeLayout) findViewById(R.id.spinnerRL);
        spinnerLayout.setVisibility(View.GONE);
        ProgressBar spinnerProgres = (ProgressBar) findViewById(R.id.spinnerPB);
        // The spinner is 150 dp on screen class 1 and 200 dp on class 2. Other classes keep the
        // layout size.
        if (screenSizeClass == 1) {
            spinnerProgres.getLayoutParams().height = (int) (displayMetrics.density * 150.0f);
            spinnerProgres.getLayoutParams().width = (int) (displayMetrics.density * 150.0f);
        } else if (screenSizeClass == 2) {
            spinnerProgres.getLayoutParams().height = (int) (displayMetrics.density * 200.0f);
            spinnerProgres.getLayoutParams().width = (int) (displayMetrics.density * 200.0f);
        }

        checkAppUpdate();

        cityNodeSelected = AppData.getInstance().isCityNode(node.getId());

        // The destination, the offers root and nodes whose id starts with "offers_" turn off
        // isScrollable, so the grid does not request focus after layout.
        if (AppPreferences.getInstance().getDestinationId().equals(node.getId())
                || node.getId().equals(AppData.getInstance().getOffersRootNodeId())
                || node.getId().startsWith("offers_")) {
            isScrollable = false;
        }

        showOnMapCard = (CardView) findViewById(R.id.buttonShowOnMapCV);
        if (showOnMapCard != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showOnMapCard.setRadius(0f);
        }
        setupToolbar();
        if ("GALLERY".equals(node.getLview())) {
            galleryMode = true;
        } else if ("OFFERS_CATEGORY".equals(node.getLview())) {
            offersCategory = true;
        }

        searchView = (EditText) findViewById(R.id.simpleSearchView);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                searchPois(view);
                return true;
            }
        });

        if (AppPreferences.getInstance().hasHotel() && AppData.getInstance().getHotelInfo() != null) {
            // The root node is the hotel info root. It always runs in hotel mode, and it is the
            // only node that may start the background music here.
            isRootNode = node.getId().equals(AppData.getInstance().getHotelInfo().getRootNodeId());
        }
        // Hotel-owned nodes with audio on the "poi" entry show the play control. The root node
        // starts the music unless AppData records that it was stopped by finger, and otherwise
        // only updates the play icon.
        if (node.getOwnerType() != null && node.getOwnerType().equals("HTL")) {
            AGPoi info = AppData.getInstance().getPoiById("poi");
            if (info != null && !info.poi.getAudioFiles().isEmpty()) {
                isDebugShown = true;
                AppData data = AppData.getInstance();
                data.setShowPlay(true);
                if (isRootNode) {
                    boolean isStoppedByFinger = AppData.getInstance().isStoppedByFinger();
                    if (savedInstanceState == null ? !isStoppedByFinger : !isStoppedByFinger) {
                        startMusic();
                    } else {
                        updatePlayIcon();
                    }

                }
            }
        }

        if (isRootNode) {
            hotelMode = true;
        }
        else {
            try {
                // Non-root nodes are in hotel mode only when they are hotel-owned and a hotel is
                // set. Any exception leaves the screen in city mode.
                hotelMode = node.getOwnerType() != null && node.getOwnerType().equals("HTL") && AppPreferences.getInstance().getHotelId() != null;
            } catch (Exception e) {
                hotelMode = false;
            }
        }
        // City mode hosts the common services list as a fragment tagged "777" in
        // serviceListContainer. After a restore, the retained fragment is looked up and given this
        // activity again. On a fresh start it is created when "servicesCache.json" exists and is
        // non-empty, or when the device is online.
        if (!hotelMode) {
            if (savedInstanceState != null) {
                try {
                    actionBarHelper = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
                    assert actionBarHelper != null;
                    actionBarHelper.activity = this;
                } catch (Exception ignored) {
                }
            } else {
                File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
                if (!cacheFile.exists() || cacheFile.length() == 0) {
                    if (DeviceUtils.isNetworkAvailable()) {
                        actionBarHelper = new CommonServicesListFragment();
                        actionBarHelper.activity = this;
                        actionBarHelper.setRetainInstance(true);
                        actionBarHelper.cacheFile = cacheFile;
                        getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();

                    }
                    else {
                        isSoundOn = false;
                    }
                }
                else {
                    actionBarHelper = new CommonServicesListFragment();
                    actionBarHelper.activity = this;
                    actionBarHelper.setRetainInstance(true);
                    actionBarHelper.cacheFile = cacheFile;
                    getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
                }
            }
        }
        else {
            isSoundOn = false;
        }


        hostActivity = this;
        // Title for the filter. The destination uses its real name, then the destination's name,
        // then the generic "city" string. Every other node uses its own name.
        chooseFilter(AppPreferences.getInstance().getDestinationId().equals(node.getId())
                ? (AppPreferences.getInstance().getRealDestinationName() != null ? AppPreferences.getInstance().getRealDestinationName()
                : (AppData.getInstance().getDestination() != null ? AppData.getInstance().getDestination().getName()
                : getResources().getString(R.string.city)))
                : node.getName());

        // The description WebView is built unless this is the root node while the inherited
        // isAnimating flag is set. It is handed to the adapter, which shows it in the header row.
        if (!isAnimating || !isRootNode) {

            if (AppData.getInstance().getCurrentSubdestinationId() != null && node.getChildNodeIds() != null && node.getChildNodeIds().contains(AppData.getInstance().getCurrentSubdestinationId())) {
                AppData.getInstance().setCurrentSubdestinationId(null);
            }

            if (node.getDescription() != null && !node.getDescription().trim().isEmpty()) {
                descriptionWebView = new WebView(this);

                WebViewClient webViewClient = new WebViewClient() {
                    @Override
                    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent;
                        // Links that are not http, or that AppData says should not use the
                        // embedded browser, go to an outside ACTION_VIEW. The rest open in
                        // WebActivity. A scheme that no installed app handles is ignored.
                        if (!url.startsWith("http") || !AppData.useEmbededBrowser(url)) {
                            intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        } else {
                            intent = new Intent(HotelInfoServicesActivity.this, WebActivity.class);
                            intent.putExtra("key_url", url);
                        }
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no installed app handles this scheme
                        }
                        return true;
                    }
                };
                descriptionWebView.setWebViewClient(webViewClient);
                descriptionWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                WebSettings settings = descriptionWebView.getSettings();
                // Caching, storage, geolocation, form saving and JavaScript are all off, so the
                // WebView only renders the node's static description HTML.
                settings.setAppCacheEnabled(false);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setDatabaseEnabled(false);
                settings.setDomStorageEnabled(false);
                settings.setGeolocationEnabled(false);
                settings.setSaveFormData(false);
                settings.setJavaScriptEnabled(false);
                settings.setLoadWithOverviewMode(false);
                settings.setUseWideViewPort(false);
                descriptionWebView.setBackgroundColor(Color.TRANSPARENT);
                // The base font is 16, raised to 18 on screen class 1 and to 22 on class 2.
                settings.setDefaultFontSize(16);
                if (screenSizeClass == 1) {
                    settings.setDefaultFontSize(18);
                }
                if (screenSizeClass == 2) {
                    settings.setDefaultFontSize(22);
                }
                // The description is wrapped in a body with no margin, a transparent background
                // and white text, so it sits over the activity background.
                String data = "<html><body style='margin:0;padding:0;background-color:transparent;color:white;' >" + node.getDescription() + "</body></html>";
                descriptionWebView.loadDataWithBaseURL(null, data, "text/html; charset=utf-8", "utf-8", null);
            }
        }

        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        topOffersView = (TopOffersView) findViewById(R.id.servicesTopOffersView);

        hotelRecyclerView = (RecyclerView) findViewById(R.id.hotelInfoGridView);
        // Any touch on the grid hides the top offers and the keyboard and clears focus from the
        // search box. It returns false so the touch still scrolls the grid.
        hotelRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                listTouched = false;
                topOffersView.setVisibility(View.GONE);
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                searchView.clearFocus();
                return false;
            }
        });

        gridMetrics = calculateGridLayout();
        columns = (int) gridMetrics.cellSize;
        hotelRecyclerView.setPadding(gutterPx / 2, 0, gutterPx / 2, 0);

        // applyActivityBackground runs before the background view's alpha is set. When the view
        // ends up without a drawable, it is made invisible and the root layout takes the fallback
        // colour instead.
        applyActivityBackground();

        LinearLayout llRoot = (LinearLayout) findViewById(R.id.backgroundImageLL);
        ImageView bg = (ImageView) findViewById(R.id.activityBackground);
        if (llRoot != null && bg != null){
            if (bg.getDrawable() != null) {
                bg.setAlpha(1.0f);
                if (hotelMode) {
                    LinearLayout ll = (LinearLayout) findViewById(R.id.shadow_not_root_node);
                    if (ll != null) {
                        ll.setBackgroundColor(backgroundColor);
                    }
                }
            }
            else {
                bg.setAlpha(0.0f);
                llRoot.setBackgroundColor(backgroundColor);
            }
            if (isAnimating) {
                bg.setAlpha(1.0f);
            }

        }

        // Offers categories always use a single column. Otherwise the span count comes from the
        // grid metrics, defaulting to 1.
        if (gridLayoutManager == null) {
            int span = 1;
            if (gridMetrics != null) {
                span = gridMetrics.spanCount;
            }
            gridLayoutManager = new GridLayoutManager(this, offersCategory ? 1 : span);
        }
        else {
            if (offersCategory) {
                gridLayoutManager = new GridLayoutManager(this, 1);
            }
        }

        // Span per position. Past the end of items it uses maxSpan. A node width of 0 fills the
        // row. Any other width is capped at the span count. Example: with 4 spans, width 2 takes
        // half a row and width 6 takes the full 4.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int i) {
                if (i >= items.size()) {
                    return maxSpan;
                }
                NodeItem listItem = items.get(i);
                if (listItem.node.getWidth() == 0) {
                    return gridLayoutManager.getSpanCount();
                }
                return Math.min(listItem.node.getWidth(), gridLayoutManager.getSpanCount());
            }
        });

        // The adapter gets the same items list, the description view and the colour fields as they
        // stand at this point.
        hotelAdapter = new HotelServicesAdapter(this, items, descriptionWebView, drawableCache, gridMetrics, offersCategory ? R.layout.poi_grid_item_offers_category : R.layout.grid_item_first_page, screenSizeClass, node.isTextUnderChildren(), node.getMoreInfoLinkTitle(), gradientColor, fontColor, showOnMapCard, node.isHasChildConditions(), hotelMode);
        hotelRecyclerView.setAdapter(hotelAdapter);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        hotelRecyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.scrollToPosition(scrollPosition);

        hotelRecyclerView.post(new Runnable() {
            @Override
            public final void run() {
                if (isScrollable) {
                    hotelRecyclerView.requestFocus();
                }
            }
        });

        if (offers != null && !offers.isEmpty()) {
            topOffersView.showOffers(offers, fontColor, gradientColor, gridMetrics);
            topOffersView.setVisibility(View.VISIBLE);
        }

        // Automatic subscription happens only when online, with notifications allowed, and with
        // the hotel in the must-be owners set but in neither the enabled nor the disabled set.
        // Inside this block the node is a news node, so the else-if condition always holds and the
        // prompt shows whenever the automatic subscription is skipped.
        if (isNewsNode(node) && node != null) {
            if (DeviceUtils.isNetworkAvailable() &&
                    isNotificationChannelEnabled(this, AGApplication.getInstance().getString(R.string.app_name_any))
                    && AppPreferences.getInstance().getMustBePushOwners().contains(AppPreferences.getInstance().getHotelId())
                    && !AppPreferences.getInstance().getDisPushOwners().contains(AppPreferences.getInstance().getHotelId())
                    && !AppPreferences.getInstance().getEnPushOwners().contains(AppPreferences.getInstance().getHotelId())) {
                FirebaseService.subscribe();
            } else if ((isNewsNode(node)
                    ||
                    (node.getId().equals(AppPreferences.getInstance().getHotelId()) && AppData.getInstance().getHotelInfo().isPushEnabled()))
                    &&
                    (isNewsNode(node)
                            ||
                            (!AppPreferences.getInstance().getEnPushOwners().contains(AppPreferences.getInstance().getHotelId()) && !AppPreferences.getInstance().getDisPushOwners().contains(AppPreferences.getInstance().getHotelId())))) {
                showSubscribeLayout();
                // Screen class 2 enlarges the prompt text to 24 and sets the buttons to 200 by 60
                // dp, spaced by the gutter.
                if (screenSizeClass == 2) {
                    TextView infoText = (TextView) findViewById(R.id.info_text);
                    infoText.setTextSize(24.0f);
                    infoText.setPadding((int) (displayMetrics.density * 20.0f), (int) (displayMetrics.density * 20.0f), (int) (displayMetrics.density * 20.0f), (int) (displayMetrics.density * 20.0f));
                    TextView tvu = (TextView) findViewById(R.id.yes_buttonTV);
                    TextView tvd = (TextView) findViewById(R.id.no_buttonTV);
                    tvu.setTextSize(24.0f);
                    tvd.setTextSize(24.0f);
                    CardView cvu = (CardView) findViewById(R.id.yes_buttonCV);
                    CardView cvd = (CardView) findViewById(R.id.no_buttonCV);
                    LinearLayout.LayoutParams yesLP = new LinearLayout.LayoutParams((int) (displayMetrics.density * 200.0f), (int) (displayMetrics.density * 60.0f));
                    LinearLayout.LayoutParams noLP = new LinearLayout.LayoutParams((int) (displayMetrics.density * 200.0f), (int) (displayMetrics.density * 60.0f));
                    yesLP.setMargins(0, 0, gutterPx, gutterPx);
                    noLP.setMargins(gutterPx, 0, 0, gutterPx);
                    cvu.setLayoutParams(yesLP);
                    cvd.setLayoutParams(noLP);
                }
            }
        }

        // The map card shows for the current subdestination, for the destination, for other
        // non-hotel nodes with both coordinates non-zero, and for the hotel node itself when the
        // hotel POI has a known location.
        if (node.getId().equals(AppData.getInstance().getCurrentSubdestinationId())) {
            isNotificationsOn = true;
            if (showOnMapCard != null) {
                showOnMapCard.setVisibility(View.VISIBLE);
            }
        } else if (node.getId().equals(AppPreferences.getInstance().getDestinationId())) {
            isNotificationsOn = true;
            if (showOnMapCard != null) {
                showOnMapCard.setVisibility(View.VISIBLE);
            }
        } else if (AppPreferences.getInstance().getHotelId() == null || !node.getId().equals(AppPreferences.getInstance().getHotelId()) || AppPreferences.getInstance().getHotelCityId() == null) {

            if (!(node.getLat() == 0.0d || node.getLng() == 0.0d)) {
                if (showOnMapCard != null) {
                    showOnMapCard.setVisibility(View.VISIBLE);
                }
            }
        } else {
            boolean isKnownLocation = false;
            try {
                LocatedBase partnerPoi = new AGPoi(AppData.getInstance().getHotelPoi());
                double lat = partnerPoi.location.getLat();
                double lon = partnerPoi.location.getLng();
                // The location counts as known when either coordinate is at least 0.0001 away from
                // zero. A POI that cannot be built or read leaves it unknown.
                if (!(Math.abs(lat - 0.0d) < 0.0001d) || !(Math.abs(lon - 0.0d) < 0.0001d)) {
                    isKnownLocation = true;
                }
            }
            catch (Exception ignored) {
            }

            if (isKnownLocation) {
                isNotificationsOn = true;
                if (showOnMapCard != null) {
                    showOnMapCard.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) findViewById(R.id.buttonShowOnMapTV);
                    if (tv != null) {
                        tv.setText(getResources().getString(R.string.partner_on_map_2));
                    }
                }
            }
        }

        RelativeLayout searchLayout = ((RelativeLayout) findViewById(R.id.simpleSearchViewRL));

        // The search scope comes from this node's entry in the node index, and only when that
        // entry is searchable.
        if (AppData.getInstance().getContainer() != null) {
            NodeIndexDoc nodeIndexDoc = AppData.getInstance().getContainer().nodeIndexDoc;
            if (nodeIndexDoc != null && nodeIndexDoc.nodeIndex != null) {
                NodeIndex newNodeIndex = nodeIndexDoc.nodeIndex.get(node.getId());
                if (newNodeIndex != null && newNodeIndex.isSearchable()) {
                    if (newNodeIndex.getPoiIds() != null) {
                        poiIds = new ArrayList<>(newNodeIndex.getPoiIds());
                    }
                    if (newNodeIndex.getSpeIds() != null) {
                        speIds = new ArrayList<>(newNodeIndex.getSpeIds());
                    }
                }
            }
        }
        // A link param "type" of "SPE" marks an ads node. The POI search box stays hidden for such
        // nodes even when POI ids exist.
        if (node.getLink() != null && node.getLink().getParams() != null && !node.getLink().getParams().isEmpty()) {
            Object typeObject = node.getLink().getParams().get("type");
            if ("SPE".equals(typeObject)) {
                hasSpe = true;
            }
        }
        searchLayout.setVisibility(View.GONE);

        if (hasSpe) {
            if (speIds != null) {
                speIds.isEmpty();
            }
        } else if (!(poiIds == null || poiIds.isEmpty())) {
            searchLayout.setVisibility(View.VISIBLE);
            if (AppData.getInstance().isSmallDevice()) {
                searchLayout.getLayoutParams().height = (int) (40.0f * displayMetrics.density);
            }
            EditText editText = (EditText) findViewById(R.id.simpleSearchView);

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // While the box has focus the keyboard is forced visible. Losing focus
                        // hides it again.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    } else {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            });

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                        return false;
                    }
                    searchPois(view);
                    return true;
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public final void afterTextChanged(Editable s) {
                }

                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    // When the text becomes empty and no clear is pending, the close button is
                    // wired to clearSearch.
                    if (!AppData.getInstance().isClearSearch() && s != null && s.toString().isEmpty()) {
                        View.OnClickListener clearListener = new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                clearSearch(v);
                            }
                        };
                        ImageView clearB = (ImageView) findViewById(R.id.simpleSearchViewCloseB);
                        clearB.setOnClickListener(clearListener);
                    }
                }
            });
            // A clear requested on another screen empties the box here and resets the flag.
            if (AppData.getInstance().isClearSearch()) {
                editText.setText("");
                AppData.getInstance().setClearSearch(false);
            }

        }

        AppDataContainer container = AppData.getInstance().getContainer();

        // In hotel mode, with a hotel region known and GPS off, this offers the location settings.
        // The dialog's checkbox stores "hideGPSDialog" = "true" when it is dismissed, and after
        // that the prompt is not shown again.
        if (hotelMode && container != null && container.hotelInfoDoc != null && container.hotelInfoDoc.region != null && !DeviceUtils.getInstance().isGpsEnabled() && !"true".equals(AppPreferences.getInstance().getStringByKey("hideGPSDialog"))) {
            Dialog gpsDialog = AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(this, "",
                    getString(R.string.gps_off_notification_2),
                    getString(R.string.menu_action_settings),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int id) {

                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            dialogShown = true;

                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int id) {
                        }
                    },
                    R.layout.alert_dialog_checkbox);

            gpsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialogInterface) {
                            CheckBox checkBox = (CheckBox) gpsDialog.findViewById(android.R.id.checkbox);
                            if (checkBox != null && checkBox.isChecked()) {
                                AppPreferences.getInstance().setString("hideGPSDialog", "true");
                            }
                        }
                    }
            );
            gpsDialog.show();
        }
    }


    @Override
    public void onDestroy() {
        // The install listener is removed so update events stop reaching this activity, and the
        // node is saved as the last page in the form "node:<id>".
        super.onDestroy();
        unregisterInstallListener();
        if (node != null) {
            AppPreferences.getInstance().setLastPageId("node:" + node.getId());
        }
    }

    /**
     * Pauses the hotel's background music when leaving the screen. A configuration change does not
     * pause it. A pending dialogShown flag is consumed once and also skips the pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isChangingConfigurations()) {
            return;
        }
        if (dialogShown) {
            dialogShown = false;
            return;
        }
        if (AppData.getInstance().isBackroundMusicPlaying() && PoiPlayer.INSTANCE.isPlaying() &&  AppPreferences.getInstance().hasHotel()) {
            if (AppData.getInstance().getHotelInfo() != null) {
                AGPoi info = AppData.getInstance().getPoiById("poi");
                if (info != null && !info.poi.getAudioFiles().isEmpty()) {
                    toggleMusic();
                }
            }
        }
    }

    /**
     * Applies a clear that another screen requested, for example through clearSearch, when
     * returning here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppData.getInstance().isClearSearch()) {
            ((EditText) findViewById(R.id.simpleSearchView)).setText("");
            AppData.getInstance().setClearSearch(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * In hotel mode with GPS on and a hotel region known, this may ask whether the user is a
     * visitor. A stored time count above 30 resets the state to outside by code decision.
     */
    @Override
    public void onStart() {
        super.onStart();
        visitorDialogShown = false;
        if (hotelMode && DeviceUtils.getInstance().isGpsEnabled()) {
            RegionLocation region = null;
            AppDataContainer container = AppData.getInstance().getContainer();
            if (container != null && container.hotelInfoDoc != null && container.hotelInfoDoc.region != null) {
                region = container.hotelInfoDoc.region;
            }
            if (region != null) {
                if (AppPreferences.getInstance().getTimeCount() > 30) {
                    locationState = LocationState.OUTSIDE_BY_CODE_DECISION;
                    AppPreferences.getInstance().setTimeCount(0);
                }
                long now = System.currentTimeMillis();
                // Asks when the state is unknown, when it was decided by code, or when the user
                // said "not a visitor" more than 30 minutes ago. Once the user has confirmed being
                // a visitor, it does not ask again here.
                if (locationState == LocationState.STILL_NOT_KNOW
                        || locationState == LocationState.OUTSIDE_BY_CODE_DECISION
                        || (locationState == LocationState.OUTSIDE_BY_USER_ANSWER && now - lastDecisionTime > 1800000L)) {
                    try {
                        LatLng crd = DeviceUtils.getInstance().getLocation();
                        // Without a position fix the state is left unchanged. A position outside
                        // the region sets outside by code decision, so the question comes back on
                        // the next start. Any error resets the state to unknown.
                        if (crd != null) {
                            if (region.pointLiesIn(new Location(crd.getLat(), crd.getLng()))) {
                                int layout = R.layout.alert_dialog;
                                // Small screens in portrait use the vertical dialog layout.
                                if (screenSizeClass == 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    layout = R.layout.alert_dialog_vertical_2;
                                }
                                HotelInfoServicesActivity activity = this;
                                Dialog dialog = AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(this, "",
                                        getString(R.string.you_are_visitor),
                                        getString(R.string.yes_correct),
                                        getString(R.string.not_visitor),
                                        (dialogInterface, which)-> activity.onVisitorConfirmed(dialogInterface, which),
                                        (dialogInterface, which)->activity.onVisitorDenied(dialogInterface, which),
                                        layout);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                visitorDialogShown = true;
                            } else {
                                locationState = LocationState.OUTSIDE_BY_CODE_DECISION;
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error("HotelInfoServicesActivity", "Exception!!!", e);
                        locationState = LocationState.STILL_NOT_KNOW;
                    }
                }
            }
        }

        // While the visitor dialog is open, its buttons start the load instead, so it is not
        // started twice.
        if (node != null && !visitorDialogShown) {
            startLoadingItems();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (gridLayoutManager != null) {
            // The first visible position is kept for the scroll restore in onCreate. Setting
            // stopped ends the sync loop and suppresses adapter refreshes from it.
            scrollPosition = gridLayoutManager.findFirstVisibleItemPosition();
        }
        listTouched = false;
        stopped = true;
    }

    /**
     * Filters speIds by a case-insensitive substring of the ad title. An empty word keeps every
     * id. Titles are looked up first in the cache, then in one batch lookup, then one id at a
     * time. The word is saved as this node's filter in AppData. With no match it shows a custom
     * toast. Otherwise it opens the advertisement grid with the matching ids.
     */
    public void searchAds(View view) {
        if (speIds == null) {
            return;
        }
        EditText search = (EditText) findViewById(R.id.simpleSearchAdsET);
        String word = search.getText().toString().trim();
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        search.clearFocus();
        List<String> currentAds = new ArrayList<>();
        Map<String, String> ads = null;
        if (!word.isEmpty()) {
            ads = AdsManager.getInstance().getTitlesById(speIds);
        }
        if (searchCache == null) {
            searchCache = new HashMap<>();
        }
        for (String id : speIds) {
            if (word.isEmpty()) {
                currentAds.add(id);
            } else {
                String title = searchCache.get(id);
                if (title == null) {
                    title = ads.get(id);
                    if (title == null) {
                        title = AdsManager.getInstance().getAdTitle(id);
                    }
                }
                // The title is lowered with the device locale, but the word is lowered with the
                // default locale.
                if (title != null && title.toLowerCase(getResources().getConfiguration().locale).contains(word.toLowerCase())) {
                    currentAds.add(id);
                    searchCache.put(id, title);
                }
            }
        }

        if (AppData.getInstance().getMapOfNodeFilters() == null) {
            AppData.getInstance().setMapOfNodeFilters(new HashMap<>());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(node.getId()) == null) {
            AppData.getInstance().getMapOfNodeFilters().put(node.getId(), new FilterWrapper());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(node.getId()).getSearchWord() == null) {
            AppData.getInstance().getMapOfNodeFilters().get(node.getId()).setSearchWord("");
        }
        AppData.getInstance().getMapOfNodeFilters().get(node.getId()).setSearchWord(word);
        if (currentAds.isEmpty()) {
            Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.search_no_results), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            getApplicationContext();
            View toastView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.toast_1, null);
            TextView text = (TextView) toastView.findViewById(R.id.toast1);
            text.setText(getResources().getString(R.string.search_no_results));
            toast.setView(toastView);
            toast.show();
            return;
        }
        Intent intent = new Intent(this, HotelInfoAdvertisementsGridActivity.class);
        Bundle extras = new Bundle();
        extras.putStringArrayList("advList", ((ArrayList<String>) currentAds));
        extras.putString("nodeId", node.getId());
        extras.putString("activityTitle", node.getName());
        extras.putString("listViewType", node.getLview());
        extras.putBoolean("startedBySearch", true);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Filters poiIds by a case-insensitive substring of the destination POI title. Words shorter
     * than 3 characters after trimming are rejected with a toast, so the empty-word branch below
     * is never reached from here. The word is saved as this node's filter, and any matches open
     * the static POI grid marked as started by search.
     */
    public void searchPois(View view) {
        if (poiIds == null) {
            return;
        }
        EditText search = (EditText) findViewById(R.id.simpleSearchView);
        String word = search.getText().toString().trim();
        if (word.length() < 3) {
            showToast(getString(R.string.search_too_short));
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        search.clearFocus();
        List<String> currentPois = new ArrayList<>();
        if (searchCache == null) {
            searchCache = new HashMap<>();
        }
        for (String id : poiIds) {
            String title = searchCache.get(id);
            if (title == null) {
                title = AppData.getInstance().getDestinationPoiTitleById(id);
                // Titles are cached even when they are null, so a missing title is looked up only
                // once.
                searchCache.put(id, title);
            }
            if (word.isEmpty()) {
                currentPois.add(id);
            } else if (title != null && title.toLowerCase(getResources().getConfiguration().locale).contains(word.toLowerCase())) {
                currentPois.add(id);
            }
        }
        if (AppData.getInstance().getMapOfNodeFilters() == null) {
            AppData.getInstance().setMapOfNodeFilters(new HashMap<>());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(node.getId()) == null) {
            AppData.getInstance().getMapOfNodeFilters().put(node.getId(), new FilterWrapper());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(node.getId()).getSearchWord() == null) {
            AppData.getInstance().getMapOfNodeFilters().get(node.getId()).setSearchWord("");
        }
        AppData.getInstance().getMapOfNodeFilters().get(node.getId()).setSearchWord(word);
        if (currentPois.isEmpty()) {
            showToast(getResources().getString(R.string.search_no_results));
            return;
        }
        Intent intent = new Intent(this, HotelInfoPOIStaticGridActivity.class);
        Bundle extras = new Bundle();
        extras.putStringArrayList("poiList", ((ArrayList<String>) currentPois));
        extras.putString("nodeId", node.getId());
        extras.putString("activityTitle", node.getName());
        extras.putBoolean("startedBySearch", true);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Map-button callback from OnShowMapListener.
     */
    @Override
    public void showOnMap(View view) {
        showOnMapOrAnimation(view);
    }

    /**
     * Does nothing when no destination is set. The hotel node whose hotel city id equals the fixed
     * literal opens its POI in Google Maps through a geo URI, with a toast when Maps is missing.
     * Every other case requires the network unless the city is marked "100". It then shows the
     * partner on the map for the hotel node, opens "mobile_guide" for nodes without coordinates or
     * for that fixed city, and otherwise shows the tiles on the fast map.
     */
    public void showOnMapOrAnimation(View view) {
        String city = AppPreferences.getInstance().getDestinationIdOrNull();
        if (city == null) {
            return;
        }
        // The fade animation is only started below Android M.
        if (view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.startAnimation(fadeAnimation);
        }
        String hId = AppPreferences.getInstance().getHotelId();
        String hCId = AppPreferences.getInstance().getHotelCityId();

        if (hId == null || !node.getId().equals(hId) || hCId == null || !hCId.equals("6013cb190c0ab3a3829adfdc")) {
            if (!DeviceUtils.isNetworkAvailable()) {
                Map<String, String> viewModeMap = AppPreferences.getInstance().getMap("citiesViewMode");
                if (viewModeMap.get(city) == null || !viewModeMap.get(city).equals("100")) {
                    showToast(getResources().getString(R.string.network_unavailable));
                    return;
                }
            }
            if (hId != null && node.getId().equals(hId)) {
                showPartnerOnMap(null);
            } else if (node.getLat() == 0.0d || node.getLng() == 0.0d || city.equals("6013cb190c0ab3a3829adfdc")) {
                onViewString(view, "mobile_guide");
            } else {
                showItemsOnFastMap();
            }
        } else {
            try {
                LatLng ll = AppData.getInstance().getHotelPoi().getLocation();
                // The same coordinates are used both as the geo point and as the search query, so
                // Maps drops a pin there.
                Uri mapUri = Uri.parse("geo:" + ll.getLat() + "," + ll.getLng() + "?q=" + ll.getLat() + "," + ll.getLng());
                Intent mapIntent = new Intent("android.intent.action.VIEW", mapUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    showToast("Google Maps not found");
                }
            } catch (Exception e) {
                AppLog.error("HotelInfoServicesActivity", "Exception!!!", e);
                showToast(getResources().getString(R.string.something_went_wrong));
            }
        }
    }


}
