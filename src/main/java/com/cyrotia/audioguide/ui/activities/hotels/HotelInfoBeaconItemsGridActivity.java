/*
 * Shows, as a grid, the content items tied to the beacons currently in range, and opens the
 * matching detail screen or map when one is tapped. onCreate registers a beacon listener and fills
 * a static id-to-item cache from the search databases; onStart builds the grid over the
 * displayedItems list, then syncBeaconItems diffs the items of the beacons in range against the
 * previous sync and applies inserts, removals and changes to the adapter. The listener repeats
 * that sync on the UI thread after each beacon update. onImageSelected routes taps on nodes, POIs
 * or headers, and headers can also expand or collapse their child items in place.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.beacon.BeaconListener;
import com.cyrotia.audioguide.beacon.BeaconSearchController;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.progress.SpeechQueue;
import com.cyrotia.audioguide.hardware.progress.TtsPlayer;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.OnShowMapListener;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelItemAdapter;
import com.cyrotia.audioguide.ui.components.hotels.BeaconNodeView;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.TextEvent;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelInfoBeaconItemsGridActivity extends AGActionBarActivity implements DrawableProvider, ImageCallbacks, OnShowMapListener {

    /**
     * Static, so it is shared by every instance of this activity, and entries are only ever added.
     * It maps each beacon item id to its loaded item, and toItemImages drops any id that is
     * missing here.
     */
    private static final Map<String, ILabelledImage> beaconItemCache = new HashMap<String, ILabelledImage>();
    private BeaconNodeView beaconNodeView;
    private DisplayMetrics displayMetrics2;
    private String activityTitle = null;
    private RecyclerView gridRecyclerView;
    private HotelItemAdapter adapter;
    private TextView noResultsText;
    private ImageView noResultsImage;
    private GridLayoutManager layoutManager;
    /**
     * Column count from calculateItemLayout, also read by the span lookup so that a header spans
     * exactly this many cells.
     */
    int spanCount = 1;

    private boolean animatedToMap;
    private final int highlightColor = 0xff0080ff;
    private final int textColor = 0xffffffff;

    /**
     * Backing list handed to the adapter. Each change to it is followed by the matching notify
     * call so that adapter positions stay in step with list indexes.
     */
    final List<ILabelledImage> displayedItems = new ArrayList<ILabelledImage>();
    /**
     * Items produced by the last sync, which the next sync diffs against. It holds beacon items
     * only, not expanded header children.
     */
    private List<ILabelledImage> previousItems = new ArrayList<ILabelledImage>();

    private final List<String> itemIds = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before onStart creates the adapter, so the listener checks
        // for a null adapter before syncing.
        BeaconSearchController.addListener(beaconListener2);
        AppData.getInstance().setBeaconsChildActive(false);
        adsEnabled = false;
        beaconVisible = false;
        setContentView(R.layout.beacon_items_recycle_grid);
        displayMetrics2 = getResources().getDisplayMetrics();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityTitle = extras.getString("activityTitle");
        }
        beaconNodeView = (BeaconNodeView) findViewById(R.id.beaconNodeView);
        beaconNodeView.setNode("informationassistant");
        noResultsText = findViewById(R.id.no_results_text);
        noResultsImage = findViewById(R.id.no_results_image);
        // Loads every item that any beacon can point to once, so later syncs only look items up by
        // id.
        List<ILabelledImage> items = GlobalSearchHelper.getFromDbsByIds(AppData.getInstance().getAllBeaconItemIds());
        for (ILabelledImage item : items) {
            beaconItemCache.put(item.getId(), item);
        }
        isScrollable = false;
        AppData.getInstance().setCurrentSearchDbPath(null);
        activityTitle = "";
        chooseFilter("");
    }

    @Override
    public void onStart() {
        super.onStart();
        Config itemLayout = calculateItemLayout();
        spanCount = itemLayout.count;
        gridRecyclerView = (RecyclerView) findViewById(R.id.poiGridRecyclerView);
        gridRecyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) gridRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // On Lollipop and later, 2dp of padding is kept for the scrollbar. At density 3.0 that is
        // 6px, so each side gets gutterPx/2 + 6.
        int scrollbarWidth = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (int) (displayMetrics2.density * 2) : 0;
        gridRecyclerView.setPadding(gutterPx/2+scrollbarWidth, 0, gutterPx/2+scrollbarWidth, 0);

        layoutManager = new GridLayoutManager(this, spanCount);
        // Headers take the whole row, items a single cell
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions index displayedItems directly, so this relies on the list and the
                // adapter staying in step.
                ILabelledImage item = displayedItems.get(position);
                if (item instanceof GlobalSearchHeader) {
                    return spanCount;
                }
                return 1;
            }
        });
        gridRecyclerView.setLayoutManager(layoutManager);
        // onStart runs on every return to the screen, so a new adapter is built over the same
        // displayedItems each time.
        adapter = new HotelItemAdapter(this, displayedItems, itemLayout, this);
        gridRecyclerView.setAdapter(adapter);
        syncBeaconItems();
        // When the only thing to show is a single header, its children are expanded right away.
        if (displayedItems.size() == 1 && displayedItems.get(0) instanceof GlobalSearchHeader) {
            expandHeader((GlobalSearchHeader) displayedItems.get(0));
        }
    }

    /**
     * Beacon updates may come from another thread, so the sync is posted to the UI thread, where
     * the adapter and views may be touched.
     */
    public BeaconListener beaconListener2 = new BeaconListener() {
        @Override
        public final void onBeaconsUpdated() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (adapter != null) {
                        syncBeaconItems();
                    }
                }
            });
        }
    };

    // Syncs the grid with the items of the beacons currently in range
    private void syncBeaconItems() {
        // An item listed under several beacons takes the distance of the last such beacon
        // iterated, because each put overwrites the earlier value.
        Map<String, Double> idToDistance = new HashMap<>();
        List<String> beaconItemIds = new ArrayList<>();
        for (String beaconId : BeaconSearchController.getBeaconIds()) {
            List<String> itemIds = AppData.getInstance().getItemIdsFromBeacon(beaconId);
            if (itemIds != null) {
                beaconItemIds.addAll(itemIds);
                for (String itemId : itemIds) {
                    idToDistance.put(itemId, BeaconSearchController.getDistances().get(beaconId));
                }
            }
        }
        adapter.distances = idToDistance;
        // Ids not present in beaconItemCache are dropped here, so they never reach the grid.
        List<ILabelledImage> thisItems = toItemImages(beaconItemIds);
        List<ILabelledImage> itemsToAdd = new ArrayList<>(thisItems);
        // The three lists are the diff against the last sync: new items (this minus previous),
        // gone items (previous minus this) and kept items (the intersection), all compared by
        // equals.
        itemsToAdd.removeAll(previousItems);
        List<ILabelledImage> itemsToRemove = new ArrayList<>(previousItems);
        itemsToRemove.removeAll(thisItems);
        List<ILabelledImage> itemsToUpdate = new ArrayList<>(thisItems);
        itemsToUpdate.retainAll(previousItems);
        for (ILabelledImage itemToAdd : itemsToAdd) {
            // Each new item goes in at index 0, so a batch ends up in reverse order. For example,
            // new items A then B display as B, A.
            displayedItems.add(0, itemToAdd);
            adapter.notifyItemInserted(0);
        }
        for (ILabelledImage itemToRemove : itemsToRemove) {
            // Removals look up the current index, because the inserts above have shifted
            // positions. Items no longer in the list are skipped.
            int indexToRemove = displayedItems.indexOf(itemToRemove);
            if (indexToRemove >= 0 && indexToRemove < displayedItems.size()) {
                displayedItems.remove(indexToRemove);
                adapter.notifyItemRemoved(indexToRemove);
            }
        }
        for (ILabelledImage itemToUpdate : itemsToUpdate) {
            int indexToUpdate = displayedItems.indexOf(itemToUpdate);
            if (indexToUpdate >= 0 && indexToUpdate < displayedItems.size()) {
                // Kept items are re-bound so that their views pick up the new distances set on the
                // adapter.
                adapter.notifyItemChanged(indexToUpdate);
            }
        }
        noResultsText.setVisibility(displayedItems.isEmpty() ? View.VISIBLE : View.GONE);
        noResultsImage.setVisibility(!displayedItems.isEmpty() ? View.GONE : View.VISIBLE);
        // Snapshot taken after the adapter has been updated, so the next beacon update diffs
        // against what is now shown.
        previousItems = new ArrayList<>(thisItems);
    }

    /**
     * Marks the header as expanded and inserts its children right after it. The header must
     * already be in displayedItems for the insert position to be right.
     */
    private void expandHeader(GlobalSearchHeader header) {
        header.setExpanded(true);
        int headerIndex = displayedItems.indexOf(header);
        displayedItems.addAll(headerIndex + 1, header.getChildItems());
        adapter.notifyItemChanged(headerIndex);
        adapter.notifyItemRangeInserted(headerIndex + 1, header.getChildItems().size());
    }

    /**
     * Opens the map for the POIs in the given list, or in displayedItems when the list is null.
     * Only items that are Poi instances contribute ids, and other item types are ignored.
     */
    private void openFastMap(List<? extends ILabelledImage> itemList) {
        SpeechQueue.getInstance().callbackQueue.clear();
        TtsPlayer.getInstance().playOrResume();
        Intent intent = new Intent(this, FastMapActivity.class);
        Bundle b = new Bundle();
        ArrayList<String> poiList = new ArrayList<String>();
        for (ILabelledImage item : (itemList == null ? displayedItems : itemList)) {
            if (item instanceof Poi) {
                poiList.add(item.getId());
            }
        }
        // With no POIs in the list, "poiList" is left out of the extras entirely instead of being
        // sent as an empty list.
        if (!poiList.isEmpty()) {
            b.putStringArrayList("poiList", poiList);
        }

        // Switches the map to online mode once a network is available. It is never switched back
        // here.
        if (!AppData.getInstance().isForceOnlineMap() && DeviceUtils.getInstance().isNetworkAvailable()) {
            AppData.getInstance().setForceOnlineMap(true);
        }
        b.putBoolean("search_item", true);
        b.putBoolean("zoomToPoi", true);
        b.putInt("key_route_id", 0);
        intent.putExtras(b);
        startActivity(intent);
        RouteController.getInstance().post(new TextEvent(false));

    }

    @Override
    public void onStop() {
        super.onStop();
        // The running flag is cleared both here and in onDestroy, and onResume sets it again, so
        // it is true only while the screen is in the foreground.
        AppData.getInstance().setBeaconsGridActivityRunning(false);
        AppData.getInstance().setBeaconMaintenanceEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BeaconSearchController.removeListener(beaconListener2);
        AppData.getInstance().setBeaconsGridActivityRunning(false);
        AppData.getInstance().setBeaconMaintenanceEnabled(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppData.getInstance().setBeaconsGridActivityRunning(true);
        // Coming back to this screen resets the child-active flag that onImageSelected sets when
        // an item is chosen.
        AppData.getInstance().setBeaconsChildActive(false);
    }

    /**
     * Starts the inherited fade animation on the tapped view and opens the map over all displayed
     * items.
     */
    public void showOnMapOrAnimation(View view) {
        view.startAnimation(fadeAnimation);
        animatedToMap = true;
        showOnMap(view);
    }

    @Override
    public void showOnMap(View view) {
        openFastMap(null);
    }

    /**
     * Keeps the input order and any duplicate ids, and silently skips ids that are not cached.
     */
    private static List<ILabelledImage> toItemImages(List<String> ids) {
        List<ILabelledImage> itemImages = new ArrayList<ILabelledImage>();
        for (String id : ids) {
            if (beaconItemCache.containsKey(id)) {
                itemImages.add(beaconItemCache.get(id));
            }
        }
        return itemImages;
    }

    @Override
    public Drawable getDrawable2() {
        Drawable drawable = null;
        if (chatVisible) {
            try {
                drawable = getResources().getDrawable(R.drawable.journal_background);
            } catch (OutOfMemoryError ex) {
                drawable = null;
            }
        }
        return drawable;
    }

    @Override
    public void onImageSelected(String id, String itemType, ILabelledImage item) {
        if (itemType.equals("node")) {
            NodeDocWrapper poi = (NodeDocWrapper) item;
            AppData.getInstance().setCurrentSearchDbPath(poi.getDatabaseName());
            long checkTime = SystemClock.elapsedRealtime();
            // Taps within 1000 ms of the last accepted node or POI tap are ignored, for example a
            // second tap 400 ms later. Header taps are not debounced.
            if (checkTime - lastCheckTime > 1000) {
                lastCheckTime = checkTime;
                // Ad ids take priority, and the node lookup runs only when the id is not a known
                // ad.
                if (AdsManager.findAdById(AdsManager.getInstance().ads, id) != null) {
                    onAdClicked(id);
                } else if (id != null && !id.isEmpty()) {
                    Node node = AppData.getInstance().getNodeById(id);
                    if (node != null) {
                        if (node.getLocation() != null) {
                            AppData.getInstance().setCurrentSubdestinationId(id);
                        }
                        Map<String, Object> params = new HashMap();
                        HashMap<String, Object> m = new HashMap<>();
                        // Gives the node an empty params map if it has none, so later code can
                        // read params without a null check.
                        if (node.getParams() == null) {
                            node.setParams(m);
                        }

                        if (node.isFromAttachment()) {
                            params.put("nodeId", node.getId());
                            params.put("documentNumber", "0");
                            params.put("activityTitle", node.getName());
                            openActivity(".hotels.HotelInfoInformationActivity", params);
                        } else {
                            applyBackgroundParams(node);
                            // The offers node is rebuilt only when the current subdestination
                            // differs from this id. A node that has a location has just set the
                            // subdestination to its own id, so only a location-less offers root
                            // can take this branch.
                            if (node.getId().equals(AppData.getInstance().getOffersRootNodeId()) &&
                                    AppData.getInstance().getCurrentSubdestinationId() != null &&
                                    !AppData.getInstance().getCurrentSubdestinationId().equals(id)) {
                                node = AdsManager.getInstance().buildOffersNode(node);
                            }
                            openNode(node);
                        }
                    }
                }
            }
        } else if (itemType.equals("poi")) {
            PoiDocWrapper poi = (PoiDocWrapper) item;
            AppData.getInstance().setCurrentSearchDbPath(poi.getDatabaseName());
            long checkTime = SystemClock.elapsedRealtime();
            if (checkTime - lastCheckTime > 1000) {
                lastCheckTime = checkTime;
                Intent intent = null;
                Bundle b = new Bundle();
                AGPoi agPoi = AppData.getInstance().getPoiById(id);
                // POIs unknown to AppData are wrapped from the tapped item and flagged as coming
                // from search.
                if (agPoi == null) {
                    b.putBoolean("search_item", true);
                    agPoi = new AGPoi((Poi) item);
                }

                // web opens the offline HTML screen, business opens the business screen, and a
                // null or any other view type opens the standard POI screen.
                PoiViewType viewType = agPoi.poi.getViewType();
                if (viewType != null && viewType.equals(PoiViewType.web)) {
                    intent = new Intent(this, HotelInfoPOIHtmlOfflineActivity.class);
                } else if (viewType != null && viewType.equals(PoiViewType.business)) {
                    intent = new Intent(this, HotelInfoPOIBusinessActivity.class);
                } else {
                    intent = new Intent(this, HotelInfoPOIActivity.class);
                }
                b.putString("poiId", id);
                b.putString("backgroundNodeId", backgroundNodeId);
                intent.putExtras(b);
                startActivity(intent);
            }
        } else if (itemType.equals("header")) {
            AppData.getInstance().setCurrentSearchDbPath(((GlobalSearchHeader)item).getDatabaseName());
            final GlobalSearchHeader header = (GlobalSearchHeader) item;
            List<ILabelledImage> itemList = header.getChildItems();
            int headerType = header.getHeaderType();
            // Header type 0 opens the map for its children when there are any. Type 1 toggles them
            // in the grid, and other types do nothing.
            if (headerType == 0) {
                if (itemList != null && !itemList.isEmpty()) {
                    openFastMap(itemList);
                }
            } else if (headerType == 1) {
                if (header.isExpanded()) {
                    header.setExpanded(false);
                    int index = displayedItems.indexOf(header);
                    // removeAll deletes every equal occurrence in the list, and the range removed
                    // is taken to start directly after the header.
                    displayedItems.removeAll(header.getChildItems());
                    adapter.notifyItemChanged(index);
                    adapter.notifyItemRangeRemoved(index + 1, header.getChildItems().size());
                } else {
                    expandHeader(header);
                }
            }
        }
        // Runs for every item type, including header toggles that stay on this screen.
        overridePendingTransition(R.anim.move_in, R.anim.move_out);
        AppData.getInstance().setBeaconsChildActive(true);
    }

}
