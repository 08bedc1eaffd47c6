/*
 * Runs a search for the word passed in the intent extras, scoped by the optional node id, and
 * shows the results in a grid where header entries fill a whole row and other entries fill one
 * cell. onCreate fills items and toggles the empty-state views, and onStart builds the layout
 * manager and adapter from that list, so the search has already run when the grid is built. Taps
 * arrive through onImageSelected, which branches on the item type string. Nodes and POIs open
 * detail screens, while headers either open a map of their children or expand and collapse them by
 * editing items in place and notifying the adapter.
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

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ads.AdsManager;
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
import com.cyrotia.audioguide.ui.adapters.hotels.SearchResultsAdapter;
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

public class HotelInfoSearchItemsGridActivity extends AGActionBarActivity implements DrawableProvider, ImageCallbacks, OnShowMapListener {
    private SearchResultsAdapter adapter;
    private boolean animateToMap;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private DisplayMetrics displayMetrics4;
    private ImageView noResultsImage;
    private TextView noResultsText;
    private String activityTitle = null;
    private String nodeId;
    private String destinationId;
    /**
     * Column count from calculateItemLayout in onStart; the span lookup reads it so a header can
     * span every column.
     */
    int spanCount = 1;
    private boolean searchAllowed = false;
    private String searchWord = "";
    private int highlightColor = 0xFF0080FF;
    private int backgroundColor = 0xFFFFFFFF;
    /**
     * Set when a map is opened from this screen.
     */
    private boolean mapOpening;
    /**
     * Starts empty so the empty-state views and the grid still work when no search word was
     * passed; header children are inserted into and removed from this list as headers expand and
     * collapse.
     */
    List<ILabelledImage> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adsEnabled = false;
        beaconVisible = false;

        setContentView(R.layout.search_items_recycle_grid);
        this.displayMetrics4 = getResources().getDisplayMetrics();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.activityTitle = bundle.getString("activityTitle");
            this.nodeId = bundle.getString("nodeId");
            this.searchWord = bundle.getString("search_word");
            this.destinationId = bundle.getString("destinationId");
        }

        noResultsText = (TextView) findViewById(R.id.no_results_text);
        noResultsImage = (ImageView) findViewById(R.id.no_results_image);

        this.isScrollable = false;

        // No search runs for a null or empty word, so items stays empty and the empty-state text
        // and image are shown.
        if(searchWord != null && !searchWord.isEmpty()) {
            items = GlobalSearchHelper.searchHotelsFirst(searchWord, nodeId);
        }

        noResultsText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        noResultsImage.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);

        // Cleared here; each tap in onImageSelected sets it again from the database name of the
        // tapped result.
        AppData.getInstance().setCurrentSearchDbPath(null);

        // The title is rebuilt from the results_for string and the word, so for the word lake it
        // reads that string followed by ": lake".
        this.activityTitle = getResources().getString(R.string.results_for) + ": " + searchWord;
        this.chooseFilter(activityTitle != null ? activityTitle : "");
    }

    @Override
    public void onStart() {
        super.onStart();
        // calculateItemLayout gives the column count and the layout state the adapter is built
        // with.
        ScreenLayoutState state = this.calculateItemLayout();
        spanCount = state.count;

        recyclerView = (RecyclerView) findViewById(R.id.poiGridRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        int marginOffset =  0;
        // On Lollipop and later each side gets two extra density-scaled pixels, so at density 3.0
        // marginOffset is 6.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            marginOffset =  (int) (2 * displayMetrics4.density);
        }
        // With margin 16 and density 2.0, each side gets 16/2 + 4 = 12 pixels and the bottom gets
        // 8 * 16 = 128.
        int bottomMarginOffset =  8 * margin;
        recyclerView.setPadding(margin/2 + marginOffset, 0, margin/2 + marginOffset, bottomMarginOffset);
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes all spanCount columns, so with 3 columns it sits alone on its row
                // and its children follow in cells of width 1.
                if (items.get(position) instanceof GlobalSearchHeader) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new SearchResultsAdapter(
                this,
                items,
                state,
                this
        );
        recyclerView.setAdapter(adapter);

        // When the search yields just one header, it is expanded at once so its children are
        // visible without a tap.
        if(items.size() == 1 && items.get(0) instanceof GlobalSearchHeader) {
            expandHeader((GlobalSearchHeader) items.get(0));
        }
    }


    /**
     * Inserts the header's children right after it, e.g. a header at index 0 with 4 children puts
     * them at 1 to 4; the header row is also marked changed so it can redraw in its expanded
     * state.
     */
    private void expandHeader(GlobalSearchHeader header) {
        header.setExpanded(true);
        int parentIndex = items.indexOf(header);
        items.addAll(parentIndex + 1, header.getChildItems());
        adapter.notifyItemChanged(parentIndex);
        adapter.notifyItemRangeInserted(parentIndex + 1, header.getChildItems().size());
    }


    /**
     * Opens the map with the ids of the Poi entries in itemsForMap, or in the whole result list
     * when it is null; entries of other kinds are skipped.
     */
    private void openMap(List<? extends ILabelledImage> itemsForMap) {
        mapOpening = true;
        // Pending speech callbacks are dropped and the TTS player is resumed before the map
        // starts.
        SpeechQueue.getInstance().callbackQueue.clear();
        TtsPlayer.getInstance().playOrResume();
        Intent intent = new Intent(this, FastMapActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<String> poiList = new ArrayList<>();
        for(ILabelledImage item : itemsForMap == null ? items : itemsForMap) {
            if(item instanceof Poi) {
                poiList.add((item).getId());
            }
        }
        // The poiList extra is only added when at least one Poi id was found.
        if (!poiList.isEmpty()) {
            bundle.putStringArrayList("poiList", poiList);
        }

        // When the network is up, the online map is forced on before the map activity starts.
        if (!AppData.getInstance().isForceOnlineMap() && DeviceUtils.getInstance().isNetworkAvailable()) {
            AppData.getInstance().setForceOnlineMap(true);
        }

        bundle.putBoolean("search_item", true);
        bundle.putBoolean("zoomToPoi", true);
        bundle.putInt("key_route_id", 0);
        intent.putExtras(bundle);
        startActivity(intent);
        // Posted after startActivity, with false as the event value.
        RouteController.getInstance().post(new TextEvent(false));
    }

    /**
     * Plays the click animation on the tapped view and then takes the same path as showOnMap.
     */
    public void showOnMapOrAnimation(View view) {
        view.startAnimation(clickAnimation);
        animateToMap = true;
        showOnMap(view);
    }

    @Override
    public void showOnMap(View view) {
        // Offline, the map opens only if no destination is set or the destination's citiesViewMode
        // entry is "100"; otherwise a toast is shown and nothing opens.
        if (!DeviceUtils.isNetworkAvailable()) {
            String currentCityId = AppPreferences.getInstance().getDestinationIdOrNull();
            Map<String, String> citiesViewModeMap = AppPreferences.getInstance().getMap("citiesViewMode");
            if (currentCityId != null && (citiesViewModeMap.get(currentCityId) == null ||
                            !citiesViewModeMap.get(currentCityId).equals("100"))) {
                showToast(getResources().getString(R.string.network_unavailable));
                return;
            }
        }

        // A null list makes openMap use every result.
        openMap(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onImageSelected(String id, String type, ILabelledImage item) {
        // The node, poi and header branches each first set the current search database from the
        // tapped item's wrapper, so each cast needs the item to match its type string.
        if(type.equals("node")) {
            AppData.getInstance().setCurrentSearchDbPath(((NodeDocWrapper) item).getDatabaseName());
            long currentNow = SystemClock.elapsedRealtime();
            // ignore repeated taps within a second
            if ((currentNow - lastCheckTime) > 1000L) {
                lastCheckTime = currentNow;
                // An id that matches a loaded ad is handled as an ad click instead of as a node.
                if (AdsManager.findAdById(AdsManager.getInstance().ads, id) != null) {
                    onAdClicked(id);
                } else {
                    if (id != null && !id.isEmpty()) {
                        Node node = AppData.getInstance().getNodeById(id);
                        if (node != null) {
                            // Only a node with a location becomes the current subdestination.
                            if (node.getLocation() != null) {
                                AppData.getInstance().setCurrentSubdestinationId(id);
                            }
                            Map<String, Object> extras = new HashMap<>();
                            HashMap<String, Object> gateParams = new HashMap<>();

                            // A node without params gets an empty map, so later code reading
                            // params sees a map rather than null.
                            if (node.getParams() == null) {
                                node.setParams(gateParams);
                            }

                            // Nodes from an attachment open the information screen on document "0"
                            // with the node's name as title; all others get the background params
                            // applied and open through openNode.
                            if (node.isFromAttachment()) {
                                extras.put("nodeId", node.getId());
                                extras.put("documentNumber", "0");
                                extras.put("activityTitle", node.getName());
                                openActivity(".hotels.HotelInfoInformationActivity", extras);
                            } else {
                                applyBackgroundParams(node);
                                // The offers root is rebuilt by buildOffersNode only when a
                                // current subdestination is set and differs from the tapped id.
                                if (node.getId().equals(AppData.getInstance().getOffersRootNodeId())) {
                                    if (AppData.getInstance().getCurrentSubdestinationId() != null
                                            && !AppData.getInstance().getCurrentSubdestinationId().equals(id)) {
                                        node = AdsManager.getInstance().buildOffersNode(node);
                                    }
                                }
                                openNode(node);
                            }
                        }
                    }
                }
            }
        } else if(type.equals("poi")) {
            AppData.getInstance().setCurrentSearchDbPath(((PoiDocWrapper) item).getDatabaseName());
            long currentNow = SystemClock.elapsedRealtime();

            // Uses the same lastCheckTime as the node branch, so a POI tap within 1000 ms of the
            // last accepted node or POI tap is ignored.
            if ((currentNow - lastCheckTime) > 1000L) {
                lastCheckTime = currentNow;
                Intent intent;
                Bundle bundle = new Bundle();

                // A POI not in the loaded data is wrapped from the search result, and the
                // search_item flag marks it for the detail screen as coming from search.
                AGPoi poi = AppData.getInstance().getPoiById(id);
                if (poi == null) {
                    poi = new AGPoi((Poi) item);
                    bundle.putBoolean("search_item", true);
                }

                PoiViewType poiViewType = poi.poi.getViewType();

                // The view type picks the screen: web opens the offline HTML screen, business the
                // business screen, and any other or null type the standard POI screen.
                if (poiViewType != null && poiViewType.equals(PoiViewType.web)) {
                    intent = new Intent(this, HotelInfoPOIHtmlOfflineActivity.class);
                } else if (poiViewType != null && poiViewType.equals(PoiViewType.business)) {
                    intent = new Intent(this, HotelInfoPOIBusinessActivity.class);
                } else {
                    intent = new Intent(this, HotelInfoPOIActivity.class);
                }
                bundle.putString("poiId", id);
                bundle.putString("backgroundNodeId", backgroundNodeId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if(type.equals("header")) {
            AppData.getInstance().setCurrentSearchDbPath(((GlobalSearchHeader) item).getDatabaseName());
            List<ILabelledImage> poiList = ((GlobalSearchHeader) item).getChildItems();
            int headerType = ((GlobalSearchHeader) item).getHeaderType();
            // type 0 shows its children on the map, type 1 expands or collapses them in place
            if(headerType == 0) {
                // A type 0 header with no children does nothing.
                if(poiList != null && !poiList.isEmpty()) {
                    openMap(poiList);
                }
            } else if(headerType == 1) {
                GlobalSearchHeader header = (GlobalSearchHeader) item;
                // Collapsing removes the children from items; the removed range starts right after
                // the header and is as long as the child list, e.g. a header at 2 with 3 children
                // removes positions 3 to 5.
                if (header.isExpanded()) {
                    header.setExpanded(false);
                    int index = items.indexOf(header);
                    items.removeAll(header.getChildItems());
                    adapter.notifyItemChanged(index);
                    adapter.notifyItemRangeRemoved(index + 1, header.getChildItems().size());
                } else {
                    expandHeader(header);
                }
            }
        }

        // Runs after every tap, including ignored repeats and header toggles.
        overridePendingTransition(R.anim.move_in, R.anim.move_out);
    }

    @Override
    public final Drawable getDrawable2() {
        if(chatVisible) {
            try {
                return getResources().getDrawable(R.drawable.journal_background);
            } catch (OutOfMemoryError err) {
                return null;
            }
        } else {
            return null;
        }
    }
}
