/*
 * Shows a map of points of interest with a category filter, a title search, first-run help
 * tooltips and a voice recorder that saves audio comments as new markers. onCreate reads the
 * intent extras and sets up the recorder. onStart collects the pois, applies the stored filter and
 * wires the toolbar in refreshRouteArea. Filter state lives in the AppData singleton: one global
 * tree with one search word, or one FilterWrapper per nodeId. The filter popup edits FilterOption
 * copies built by prepareFilterOptions and redraws the map live through applyFiltersAndCount. On
 * dismiss, saveNodeFilterState copies the selection back when a nodeId is set, and applyFilters
 * redraws the map from the stored FilterItems.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import crash.log.AppLog;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.audio.VoiceRecorder;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.RouteMapFragment;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelFilterAdapter;
import com.cyrotia.audioguide.ui.animation.AnimationEndListener;
import com.cyrotia.audioguide.ui.components.ValueListener;
import com.cyrotia.audioguide.ui.components.HelpHighlight;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.audioguide.ui.components.tasks.InputTimer;
import com.cyrotia.audioguide.ui.components.async.LoadImagesTask;
import com.cyrotia.audioguide.ui.components.tasks.ResultEvent;
import com.cyrotia.audioguide.ui.components.hotels.FilterFullScreenPopup;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.audioguide.ui.components.hotels.FilterOption;
import com.cyrotia.audioguide.ui.components.hotels.FullScreenFilterPopup;
import com.cyrotia.audioguide.ui.components.hotels.ItemPopupMenu;
import com.cyrotia.audioguide.ui.components.tutorial.TooltipBuilder;
import com.cyrotia.audioguide.ui.components.tutorial.TooltipView;
import com.cyrotia.audioguide.geo.GeoMath;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.squareup.otto.Subscribe;


import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.text.similarity.LevenshteinDistance;

public class HotelInfoRouteActivity extends RouteActivity {
    /**
     * Counter behind nextViewId, which supplies view ids for chips on platforms without
     * View.generateViewId. It starts at 1 and is shared by every instance of this activity.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    private VoiceRecorder recorder;
    private ImageView closeRecorderButton;
    /**
     * Keys of the options currently drawn as chips, in the order they were added.
     * rebuildFilterChips redraws chips in this order, and the chip cross button or the clear-all
     * button removes keys from it.
     */
    ArrayList<String> expandedFilterKeys;
    /**
     * Keys the user picked from the popup grid through toggleFilter. The set is emptied each time
     * the popup opens and by the clear-all button.
     */
    private Set<String> manuallySelectedKeys;
    private List<HelpHighlight> helpHints;
    /**
     * FilterOption copies of the stored FilterItem tree, built by prepareFilterOptions. The popup,
     * the chips and the counting methods read and change these objects, not the stored items.
     */
    List<FilterOption> filterItems;
    String searchWord;
    /**
     * True means selected filters are combined by intersection, false by union. It is loaded from
     * the node's FilterWrapper when the popup opens and written back by saveNodeFilterState. On
     * the global map it is not stored, and applyFilters always uses union there.
     */
    boolean latchIsIntersect;
    /**
     * Set to this activity by applyFilters just before its background thread starts.
     * updateMarkerAsync and zoomToPois post their work through it, so they depend on that
     * assignment having run.
     */
    Activity owningActivity;
    /**
     * Ids of the pois this map may show: the "poiList" intent extra, or, when that extra is
     * missing, the user's pois gathered in onStart. The filter tree is pruned to these ids.
     */
    private List<String> mapPoiIds;
    /**
     * Non-null only when the activity shows the user's pois, because onCreate creates it only in
     * that case. The counting and filtering methods use it in place of an AppData lookup of
     * mapPoiIds.
     */
    private List<AGPoi> poiModels;
    private String initialPoiId;
    FullScreenFilterPopup filterPopup;
    FilterFullScreenPopup subFilterPopup;
    ItemPopupMenu settingsPopup;
    InputTimer searchDebouncer;
    /**
     * Selected flags of the sub-filter children, captured each time a sub-filter popup opens, in
     * the same order as the children.
     */
    List<Boolean> checkedStates;
    /**
     * Dictionary node whose filter is edited here. When it is null or empty, the global map filter
     * and search word in AppData are used instead.
     */
    String nodeId;
    private CardView soundRecorderCard;
    private ImageView recordStartImage;
    private ImageView recordStopImage;
    private Chronometer recordProgress;
    private ImageButton recordIndicator;
    private File tempFile = null;
    private String pendingSearch = "";
    private String pendingFilterKey = "";
    /**
     * True when no "poiList" extra was given, so onStart rebuilds mapPoiIds and poiModels from the
     * user's pois on every start.
     */
    private boolean showUserPois = false;
    /**
     * One-shot request for animateToPhotoLocation. It is set when a new comment marker has an
     * image and is cleared by the animation itself.
     */
    private boolean pendingZoomToPhoto = false;
    /**
     * Where the last saved comment or photo was placed. animateToPhotoLocation centres the map
     * here.
     */
    private LatLng photoLocation = null;
    /**
     * Set in onCreate only when the user's pois are shown, there is no initial poi, no saved state
     * and no stored filter. refreshRouteArea then selects the "sight" category once and clears the
     * flag.
     */
    private boolean needsFirstRun = false;
    private boolean isRecording = false;
    /**
     * When true, the next applyFilters clears every marker and redraws all pois on a background
     * thread, drawing the ones that did not pass as disabled. applyFilters then resets the flag.
     */
    private boolean pendingRouteRefresh = false;
    /**
     * Key of the option whose sub-filter popup is open, or null. While it is set, no other
     * sub-filter popup can be opened.
     */
    String activeSubFilterKey = null;
    boolean hotelMode;
    boolean standardMode = true;
    /**
     * Guards showFilterPopup against opening a second popup. It is cleared by the popup's dismiss
     * listener and by the first-run branch of refreshRouteArea.
     */
    boolean filterPopupShowing = false;

    // toolbar button actions
    private void refreshRouteArea() {
        // Home
        ((Button) findViewById(R.id.toolbar_button_home)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // The click animation plays on every touch event, but goHome runs only on
                // ACTION_DOWN. Returning false leaves the event to the button's other handling.
                v.startAnimation(clickAnimation);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    HotelInfoRouteActivity.this.goHome(v);
                }
                return false;
            }
        });

        // Back
        ((Button) findViewById(R.id.toolbar_button_back)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                v.startAnimation(clickAnimation);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // resetRoute belongs to RouteActivity. As with the other toolbar buttons, it
                    // fires on the press itself, not on release.
                    HotelInfoRouteActivity.this.resetRoute();
                }
                return false;
            }
        });

        // Settings popup
        ((Button) findViewById(R.id.toolbar_button_settings)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                v.startAnimation(clickAnimation);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new settings popup is built on every press. hideSettings dismisses only
                    // the most recent one.
                    showSettingsPopup(v);
                }
                return false;
            }
        });

        // Help popup
        ((Button) findViewById(R.id.toolbar_button_help)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                v.startAnimation(clickAnimation);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // initHelpHints builds the hint list only once, so each press restarts the
                    // same tour from the first hint.
                    initHelpHints();
                    showHelpHint(0);
                }
                return false;
            }
        });

        // searchButton is inherited and may be absent. Without it there is no filter popup, and
        // the first-run category selection below is skipped too.
        if (searchButton != null) {
            searchButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    v.startAnimation(clickAnimation);
                    // The picture card is hidden on every touch event, before the action check, so
                    // it also hides on release.
                    poiPicCard.setVisibility(View.GONE);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // unselect favorites
                        if (AppData.getInstance().isFavoritesMode()) {
                            // Favorites mode is on at this point. The favorites button is clicked
                            // before the popup opens, because applyFiltersAndCount shows only
                            // favorites while that mode is active.
                            favoritesButton.performClick();
                        }
                        showFilterPopup(v);
                    }
                    return false;
                }
            });

            // Runs on the first start after onStart skipped applyFilters because nothing was
            // selected and no search word was set. It picks the default category and draws the
            // map.
            if (needsFirstRun) {
                // automatic selection of the "sight" category when nothing is checked yet
                boolean anyChecked = false;
                FilterItem sightItem = null;
                // The scan stops at the first checked item or checked child. "sight" is remembered
                // only if it comes before that point, which is enough because it is used only when
                // nothing is checked at all.
                for (FilterItem item : getFilterItems()) {
                    if (item.key.equals("sight")) {
                        sightItem = item;
                    }
                    if (item.checked) {
                        anyChecked = true;
                        break;
                    }
                    // check the children
                    for (FilterItem childItem : item.getChildren()) {
                        if (childItem.checked) {
                            anyChecked = true;
                            break;
                        }
                    }
                    if (anyChecked) {
                        break;
                    }
                }
                // pendingRouteRefresh makes applyFilters rebuild every marker, drawing the pois
                // outside "sight" as disabled, instead of only showing the matches.
                if (!anyChecked && sightItem != null) {
                    pendingRouteRefresh = true;
                    if (!expandedFilterKeys.contains(sightItem.key)) {
                        // A parent with children contributes only through its checked children in
                        // both union and intersection, so checking the parent alone would select
                        // nothing. For example, "sight" with three children gets all three
                        // checked.
                        if (sightItem.getChildren().size() > 0) {
                            for (FilterItem childItem : sightItem.getChildren()) {
                                childItem.checked = true;
                            }
                        } else {
                            sightItem.checked = true;
                        }
                        expandedFilterKeys.add(sightItem.key);
                    }
                    applyFilters();
                }
                // no more processing after first round
                needsFirstRun = false;
                filterPopupShowing = false;
            }
        }
    }

    /**
     * Loads the search word and the union/intersection latch, creating the node's FilterWrapper
     * when missing, then rebuilds filterItems from the stored tree. Only two levels are copied,
     * and each option's tags refers to the same list as its FilterItem, so the tag lists are
     * shared rather than duplicated.
     */
    private void prepareFilterOptions() {
        searchWord = currentSearchWord();
        boolean tempLatchIsIntersect = false;
        // A missing wrapper is created here, so later code such as saveNodeFilterState and the
        // search listener can call get(nodeId) and find an entry.
        if (nodeId != null && !nodeId.isEmpty()) {
            if (AppData.getInstance().getMapOfNodeFilters() == null) {
                AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
            }
            if (AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null) {
                AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());
            }
            tempLatchIsIntersect = AppData.getInstance().getMapOfNodeFilters().get(nodeId).isLatchIsIntersect();
        }
        this.latchIsIntersect = tempLatchIsIntersect;
        if (filterItems == null) {
            filterItems = new ArrayList<>();
        }
        filterItems.clear();
        // The options are built in the same order as the stored items. saveNodeFilterState relies
        // on this order to copy flags back by index.
        for (FilterItem filterItem : getFilterItems()) {
            FilterOption filterOption = new FilterOption(filterItem.key, filterItem.label, filterItem.checked, filterItem.nodeId);
            filterOption.tags = filterItem.tags;
            if (filterItem.getChildren().size() > 0) {
                for (FilterItem subFilterItem : filterItem.getChildren()) {
                    FilterOption option = new FilterOption(subFilterItem.key, subFilterItem.label, subFilterItem.checked, subFilterItem.nodeId);
                    option.tags = subFilterItem.tags;
                    filterOption.getChildren().add(option);
                }
            }
            filterItems.add(filterOption);
        }
    }

    // returns the current search word, either of the node filter or of the global map filter
    private String currentSearchWord() {
        if (nodeId != null && !nodeId.isEmpty()) {
            return nodeSearchWord();
        }
        return mapSearchWord();
    }

    /**
     * An unset global search word is replaced by an empty string, so callers can test isEmpty()
     * without a null check.
     */
    private static String mapSearchWord() {
        if (AppData.getInstance().getMapSearchWordFilter() == null) {
            AppData.getInstance().setMapSearchWordFilter("");
        }
        return AppData.getInstance().getMapSearchWordFilter();
    }

    /**
     * Creates the node map, the node's FilterWrapper and an empty search word as needed, so the
     * result is never null and the entry exists afterwards.
     */
    private String nodeSearchWord() {
        if (AppData.getInstance().getMapOfNodeFilters() == null) {
            AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null) {
            AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());
        }
        if (AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord() == null) {
            AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord("");
        }
        return AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord();
    }

    // get the filter flat list
    final List<FilterItem> getFilterItems() {
        // Both getters build their tree on first use. A node id that is an empty string selects
        // the global tree, just like null.
        if (nodeId != null && !nodeId.isEmpty()) {
            return getNodeFilterItems();
        }
        return getMapFilterItems();
    }

    /**
     * All five price children share one key and differ by nodeId: index 3 gives "coin_3". tags
     * is an empty list when the index has no entry for that price level.
     */
    private static FilterItem createPriceCategoryItem(String key, int priceIndex, List<String> ids) {
        FilterItem item = new FilterItem();
        item.key = key;
        item.nodeId = "coin_".concat(String.valueOf(priceIndex));
        item.depth = 100;
        item.size = 200;
        item.tags = ids != null ? ids : new ArrayList<String>();
        return item;
    }

    /**
     * Returns 12:00:00.000 UTC of the UTC day that contains the timestamp. For example, 23:30 UTC
     * maps to 12:00 UTC of that same day, 11.5 hours earlier. onStart keeps user pois whose id,
     * read as milliseconds, lies within 12 hours of this value, which covers that UTC day.
     */
    private static Long normalizeToNoon(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(timestamp);
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only the time fields are replaced, so the date stays that of the UTC day containing the
        // timestamp.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Called from the background thread in applyFilters. It posts one UI-thread task per marker,
     * passing the list and index and reading the element only when the task runs. A failure while
     * adding one marker is swallowed, so the other markers still appear.
     */
    private synchronized void updateMarkerAsync(final int i, final List<AGPoi> pois, final boolean disabled) {
        try {
            owningActivity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // The disabled flag is passed on to addPoiMarkerFiltered: false for pois
                        // that passed the filter, true for the remaining pois.
                        AGPoi poi = pois.get(i);
                        mapFragment.addPoiMarkerFiltered(mapFragment.mapView, poi, disabled);
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception e) {
            AppLog.error("HotelInfoRouteActivity", "Exception!!!", e);
        }
    }

    /**
     * Places a new comment marker for a recorded file. It uses the device's last known location,
     * or the map centre when none is known, and adds the new poi to the "userThisDayComments"
     * filter entry. When saving fails, a message is shown and the map is left unchanged.
     */
    private void saveRecordedComment(Bitmap bitmap, File file, Comment.CommentMimeType type) {
        TrackingMode userLocationTrackingMode = mapFragment.mapView.getUserLocationTrackingMode();
        // The map centre is read first as a fallback, then replaced by the last known device
        // location when one exists.
        photoLocation = mapFragment.mapView.getMapCenter();
        LatLng lastLocation = DeviceUtils.getInstance().getLastKnownLocation();
        if (lastLocation != null) {
            photoLocation = new LatLng(lastLocation.getLat(), lastLocation.getLng());
        }
        // A null result from saveMarker means the comment could not be stored, and the method
        // falls through to the failure message.
        AGPoi poi = CommentHelper.saveMarker(photoLocation, file, type, null);
        if (poi != null) {
            if (bitmap != null) {
                pendingZoomToPhoto = true;
            }
            mapFragment.addPoiMarker(mapFragment.mapView, poi);
            try {
                mapFragment.animatedMarkerView.setImageDrawable(ResourceProvider.getInstance()
                        .provideDrawableSignForMarker(bitmap, this, 0, 5));
            } catch (Exception e) {
            }
            // The tracking mode read at the start is restored after the marker is added, so adding
            // the marker does not leave the map in a different mode.
            mapFragment.mapView.setUserLocationTrackingMode(userLocationTrackingMode);
            addPhotoToFilter(poi);
            return;
        }
        showMessage(getResources().getString(R.string.save_comment_failed));
    }

    /**
     * Builds a popup with a single entry whose checkbox icon reflects the "speech always"
     * preference. The icon edge is sizeClass * 20 + 40: 40 for class 0, 60 for class 1 and 80 for
     * class 2.
     */
    private void showSettingsPopup(View v) {
        int iconSize = sizeClass * 20 + 40;
        settingsPopup = new ItemPopupMenu(this, sizeClass, false, R.layout.map_hotels_popup_menu, null);
        boolean speech = AppPreferences.getInstance().isSpeechAlways();
        settingsPopup.addItem(1, R.string.notify_poi,
                speech ? R.drawable.box_checked_128_white : R.drawable.box_unchecked_128_white, iconSize, iconSize,
                R.color.color_blue_popup_menu_transparent_2);
        settingsPopup.itemClickListener = new RouteSettingsMenuListener(this);
        settingsPopup.showAtCenter(v, sizeClass, getResources().getConfiguration().orientation,
                R.color.color_blue_popup_menu_transparent_2);
    }

    /**
     * Opens the child list of a chip. The children are the same FilterOption objects as in
     * filterItems, so ticking them changes the selection directly. The dismiss listener then
     * recounts or redraws, following the same screen-size rule as toggleFilter.
     */
    private void showSubFilterPopup(View anchor, final FilterOption option, final ImageView arrow) {
        // Only one sub-filter popup may be open. The arrow listener sets activeSubFilterKey only
        // after calling this method, so this check stops a repeated open.
        if (activeSubFilterKey != null) {
            return;
        }
        subFilterPopup = new FilterFullScreenPopup(this, sizeClass);
        if (checkedStates != null) {
            checkedStates.clear();
        } else {
            checkedStates = new ArrayList<>();
        }
        // checkedStates records the children's selected flags in child order at the moment the
        // popup opens.
        for (FilterOption item : option.getChildren()) {
            subFilterPopup.options.add(item);
            checkedStates.add(Boolean.valueOf(item.selected));
        }
        subFilterPopup.listener = new RouteSubFilterOptionListener(this, option);
        subFilterPopup.selectAllRow.setOnClickListener(new RouteSubFilterSelectAllListener(this, option));
        subFilterPopup.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subFilterPopup.popup.dismiss();
            }
        });
        // Dismissal, whether from OK, the cancel button or outside, resets the arrow and shade and
        // then recounts with the new child selection.
        subFilterPopup.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activeSubFilterKey = null;
                arrow.setRotation(0.0F);
                if (filterPopup != null) {
                    filterPopup.shade.setVisibility(View.GONE);
                }
                // Live map updates happen only on larger screens: screenSizeClass 2 in any
                // orientation, or 1 in landscape. Class 0, or class 1 in portrait, only updates
                // the count and chips through refreshFilterUi, and the map is redrawn when the
                // main popup closes.
                if (screenSizeClass != 0 && (screenSizeClass != 1
                        || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
                    int[] stats = applyFiltersAndCount();
                    filterPopup.poiFilteredText.setText("" + stats[0]);
                    rebuildFilterChips();
                    filterPopup.filterAdapter.notifyDataSetChanged();
                    return;
                }
                refreshFilterUi(true);
            }
        });
        subFilterPopup.showPopup(anchor, getResources().getConfiguration().orientation);
    }

    /**
     * Adds a price-category entry with exactly five children, for levels 1 to 5. A level missing
     * from the index gets an empty tag list. getNodeFilterItems calls this before buildFilterTree,
     * so the entry comes first in the node's list, and showFilterPopup keeps it out of the grid by
     * its key.
     */
    private void addPriceCategories(PoiTagIndex current) {
        FilterItem priceCategoryItem = new FilterItem();
        priceCategoryItem.nodeId = current.getDictionaryNodeId();
        priceCategoryItem.enabled = current.isPriceCategory();
        priceCategoryItem.children = new ArrayList<>();
        // The loop runs for i = 1 to 5. Level 0 and levels above 5 in the index are never read.
        for (int i = 1; i < 6; i++) {
            if (current.getPriceCategoryIndex() != null && current.getPriceCategoryIndex().get(i) != null) {
                priceCategoryItem.children.add(createPriceCategoryItem(nodeId + "_pricecategory", i,
                        new ArrayList<>(current.getPriceCategoryIndex().get(i))));
            } else {
                priceCategoryItem.children.add(createPriceCategoryItem(nodeId + "_pricecategory", i, null));
            }
        }
        // The parent and all five children share the key nodeId + "_pricecategory". The counting
        // methods skip a childless option with this key, but the children are still used, because
        // they belong to an option that has children.
        priceCategoryItem.key = nodeId + "_pricecategory";
        if (nodeId == null) {
            AppData.getInstance().getMapFilter().add(priceCategoryItem);
        } else {
            AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems().add(priceCategoryItem);
        }
    }

    /**
     * Adds one FilterItem per child tag of the parent, with that tag's own children as sub-items,
     * so the result has two levels. On the global map it first adds a "userThisDayComments" entry
     * with the ids of comments found for today's noon, but only if there are any.
     */
    private void buildFilterTree(PoiTagIndex parent, String nodeId) {
        // A null or empty node id means the global tree, and only that tree gets the entry for
        // today's comments.
        if (nodeId == null || nodeId.isEmpty()) {
            long noon = normalizeToNoon(new Date().getTime());
            if (UserDb.getInstance(AGApplication.getAppContext()) != null) {
                List<String> noonIds = UserDb.getInstance(AGApplication.getAppContext())
                        .getCommentIdsByDateAttachNotNull(noon);
                if (noonIds != null && !noonIds.isEmpty()) {
                    FilterItem item = new FilterItem();
                    item.nodeId = null;
                    item.label = getResources().getString(R.string.my_files);
                    item.key = "userThisDayComments";
                    item.tags = noonIds;
                    AppData.getInstance().getMapFilter().add(item);
                }
            }
        }
        // The order of items follows the iteration order of the child-tag map's keys.
        if (!parent.getChildTags().isEmpty()) {
            for (String currentTagKey : parent.getChildTags().keySet()) {
                PoiTagIndex current = parent.getChildTags().get(currentTagKey);

                FilterItem item = new FilterItem();
                item.nodeId = current.getDictionaryNodeId();
                // With a price index, the first five children are price levels 1 to 5 under the
                // tag's key, and the tag's own sub-tags are appended after them.
                if (current.getPriceCategoryIndex() != null) {
                    // add price category option
                    item.children = new ArrayList<>();
                    for (int i = 1; i < 6; i++) {
                        if (current.getPriceCategoryIndex() != null && current.getPriceCategoryIndex().get(i) != null) {
                            item.children.add(createPriceCategoryItem(currentTagKey, i,
                                    new ArrayList<>(current.getPriceCategoryIndex().get(i))));
                        } else {
                            item.children.add(createPriceCategoryItem(currentTagKey, i, null));
                        }
                    }
                }
                // Labels come from the dictionary node's name, so the node id of every tag must
                // resolve through getNodeById.
                item.label = AppData.getInstance().getNodeById(current.getDictionaryNodeId()).getName();
                item.key = currentTagKey;
                // The poi ids are copied into a new list, so later edits, such as addPhotoToFilter
                // adding ids, do not reach the tag index.
                item.tags = new ArrayList<String>(current.getPoiIds());
                for (String currentChildTagKey : current.getChildTags().keySet()) {
                    PoiTagIndex child = current.getChildTags().get(currentChildTagKey);
                    FilterItem subItem = new FilterItem();
                    subItem.nodeId = child.getDictionaryNodeId();
                    subItem.label = AppData.getInstance().getNodeById(child.getDictionaryNodeId()).getName();
                    subItem.key = currentChildTagKey;
                    subItem.tags = new ArrayList<String>(child.getPoiIds());
                    item.getChildren().add(subItem);
                }
                // The node's FilterWrapper must already exist here. getNodeFilterItems creates it
                // before calling this method.
                if (nodeId != null && !nodeId.isEmpty()) {
                    AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems().add(item);
                } else {
                    AppData.getInstance().getMapFilter().add(item);
                }
            }
        }
    }

    /**
     * Updates the popup's count without touching the map: countMatchingPois works on the popup
     * options and the current search word. Chips are rebuilt only when the selection changed,
     * which callers signal with isCheckedButton.
     */
    void refreshFilterUi(boolean isCheckedButton) {
        final int[] stats = countMatchingPois(searchWord, filterItems);
        filterPopup.poiFilteredText.setText("" + stats[0]);
        // rearrange filter list if the checkbox button is clicked
        if (isCheckedButton) {
            rebuildFilterChips();
        }
        filterPopup.filterAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one chip into the popup's selected-items panel. A RelativeLayout holds a red dot, a
     * bordered button with an optional expand arrow and the label, and a cross that removes the
     * filter. It returns whether the option has children, which rebuildFilterChips uses to decide
     * whether the latch switch is shown.
     */
    private boolean addFilterRow(final float supFactor, final FilterOption option) {
        float density = displayMetrics.density;
        RelativeLayout hotelsSelectedItemsLayout = new RelativeLayout(this);
        // Sizes are dp times density times supFactor. With density 2 and supFactor 1.5, p is 12
        // px, the row is 180 px high and the button is 120 px high.
        int p = (int) (4.0F * density * supFactor);
        int pp = (int) (0.0F * density * supFactor);
        hotelsSelectedItemsLayout.setPadding(p, p, pp, p);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, (int) (60.0F * density * supFactor));
        layoutParams.setMargins(p, pp, pp, pp);
        hotelsSelectedItemsLayout.setLayoutParams(layoutParams);

        // chip layout
        LinearLayout button = new LinearLayout(this);
        button.setGravity(Gravity.CENTER);
        // Below API 16 the older setBackgroundDrawable call is used, because setBackground is not
        // available there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackgroundDrawable(AGApplication.getAppContext().getResources().getDrawable(R.drawable.border_show_button_2));
        } else {
            button.setBackground(AGApplication.getAppContext().getResources().getDrawable(R.drawable.border_show_button_2));
        }
        button.setPadding(p, p, p, p);
        int buttonHeight = (int) (40.0F * density * supFactor);
        RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
        buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        button.setLayoutParams(buttonLayout);

        // red marker shown when not all children are selected
        ImageView redShade = new ImageView(this);
        // The red dot starts invisible and is shown at the end of this method when at least one
        // child of the option is unselected.
        redShade.setImageResource(R.drawable.red_circle);
        int shadeSize = (int) (12.0F * density * supFactor);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(shadeSize, shadeSize);
        imageLayoutParams.setMargins((int) (density * 14.0F * supFactor), (int) (7.0F * density * supFactor), 0, 0);
        redShade.setLayoutParams(imageLayoutParams);
        redShade.setVisibility(View.INVISIBLE);
        hotelsSelectedItemsLayout.addView(redShade);

        boolean hasSubOptions;
        // Add the expand/collapse arrow button
        if (option.getChildren() != null && option.getChildren().size() > 0) {
            // The arrow exists only for options with children. Tapping it opens the child list
            // anchored at the search button, and a rotation of 180 marks it open until the dismiss
            // listener sets it back to 0.
            final ImageView arrowDown = new ImageView(this);
            arrowDown.setImageResource(R.drawable.green_arrow);
            int x = (int) (density * 10.0F * supFactor);
            arrowDown.setPadding(x, x, x, x);
            x = (int) (32.0F * density * supFactor);
            arrowDown.setLayoutParams(new LinearLayout.LayoutParams(x, x));
            button.addView(arrowDown);
            // activeSubFilterKey is set after showSubFilterPopup, because that method returns
            // early when the key is already set.
            arrowDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // refuse the second click while a sub-popup is open
                    if (activeSubFilterKey == null) {
                        arrowDown.setRotation(180.0F);
                        showSubFilterPopup(searchButton, option, arrowDown);
                        activeSubFilterKey = option.key;
                        if (filterPopup != null) {
                            filterPopup.shade.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            hasSubOptions = true;
        } else {
            hasSubOptions = false;
        }

        // main text field of the chip layout
        TextView selectedItemText = new TextView(this);
        selectedItemText.setTextColor(getResources().getColor(R.color.colorPrimary2));
        selectedItemText.setTextSize(14.0F);
        // Text sizes are in sp: 14 by default, 18 for screen size class 1 and 20 for class 2.
        if (screenSizeClass == 1) {
            selectedItemText.setTextSize(18.0F);
        }
        if (screenSizeClass == 2) {
            selectedItemText.setTextSize(20.0F);
        }
        selectedItemText.setMaxLines(2);
        selectedItemText.setEllipsize(TextUtils.TruncateAt.END);
        selectedItemText.setTypeface(selectedItemText.getTypeface(), Typeface.BOLD);
        selectedItemText.setText(option.label);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
        // With an arrow on the left, the label gets right padding only. Without one, it is padded
        // on both sides.
        if (option.getChildren() != null && option.getChildren().size() > 0) {
            selectedItemText.setPadding(0, 0, (int) (10.0F * density * supFactor), p);
        } else {
            int sidePadding = (int) (10.0F * density * supFactor);
            selectedItemText.setPadding(sidePadding, 0, sidePadding, p);
        }
        selectedItemText.setLayoutParams(textParams);
        selectedItemText.setGravity(Gravity.CENTER);
        button.addView(selectedItemText);
        hotelsSelectedItemsLayout.addView(button);

        // Clear button
        ImageView crossButton = new ImageView(this);
        crossButton.setImageResource(R.drawable.filter_cross);
        int crossPadding = (int) (density * 16.0F * supFactor);
        crossButton.setPadding(crossPadding, 0, 0, crossPadding);
        int viewId;
        // The button needs an id before the cross can be aligned to it. View.generateViewId exists
        // from API 17, and below that nextViewId supplies one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewId = nextViewId();
        } else {
            viewId = View.generateViewId();
        }
        button.setId(viewId);
        RelativeLayout.LayoutParams crossLayoutParams = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
        // ALIGN_RIGHT places the cross on the button's right edge inside the same RelativeLayout.
        // Both the id and the rule refer to the same viewId.
        crossLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, viewId);
        crossButton.setLayoutParams(crossLayoutParams);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Passing false makes toggleFilter deselect the option and its children and give
                // the key back to the popup's grid.
                toggleFilter(option, false);
            }
        });
        hotelsSelectedItemsLayout.addView(crossButton);

        // For example, an option with three children of which two are selected shows the red dot.
        // With all three selected, it stays hidden.
        if (option.getChildren() != null && option.getChildren().size() > 0) {
            for (FilterOption item : option.getChildren()) {
                if (!item.selected) {
                    redShade.setVisibility(View.VISIBLE);
                    redShade.bringToFront();
                    break;
                }
            }
        }
        // Each call appends to the panel. rebuildFilterChips empties the panel before drawing, so
        // chips are not duplicated.
        filterPopup.selectedItemsPanel.addView(hotelsSelectedItemsLayout);
        return hasSubOptions;
    }

    // Fuzzy matching of multi-word searches, with a higher tolerance for longer words
    private static boolean wordsMatch(String[] searchWords, String[] keywords) {
        // At least min(search words, keywords) matches are needed. Matches count pairs, not
        // distinct words, so a search word equal to two keywords counts twice. For example,
        // "muzeum tower" against "city museum tower" needs 2: "muzeum" (length 6) is one edit from
        // "museum", and "tower" is exact, so the result is true.
        int requiredMatches = Math.min(searchWords.length, keywords.length);
        int matches = 0;
        // Each search word is compared with every keyword, and the method returns as soon as the
        // match count reaches the required number. It returns false only after all pairs are
        // checked.
        for (int i = 0; i < searchWords.length; i++) {
            int wordLength = searchWords[i].length();
            for (int j = 0; j < keywords.length; j++) {
                // The allowed edit distance grows with the search word's length: words under 5
                // need an exact match, 5 to 7 allow 1 edit, 8 to 10 allow 2, and longer words
                // allow 3. Only the search word's length matters, not the keyword's.
                if (wordLength < 5) {
                    // very short words need an exact match
                    if (searchWords[i].equals(keywords[j]) && ++matches >= requiredMatches) {
                        return true;
                    }
                } else if (wordLength >= 5 && wordLength <= 7) {
                    // tolerance is 1
                    if (LevenshteinDistance.getDefaultInstance().apply(searchWords[i], keywords[j]) < 2
                            && ++matches >= requiredMatches) {
                        return true;
                    }
                } else if (wordLength >= 8 && wordLength <= 10) {
                    // tolerance is 2
                    if (LevenshteinDistance.getDefaultInstance().apply(searchWords[i], keywords[j]) < 3
                            && ++matches >= requiredMatches) {
                        return true;
                    }
                } else if (wordLength > 10
                        && LevenshteinDistance.getDefaultInstance().apply(searchWords[i], keywords[j]) < 4
                        && ++matches >= requiredMatches) {
                    // tolerance is 3
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts the pois the popup's current selection and search word would show, without changing
     * the map. It returns {count, 1 if any tag was selected else 0}. In special mode with nothing
     * selected, it also selects the "sight" option and tells the adapter, so counting can change
     * the selection.
     */
    private int[] countMatchingPois(String searchWord, List<FilterOption> selectedItems) {
        Set<String> allowedPois = new HashSet<>();
        // find the poi ids to display based on the filter items, either as union or as intersection
        boolean isAnyOfTagsSpecified = false;
        // Example: with A = {1,2,3} and B = {2,3,4} selected, union gives {1,2,3,4} and a count of
        // 4, while intersection gives {2,3} and a count of 2. A parent with children contributes
        // only its selected children, never its own tags.
        if (!latchIsIntersect) {
            // union
            for (FilterOption option : selectedItems) {
                if (option != null) {
                    if (option.selected && option.getChildren().isEmpty() && !option.key.equals(nodeId + "_pricecategory")) {
                        allowedPois.addAll(option.tags);
                        isAnyOfTagsSpecified = true;
                    }
                    for (FilterOption subOp : option.getChildren()) {
                        if (subOp != null && subOp.selected) {
                            allowedPois.addAll(subOp.tags);
                            isAnyOfTagsSpecified = true;
                        }
                    }
                }
            }
        } else {
            // intersection
            boolean isFirst = true;
            // The first contributing tag list seeds the set, and every later one narrows it with
            // retainAll. Each selected child is its own term, so two children of the same parent
            // are also intersected with each other. Once the set is empty it stays empty, so
            // stopping early changes nothing.
            for (FilterOption option : selectedItems) {
                if (option == null) {
                    continue;
                }
                if (option.selected && option.getChildren().isEmpty()) {
                    // don't use price category for intersections
                    if (!option.key.equals(nodeId + "_pricecategory")) {
                        isAnyOfTagsSpecified = true;
                        if (isFirst) {
                            allowedPois.addAll(option.tags);
                            isFirst = false;
                        } else {
                            allowedPois.retainAll(option.tags);
                            if (allowedPois.isEmpty()) {
                                break;
                            }
                        }
                    }
                } else if (!option.getChildren().isEmpty()) {
                    for (FilterOption subOp : option.getChildren()) {
                        if (subOp == null) {
                            continue;
                        }
                        if (subOp.selected) {
                            isAnyOfTagsSpecified = true;
                            if (isFirst) {
                                allowedPois.addAll(subOp.tags);
                                isFirst = false;
                            } else {
                                allowedPois.retainAll(subOp.tags);
                                if (allowedPois.isEmpty()) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // special mode: if nothing is selected, the "sight" filter is used by default
        if (AppData.getInstance().isMapFilterInSpecialMode() && !isAnyOfTagsSpecified) {
            // Only the first option keyed "sight" is selected, and the adapter is told so that the
            // grid shows it as selected.
            for (FilterOption option : selectedItems) {
                if (option != null && option.key.equals("sight")) {
                    option.selected = true;
                    allowedPois.addAll(option.tags);
                    // sync model and view
                    filterPopup.filterAdapter.selectFilter(option.key);
                    isAnyOfTagsSpecified = true;
                    break;
                }
            }
        }
        int filteredCount;
        // When no id survived, the result depends on why. If no tag was selected at all, every poi
        // is counted, narrowed by the search word; poiModels is used when present, and mapPoiIds
        // otherwise. If tags were selected but their ids did not overlap, the count is 0.
        if (allowedPois.size() <= 0) {
            if (!isAnyOfTagsSpecified) {
                if (poiModels != null) {
                    if (!searchWord.isEmpty()) {
                        String queryCompare = searchWord.toLowerCase();
                        // Fuzzy matching is tried only when the query has a space after its first
                        // character or is longer than 4 characters. For example, "spa" is matched
                        // as a substring only, while "muzeum" may also match "museum".
                        boolean queryContainsSpace = searchWord.indexOf(" ") > 0;
                        boolean queryLongerThanFour = searchWord.length() > 4;
                        filteredCount = 0;
                        for (AGPoi poi : poiModels) {
                            if (poi.poi.getTitle() == null || poi.poi.getTitle().trim().isEmpty()) {
                                continue;
                            }
                            // Titles are lower-cased with the configuration's locale and the query
                            // with the default locale. Blank or missing titles never count when a
                            // search word is set.
                            String title = poi.poi.getTitle().trim().toLowerCase(getResources().getConfiguration().locale);
                            if (title.contains(queryCompare) || ((queryContainsSpace || queryLongerThanFour)
                                    && wordsMatchFuzzy(queryCompare, title))) {
                                filteredCount++;
                            }
                        }
                    } else {
                        filteredCount = poiModels.size();
                    }
                } else if (!searchWord.isEmpty()) {
                    // fallback method when the model is not ready
                    filteredCount = AppData.getInstance().howManyMatch(searchWord, mapPoiIds);
                } else {
                    filteredCount = mapPoiIds.size();
                }
            } else {
                filteredCount = 0;
            }
        } else if (searchWord.isEmpty()) {
            filteredCount = allowedPois.size();
        } else {
            filteredCount = AppData.getInstance().howManyMatch(searchWord, allowedPois);
        }

        final int[] stats = new int[2];
        // When nothing is selected and no search word is set, the count shown is 0 rather than the
        // total number of pois.
        stats[0] = (!isAnyOfTagsSpecified && searchWord.isEmpty()) ? 0 : filteredCount;
        stats[1] = isAnyOfTagsSpecified ? 1 : 0;
        return stats;
    }

    /**
     * Builds the global tree on first use: whenever it is null or empty and mapPoiIds is not
     * empty. The filter cache is cloned, and the pruning to mapPoiIds and the level reduction run
     * on the clone, not on the cached index. With no ids, an empty list is returned and the build
     * is tried again on the next call.
     */
    private List<FilterItem> getMapFilterItems() {
        // An existing non-empty tree is returned as it is, even if mapPoiIds has changed since it
        // was built.
        if (AppData.getInstance().getMapFilter() == null || AppData.getInstance().getMapFilter().isEmpty()) {
            if (AppData.getInstance().getMapFilter() == null) {
                AppData.getInstance().setMapFilter(new ArrayList<FilterItem>());
            }
            if (!mapPoiIds.isEmpty()) {
                try {
                    PoiTagIndex parent = (PoiTagIndex) AppData.getInstance().getFilterPoiCache().clone();
                    parent.filterByPoiIds(new HashSet<String>(mapPoiIds));
                    parent.reduceTreeLevels();
                    buildFilterTree(parent, null);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        return AppData.getInstance().getMapFilter();
    }

    // filter tree depending on nodeId
    private List<FilterItem> getNodeFilterItems() {
        // Creates the node map, the node's wrapper and its item list as needed. The tree is built
        // only when the list is empty and there are poi ids to prune to.
        Map<String, FilterWrapper> mapOfNodeFilters = AppData.getInstance().getMapOfNodeFilters();
        if (mapOfNodeFilters == null) {
            AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
            mapOfNodeFilters = AppData.getInstance().getMapOfNodeFilters();
        }
        if (mapOfNodeFilters.get(nodeId) == null) {
            mapOfNodeFilters.put(nodeId, new FilterWrapper());
        }
        if (mapOfNodeFilters.get(nodeId).getListOfItems() == null) {
            mapOfNodeFilters.get(nodeId).setListOfItems(new ArrayList<FilterItem>());
        }

        // The list is built once per node and kept in AppData, so later visits to the same node
        // reuse the stored selection.
        if (mapOfNodeFilters.get(nodeId).getListOfItems().isEmpty() && !mapPoiIds.isEmpty()) {
            try {
                PoiTagIndex parent = (PoiTagIndex) AppData.getInstance().getFilterPoiCache().clone();
                parent.filterByPoiIds(new HashSet<String>(mapPoiIds));
                // The node's own tag is looked up by its dictionary key before reduceTreeLevels
                // runs. If it is a price category, the price entry is added first, ahead of the
                // regular items.
                PoiTagIndex childNode = parent.getChildTagRecursive(AppData.getInstance().getNodeById(nodeId).getKey());
                if (childNode != null && childNode.isPriceCategory()) {
                    addPriceCategories(childNode);
                }
                // Levels are reduced only after the price lookup, because the lookup uses the tree
                // as filterByPoiIds left it.
                parent.reduceTreeLevels();
                buildFilterTree(parent, nodeId);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return mapOfNodeFilters.get(nodeId).getListOfItems();
    }

    /**
     * Plays the shrink animation of the marker image at the stored location, at most once per
     * request. The user tracking mode is switched off while the map centre moves and the marker
     * shrinks, and the mode saved beforehand is restored when the animation ends.
     */
    private void animateToPhotoLocation() {
        if (!pendingZoomToPhoto) {
            return;
        }
        pendingZoomToPhoto = false;
        // The mode is captured before being set to NONE, so the end listener can restore it.
        final TrackingMode trackingMode = mapFragment.mapView.getUserLocationTrackingMode();
        mapFragment.mapView.setUserLocationTrackingMode(TrackingMode.NONE);
        // Without a stored location, the animation still plays at the current map centre.
        if (photoLocation != null) {
            mapFragment.mapView.setMapCenter(photoLocation);
            ((VtmMapViewAdapter) mapFragment.mapView).saveState();
        }
        mapFragment.animatedMarkerView.setVisibility(View.VISIBLE);
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink);
        mAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                mapFragment.animatedMarkerView.setVisibility(View.GONE);
                mapFragment.mapView.setUserLocationTrackingMode(trackingMode);
            }
        });
        mapFragment.animatedMarkerView.startAnimation(mAnimation);
    }

    /**
     * Redraws the map from the stored state: the FilterItems' checked flags, and the latch and
     * search word from AppData, not the popup options. A node without a wrapper falls back to
     * union and no search word, and the global map always uses union.
     */
    void applyFilters() {
        boolean tempLatchIsIntersect = false;
        String tempSearchWord = "";
        // On the global map the latch is never read, so tempLatchIsIntersect stays false and union
        // applies.
        if (nodeId != null && !nodeId.isEmpty()) {
            if (AppData.getInstance().getMapOfNodeFilters() != null
                    && AppData.getInstance().getMapOfNodeFilters().get(nodeId) != null) {
                tempLatchIsIntersect = AppData.getInstance().getMapOfNodeFilters().get(nodeId).isLatchIsIntersect();
                if (AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord() != null) {
                    tempSearchWord = AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord();
                }
            }
        } else {
            if (AppData.getInstance().getMapSearchWordFilter() != null) {
                tempSearchWord = AppData.getInstance().getMapSearchWordFilter();
            }
        }

        Set<String> allowedPois = new HashSet<>();
        boolean isAnyOfTagsSpecified = false;
        // find the poi ids to display based on the filter items, either as union or as intersection
        if (!tempLatchIsIntersect) {
            // union
            for (FilterItem option : getFilterItems()) {
                // The selection rules match countMatchingPois: leaf items and selected children
                // contribute, a parent with children contributes only through them, and the price
                // key is skipped as a childless item.
                if (option != null && option.checked && option.getChildren().isEmpty() && !option.key.equals(nodeId + "_pricecategory")) {
                    allowedPois.addAll(option.tags);
                    isAnyOfTagsSpecified = true;
                }
                for (FilterItem subOp : option.getChildren()) {
                    if (subOp == null) {
                        continue;
                    }
                    if (subOp.checked) {
                        allowedPois.addAll(subOp.tags);
                        isAnyOfTagsSpecified = true;
                    }
                }
            }
        } else {
            // intersection
            boolean isFirst = true;
            for (FilterItem option : getFilterItems()) {
                if (option == null) {
                    continue;
                }
                if (option.checked && option.getChildren().isEmpty()) {
                    // don't use price category for intersections
                    if (!option.key.equals(nodeId + "_pricecategory")) {
                        isAnyOfTagsSpecified = true;
                        if (isFirst) {
                            allowedPois.addAll(option.tags);
                            isFirst = false;
                        } else {
                            allowedPois.retainAll(option.tags);
                            if (allowedPois.isEmpty()) {
                                break;
                            }
                        }
                    }
                } else if (!option.getChildren().isEmpty()) {
                    for (FilterItem subOp : option.getChildren()) {
                        if (subOp == null) {
                            continue;
                        }
                        if (subOp.checked) {
                            isAnyOfTagsSpecified = true;
                            if (isFirst) {
                                allowedPois.addAll(subOp.tags);
                                isFirst = false;
                            } else {
                                allowedPois.retainAll(subOp.tags);
                                if (allowedPois.isEmpty()) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // special mode: if nothing is selected, the "sight" filter is used by default
        if (AppData.getInstance().isMapFilterInSpecialMode() && !isAnyOfTagsSpecified) {
            for (FilterItem item : getFilterItems()) {
                if (item != null && item.key.equals("sight")) {
                    item.checked = true;
                    allowedPois.addAll(item.tags);
                    isAnyOfTagsSpecified = true;
                    break;
                }
            }
        }

        // filter the pois by their ids and the search string
        int filteredCount;
        List<AGPoi> filteredPois = new ArrayList<>();
        if (allowedPois.size() > 0) {
            // Example: search "Muzeum" and title "City Museum". The lower-cased query is not a
            // substring of "city museum", but it is longer than 4 characters, so wordsMatchFuzzy
            // runs. It needs 1 match, and "muzeum" is one edit from "museum", so the poi is kept.
            for (AGPoi poi : AppData.getInstance().getPOIs(allowedPois)) {
                // fuzzy search only if the search string has 2 words or more, or is longer than 4 characters
                if (!tempSearchWord.isEmpty()) {
                    if (poi.poi.getTitle() == null || poi.poi.getTitle().trim().isEmpty()) {
                        continue;
                    }
                    String title = poi.poi.getTitle().trim().toLowerCase(getResources().getConfiguration().locale);
                    // The substring test comes first, and the fuzzy word comparison runs only when
                    // it fails.
                    if (!title.contains(tempSearchWord.toLowerCase())) {
                        if (!((tempSearchWord.indexOf(" ") > 0 || tempSearchWord.length() > 4)
                                && wordsMatchFuzzy(tempSearchWord.toLowerCase(), title))) {
                            continue;
                        }
                    }
                }
                filteredPois.add(poi);
            }
            filteredCount = filteredPois.size();
        } else if (!isAnyOfTagsSpecified) {
            // Nothing is selected, so every poi of this map is a candidate: poiModels when the
            // user's pois are shown, otherwise the pois looked up from mapPoiIds.
            if (poiModels != null) {
                for (AGPoi poi : poiModels) {
                    if (!tempSearchWord.isEmpty()) {
                        if (poi.poi.getTitle() == null || poi.poi.getTitle().trim().isEmpty()) {
                            continue;
                        }
                        String title = poi.poi.getTitle().trim().toLowerCase(getResources().getConfiguration().locale);
                        if (!title.contains(tempSearchWord.toLowerCase())) {
                            if (!((tempSearchWord.indexOf(" ") > 0 || tempSearchWord.length() > 4)
                                    && wordsMatchFuzzy(tempSearchWord.toLowerCase(), title))) {
                                continue;
                            }
                        }
                    }
                    filteredPois.add(poi);
                }
            } else {
                // fallback method when the model is not ready
                for (AGPoi poi : AppData.getInstance().getPOIs(mapPoiIds)) {
                    if (!tempSearchWord.isEmpty()) {
                        if (poi.poi.getTitle() == null || poi.poi.getTitle().trim().isEmpty()) {
                            continue;
                        }
                        String title = poi.poi.getTitle().trim().toLowerCase(getResources().getConfiguration().locale);
                        if (!title.contains(tempSearchWord.toLowerCase())) {
                            if (!((tempSearchWord.indexOf(" ") > 0 || tempSearchWord.length() > 4)
                                    && wordsMatchFuzzy(tempSearchWord.toLowerCase(), title))) {
                                continue;
                            }
                        }
                    }
                    filteredPois.add(poi);
                }
            }
            filteredCount = filteredPois.size();
        } else {
            // tags are specified but no poi passes them
            filteredCount = 0;
        }

        // Any selected marker is deselected before the list changes, so no selection refers to a
        // poi that may no longer be drawn.
        if (mapFragment.selectedPoiId != null) {
            mapFragment.deselectPoi(mapFragment.selectedPoiId);
        }
        mapFragment.selectedPoiId = null;
        mapFragment.pois = filteredPois;
        mapFragment.clearSelectionIfMissing(filteredPois);

        // Full redraw: all markers are cleared on the UI thread, then a background thread posts
        // one task per marker. Matching pois are posted first, then all other pois as disabled,
        // then the zoom and an invalidate, which run on the UI thread in that order.
        if (pendingRouteRefresh) {
            owningActivity = this;
            // clear the markers and rebuild them from the filtered items in the background
            final List<AGPoi> fPois = new ArrayList<>();
            // The thread works on its own copy, so the list it iterates is separate from
            // mapFragment.pois.
            fPois.addAll(filteredPois);

            mapFragment.clearMarkers(mapFragment.mapView);

            // add the hotel marker (it was cleared)
            mapFragment.addHotelMarker();

            new Thread() {
                @Override
                public final void run() {
                    // Every poi from getPOIs(false), minus the matches, is drawn disabled, so pois
                    // outside the filter stay visible but marked.
                    List<AGPoi> deficientPois = new ArrayList<>(AppData.getInstance().getPOIs(false));
                    deficientPois.removeAll(fPois);
                    for (int i = 0; i < fPois.size(); i++) {
                        try {
                            updateMarkerAsync(i, fPois, false);
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    }

                    for (int i = 0; i < deficientPois.size(); i++) {
                        try {
                            updateMarkerAsync(i, deficientPois, true);
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    }

                    // zoomToPois posts to the UI thread too, so the zoom runs only after the
                    // marker tasks posted before it.
                    zoomToPois(fPois);

                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            mapFragment.mapView.invalidate();
                        }
                    });
                }
            }.start();

            // The flag is cleared on the UI thread right after the thread starts, not when it
            // finishes, so only this call does a full redraw.
            pendingRouteRefresh = false;
        } else {
            mapFragment.showPois(mapFragment.mapView, filteredPois);
            mapFragment.addHotelMarker();
        }

        // Show the total count of filtered data
        if (isAnyOfTagsSpecified || !tempSearchWord.isEmpty()) {
            // The toast appears only when a tag or a search word narrowed the result. An untouched
            // filter shows no count.
            String foundStr = getString(R.string.found) + " " + getString(R.string.objects) + " " + filteredCount;
            Toast.makeText(getApplicationContext(), foundStr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws the map live from the popup's options, latch and search word, and returns {count, 1
     * if any tag was selected else 0}. Favorites are always added to the drawn pois but are not
     * included in the count. It always shows a toast with the count.
     */
    final int[] applyFiltersAndCount() {
        // special case when the "favorite" button is pressed
        if (AppData.getInstance().isFavoritesMode()) {
            // In favorites mode the filter is ignored: only favorites and the hotel marker are
            // drawn, and {number of favorites, 0} is returned.
            mapFragment.clearMarkers(mapFragment.mapView);
            List<AGPoi> flist = new ArrayList<>(FavoritesHelper.getFavoritePois().values());
            mapFragment.showPois(mapFragment.mapView, flist);
            mapFragment.addHotelMarker();
            return new int[] {flist.size(), 0};
        }
        Set<String> allowedPois = new HashSet<>();
        boolean isAnyOfTagsSpecified = false;
        // find the poi ids to display based on the filter items, either as union or as intersection
        if (!latchIsIntersect) {
            // union
            for (FilterOption option : filterItems) {
                if (option != null && option.selected && option.getChildren().isEmpty() && !option.key.equals(nodeId + "_pricecategory")) {
                    allowedPois.addAll(option.tags);
                    isAnyOfTagsSpecified = true;
                }
                for (FilterOption subOp : option.getChildren()) {
                    if (subOp == null) {
                        continue;
                    }
                    if (subOp.selected) {
                        allowedPois.addAll(subOp.tags);
                        isAnyOfTagsSpecified = true;
                    }
                }
            }
        } else {
            // intersection
            boolean isFirst = true;
            for (FilterOption option : filterItems) {
                if (option == null) {
                    continue;
                }
                if (option.selected && option.getChildren().isEmpty()) {
                    // don't use price category for intersections
                    if (!option.key.equals(nodeId + "_pricecategory")) {
                        isAnyOfTagsSpecified = true;
                        if (isFirst) {
                            allowedPois.addAll(option.tags);
                            isFirst = false;
                        } else {
                            allowedPois.retainAll(option.tags);
                            if (allowedPois.isEmpty()) {
                                break;
                            }
                        }
                    }
                } else if (!option.getChildren().isEmpty()) {
                    for (FilterOption subOp : option.getChildren()) {
                        if (subOp == null) {
                            continue;
                        }
                        if (subOp.selected) {
                            isAnyOfTagsSpecified = true;
                            if (isFirst) {
                                allowedPois.addAll(subOp.tags);
                                isFirst = false;
                            } else {
                                allowedPois.retainAll(subOp.tags);
                                if (allowedPois.isEmpty()) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // special mode: if nothing is selected, the "sight" filter is used by default
        if (AppData.getInstance().isMapFilterInSpecialMode() && !isAnyOfTagsSpecified) {
            // The default "sight" selection here changes only the option's flag. The adapter is
            // not told.
            for (FilterOption option : filterItems) {
                if (option != null && option.key.equals("sight")) {
                    option.selected = true;
                    allowedPois.addAll(option.tags);
                    isAnyOfTagsSpecified = true;
                    break;
                }
            }
        }
        // filter the pois by their ids and the search string
        int filteredCount;
        List<AGPoi> filteredPois = new ArrayList<>();
        if (allowedPois.size() > 0) {
            for (AGPoi poi : AppData.getInstance().getPOIs(allowedPois)) {
                // fuzzy search only if the search string has 2 words or more, or is longer than 4 characters
                if (!searchWord.isEmpty()) {
                    if (poi.poi.getTitle() == null || poi.poi.getTitle().trim().isEmpty()) {
                        continue;
                    }
                    String title = poi.poi.getTitle().trim().toLowerCase(getResources().getConfiguration().locale);
                    if (!title.contains(searchWord.toLowerCase())) {
                        if (!((searchWord.indexOf(" ") > 0 || searchWord.length() > 4)
                                && wordsMatchFuzzy(searchWord.toLowerCase(), title))) {
                            continue;
                        }
                    }
                }
                filteredPois.add(poi);
            }
            filteredCount = filteredPois.size();
        } else if (!isAnyOfTagsSpecified) {
            if (poiModels != null) {
                for (AGPoi poi : poiModels) {
                    if (!searchWord.isEmpty()) {
                        if (poi.poi.getTitle() == null || poi.poi.getTitle().trim().isEmpty()) {
                            continue;
                        }
                        String title = poi.poi.getTitle().trim().toLowerCase(getResources().getConfiguration().locale);
                        if (!title.contains(searchWord.toLowerCase())) {
                            if (!((searchWord.indexOf(" ") > 0 || searchWord.length() > 4)
                                    && wordsMatchFuzzy(searchWord.toLowerCase(), title))) {
                                continue;
                            }
                        }
                    }
                    filteredPois.add(poi);
                }
            } else {
                // fallback method when the model is not ready
                for (AGPoi poi : AppData.getInstance().getPOIs(mapPoiIds)) {
                    if (!searchWord.isEmpty()) {
                        if (poi.poi.getTitle() == null || poi.poi.getTitle().trim().isEmpty()) {
                            continue;
                        }
                        String title = poi.poi.getTitle().trim().toLowerCase(getResources().getConfiguration().locale);
                        if (!title.contains(searchWord.toLowerCase())) {
                            if (!((searchWord.indexOf(" ") > 0 || searchWord.length() > 4)
                                    && wordsMatchFuzzy(searchWord.toLowerCase(), title))) {
                                continue;
                            }
                        }
                    }
                    filteredPois.add(poi);
                }
            }
            filteredCount = filteredPois.size();
        } else {
            // tags are specified but no poi passes them
            filteredCount = 0;
        }

        // The selection is cleared before the drawn list is replaced, as in applyFilters.
        if (mapFragment.selectedPoiId != null) {
            mapFragment.deselectPoi(mapFragment.selectedPoiId);
        }
        mapFragment.selectedPoiId = null;

        // pois marked as favorites are always shown
        List<AGPoi> fav = new ArrayList<>(FavoritesHelper.getFavoritePois().values());
        // The merge goes through a HashSet, so a favorite that also passed the filter is drawn
        // once, as far as AGPoi equality allows, and the original order is lost.
        Set<AGPoi> merged = new HashSet<>();
        merged.addAll(filteredPois);
        merged.addAll(fav);
        filteredPois.clear();
        filteredPois.addAll(merged);
        mapFragment.pois = filteredPois;
        mapFragment.clearSelectionIfMissing(filteredPois);
        mapFragment.updatePois(mapFragment.mapView, filteredPois, poiModels);
        mapFragment.addHotelMarker();

        // The count is computed before the favorites merge and is reported as 0 when neither tags
        // nor a search word apply, even though favorites are still drawn.
        if (!isAnyOfTagsSpecified && searchWord.isEmpty()) {
            filteredCount = 0;
        }
        // Show the total count of filtered data
        String foundStr = getString(R.string.found) + " " + getString(R.string.objects) + " " + filteredCount;
        Toast.makeText(getApplicationContext(), foundStr, Toast.LENGTH_SHORT).show();
        int[] stats = new int[2];
        stats[0] = filteredCount;
        stats[1] = isAnyOfTagsSpecified ? 1 : 0;
        return stats;
    }

    /**
     * Redraws all chips from filterItems. Options not yet in expandedFilterKeys are drawn first
     * and recorded. Options already there are drawn in a second pass in the list's order. Then
     * come the clear-all button and the latch switch. The panel is emptied first, so each call
     * produces a complete set.
     */
    final void rebuildFilterChips() {
        float supFactor;
        // Chips are 1.5 times larger on any screen size class above 0.
        if (screenSizeClass > 0) {
            supFactor = 1.5F;
        } else {
            supFactor = 1.0F;
        }

        filterPopup.selectedItemsPanel.removeAllViews();

        // dataMap holds options that already have chips, keyed by option key, for the second pass.
        Map<String, FilterOption> dataMap = new HashMap<>();
        int count = 0;
        boolean hasSubOptions = false;
        for (FilterOption option : filterItems) {
            // Candidates are selected leaf options and every option with children. An option with
            // children but no selected child gets no new chip.
            if (option.selected && option.getChildren().size() == 0 || option.getChildren().size() > 0) {
                // An option already recorded keeps its chip even when none of its children is
                // still selected. Its red dot then shows.
                if (expandedFilterKeys.contains(option.key)) {
                    // already present, added in the second pass
                    dataMap.put(option.key, option);
                    continue;
                }
                if (option.selected && option.getChildren().size() == 0) {
                    expandedFilterKeys.add(option.key);
                    addFilterRow(supFactor, option);
                    count++;
                    continue;
                }
                // A parent gets a new chip as soon as one child is selected. The loop stops there,
                // so one chip is drawn per parent.
                if (option.getChildren().size() > 0) {
                    for (FilterOption childItem : option.getChildren()) {
                        if (childItem.selected) {
                            expandedFilterKeys.add(option.key);
                            addFilterRow(supFactor, option);
                            count++;
                            hasSubOptions = true;
                            break;
                        }
                    }
                }
            }
        }

        // Second pass: hasSubOptions is overwritten by each chip drawn here, so it ends up
        // describing the last chip only.
        for (String key : expandedFilterKeys) {
            FilterOption option = dataMap.get(key);
            if (option != null) {
                hasSubOptions = addFilterRow(supFactor, option);
                count++;
            }
        }

        // the "clear all" button
        if (count > 0) {
            float density = displayMetrics.density;
            int crossWidth = (int) (50.0F * density);
            if (screenSizeClass > 0) {
                crossWidth = (int) (60.0F * density);
            }
            LinearLayout.LayoutParams recLayoutParams = new LinearLayout.LayoutParams(crossWidth, crossWidth);
            ImageView clearRectangleButton = new ImageView(this);
            clearRectangleButton.setImageResource(R.drawable.clear_icon);
            int p = (int) (density * 14.0F);
            clearRectangleButton.setPadding(p, p, p, p);
            clearRectangleButton.setLayoutParams(recLayoutParams);
            // With a single chip, the clear-all button is INVISIBLE. It still takes its space in
            // the row but cannot be clicked.
            if (count > 1) {
                clearRectangleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // reset all data
                        expandedFilterKeys.clear();
                        // Clear-all resets every option and child, both key sets and the adapter's
                        // selection, then makes every filter key visible in the grid again.
                        manuallySelectedKeys.clear();
                        for (FilterOption item : filterItems) {
                            item.selected = false;
                            if (item.getChildren().size() > 0) {
                                for (FilterOption child : item.getChildren()) {
                                    child.selected = false;
                                }
                            }
                        }
                        HotelFilterAdapter adapter = filterPopup.filterAdapter;
                        adapter.selectedIds.clear();
                        adapter.visibleIds.clear();
                        for (FilterOption item : adapter.filters) {
                            // Each key is added to visibleIds as a new String copy of the option's
                            // key.
                            String key = new String(item.key);
                            adapter.visibleIds.add(key);
                        }

                        // In special mode the refresh goes through toggleFilter with a null
                        // option. It runs the "sight" guard, then recounts, and the count selects
                        // "sight" again because nothing is selected.
                        if (AppData.getInstance().isMapFilterInSpecialMode()) {
                            toggleFilter(null, false);
                            return;
                        }

                        // Same screen-size rule as elsewhere: larger screens redraw the map at
                        // once, smaller ones only update the count and chips.
                        if (screenSizeClass != 0 && (screenSizeClass != 1
                                || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
                            int[] stats = applyFiltersAndCount();
                            filterPopup.poiFilteredText.setText("" + stats[0]);
                            rebuildFilterChips();
                            filterPopup.filterAdapter.notifyDataSetChanged();
                            return;
                        }
                        refreshFilterUi(true);
                    }
                });
            } else {
                clearRectangleButton.setVisibility(View.INVISIBLE);
            }
            filterPopup.selectedItemsPanel.addView(clearRectangleButton);
        }

        // The union/intersection switch is hidden unless there are at least two chips or a chip
        // with sub-options. A single chip with children still needs it, because its selected
        // children are combined by the same rule. After a second pass, hasSubOptions holds the
        // return of the last chip drawn there.
        if (count <= 1 && !hasSubOptions) {
            filterPopup.latchLayout.setVisibility(View.GONE);
            return;
        }
        // Scrolling to 9000 pixels moves the horizontal row toward its end, so the newest chips
        // and the clear button come into view.
        filterPopup.latchLayout.setVisibility(View.VISIBLE);
        // scroll to the end
        ObjectAnimator.ofInt(filterPopup.horizontalScroll, "scrollX", new int[] {9000}).start();
    }

    /**
     * Returns the current counter value and advances it with compare-and-set, retrying if another
     * thread changed the counter in between. For example, at 0x00FFFFFF that value is returned and
     * the next call gets 1.
     */
    private static int nextViewId() {
        for (;;) {
            final int result = idCounter.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // compareAndSet fails only if the counter changed after get(), in which case the loop
            // reads it again.
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Builds the tour once per activity: seven toolbar buttons followed by the two zoom controls,
     * in the order they are shown. Later calls keep the existing list.
     */
    private void initHelpHints() {
        if (helpHints != null && !helpHints.isEmpty()) {
            return;
        }
        helpHints = new ArrayList<>();

        helpHints.add(new HelpHighlight(R.id.toolbar_button_search, 28, 28, 38, new int[][]{{0, 1}, {0, 2}, {0, 2}}, R.string.geo_map_filter_help_title, R.string.geo_map_filter_help_text));
        helpHints.add(new HelpHighlight(R.id.toolbar_button_routes, 28, 28, 38, new int[][]{{0, 5}, {0, 6}, {0, 3}}, R.string.geo_map_tours_help_title, R.string.geo_map_tours_help_text));
        helpHints.add(new HelpHighlight(R.id.toolbar_button_calc_route, 28, 28, 42, new int[][]{{0, 5}, {0, 5}, {0, 6}}, R.string.geo_map_route_help_title, R.string.geo_map_route_help_text));
        helpHints.add(new HelpHighlight(R.id.toolbar_button_followme, 28, 30, 48, new int[][]{{0, 2}, {0, 6}, {0, 2}}, R.string.geo_map_my_position_help_title, R.string.geo_map_my_position_help_text));
        helpHints.add(new HelpHighlight(R.id.toolbar_button_crowds, 28, 28, 42, new int[][]{{0, 0}, {0, 0}, {0, 0}}, R.string.geo_map_crowds_help_title, R.string.geo_map_crowds_help_text));
        helpHints.add(new HelpHighlight(R.id.toolbar_button_favorites, 28, 28, 42, new int[][]{{0, 0}, {0, 0}, {0, 0}}, R.string.geo_map_favorites_help_title, R.string.geo_map_favorites_help_text));
        helpHints.add(new HelpHighlight(R.id.toolbar_button_settings, 28, 30, 42, new int[][]{{0, 3}, {0, 3}, {0, 0}}, R.string.geo_map_settings_help_title, R.string.geo_map_settings_help_text));

        helpHints.add(new HelpHighlight(R.id.zoomControls2_out, 18, 18, 28, new int[][]{{0, 0}, {0, 0}, {0, 0}}, R.string.geo_map_zoom_help_title, R.string.geo_map_zoom_help_text));
        helpHints.add(new HelpHighlight(R.id.zoomControls2_in, 18, 18, 28, new int[][]{{0, 0}, {0, 0}, {0, 0}}, R.string.geo_map_zoom_help_title, R.string.geo_map_zoom_help_text));
    }

    /**
     * Shows hint hintIndex and chains to the next one. It skips missing, hidden or invisible
     * views, and skips any hint whose display throws. An index outside the list ends the tour.
     */
    private void showHelpHint(final int hintIndex) {
        // Recursion ends here when the index runs past the last hint.
        if (helpHints == null || hintIndex < 0 || hintIndex >= helpHints.size()) {
            return;
        }

        try {
            View actionView = findViewById(helpHints.get(hintIndex).viewId);
            // A view that is GONE or INVISIBLE cannot be highlighted, so the next hint is tried at
            // once.
            if (actionView == null || actionView.getVisibility() == View.GONE || actionView.getVisibility() == View.INVISIBLE) {
                showHelpHint(hintIndex + 1);
                return;
            }

            // Text sizes by screen size class: 20 and 16 for class 0, 22 and 18 for class 1, and
            // 24 and 20 otherwise.
            int titleSize = 24;
            int textSize = 20;
            if (screenSizeClass == 1) {
                titleSize = 22;
                textSize = 18;
            } else if (screenSizeClass == 0) {
                titleSize = 20;
                textSize = 16;
            }

            float density = displayMetrics.density;

            // The per-hint values for the current screen size class are read as radius, x offset
            // and y offset. The offsets are in dp and converted with the density below.
            int radius = helpHints.get(hintIndex).sizeOffsets.get(screenSizeClass)[0];
            int offsetX = helpHints.get(hintIndex).sizeOffsets.get(screenSizeClass)[1];
            int offsetY = helpHints.get(hintIndex).sizeOffsets.get(screenSizeClass)[2];

            TooltipBuilder builder = TooltipBuilder.forView(actionView,
                    getString(helpHints.get(hintIndex).titleRes),
                    getString(helpHints.get(hintIndex).textRes),
                    (int) (offsetX * density),
                    (int) (density * offsetY));
            builder.backgroundColorRes = R.color.color_blue_true;
            builder.backgroundAlpha = 0.96F;
            builder.highlightColorRes = R.color.color_white_true;
            TooltipBuilder titled = builder.titleTextSize(titleSize);
            titled.titleColorRes = R.color.color_white_true;
            TooltipBuilder styled = titled.typeface(Typeface.SANS_SERIF).descriptionTextSize(textSize);
            styled.descriptionColorRes = R.color.color_white_true;
            styled.drawShadow = true;
            styled.cancelable = false;
            styled.tintTarget = true;
            styled.transparentTarget = true;
            styled.targetRadius = radius;

            // A dismissal by tap ends the tour. A dismissal without a tap moves on to the next
            // hint.
            TooltipView.show(this, styled, new TooltipView.TooltipDismissListener() {
                @Override
                public final void onDismiss(TooltipView view, boolean tapped) {
                    view.dismiss(true);
                    if (tapped) {
                        return;
                    }
                    showHelpHint(hintIndex + 1);
                }
            });
        } catch (Exception e) {
            // The error is logged and the tour continues with the next hint instead of stopping.
            AppLog.error("HotelInfoRouteActivity", "Exception!!!", e);
            showHelpHint(hintIndex + 1);
        }
    }

    /**
     * Opens the full-screen filter popup. It rebuilds the options from the stored tree, fills the
     * grid (without the price entry), sets the latch indicator and search text, sizes the window
     * by screen class and orientation, then shows the count and chips. On dismiss, the node state
     * is saved when a node is set, and applyFilters redraws the map from the stored items.
     */
    private void showFilterPopup(View v) {
        if (filterPopupShowing) {
            return;
        }
        filterPopup = new FullScreenFilterPopup(this, this);
        // The manual picks of any earlier popup are discarded, because each popup starts from the
        // stored selection.
        if (manuallySelectedKeys == null) {
            manuallySelectedKeys = new HashSet<>();
        }
        manuallySelectedKeys.clear();

        // initialize the latchIsIntersect flag
        prepareFilterOptions();

        // Every option except the price entry goes into the grid.
        for (FilterOption option : filterItems) {
            if (!option.key.equals(nodeId + "_pricecategory")) {
                filterPopup.selectedItems.add(option);
            }
        }

        // The indicator shows the latch loaded by prepareFilterOptions: full alpha on the active
        // mode's label, and a 180-degree icon for intersection.
        if (!latchIsIntersect) {
            filterPopup.latchIntersectText.setAlpha(0.5F);
            filterPopup.latchUnionText.setAlpha(1.0F);
            filterPopup.intersectOrUnionIcon.setRotation(0.0F);
        } else {
            filterPopup.latchIntersectText.setAlpha(1.0F);
            filterPopup.latchUnionText.setAlpha(0.5F);
            filterPopup.intersectOrUnionIcon.setRotation(180.0F);
        }

        // show search word if any
        filterPopup.searchEdit.setText(searchWord);

        // immediate execute first time
        searchDebouncer.timestamp = 0L;
        // The text watcher is added after the stored search word is set, so setting that text does
        // not trigger a search.
        filterPopup.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterPopup.clearIcon.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the word in AppData, in the node's wrapper or the global
                // filter, before refreshing. The wrapper must exist, which prepareFilterOptions
                // has ensured.
                searchWord = s.toString();
                if (nodeId != null && !nodeId.isEmpty()) {
                    AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord(searchWord);
                } else {
                    AppData.getInstance().setMapSearchWordFilter(searchWord);
                }
                searchWord(null);
            }
        });

        FullScreenFilterPopup popup = filterPopup;
        int orientation = getResources().getConfiguration().orientation;
        // The anchor is checked only after the popup, the options and the search listener are set
        // up.
        if (v == null) {
            throw new IllegalStateException("anchor view is null!");
        }
        int columns;
        // Grid columns: 4 when sizeClass is above 0, otherwise 3. Class 0 in landscape with a
        // popup narrower than 600 dp uses 2.
        if (sizeClass > 0) {
            columns = 4;
        } else {
            columns = 3;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && sizeClass == 0 && popup.screenWidthDp < 600) {
            columns = 2;
        }
        popup.recyclerView = (RecyclerView) popup.popupView.findViewById(R.id.hotelInfoFilterRecyclerView);
        popup.recyclerView.setNestedScrollingEnabled(false);
        popup.recyclerView.setPadding(AGActionBarActivity.defaultPadding / 2, 0, AGActionBarActivity.defaultPadding / 2,
                AGActionBarActivity.defaultPadding * 3);
        popup.layoutManager = new GridLayoutManager(popup.context, columns);
        popup.layoutManager.setSmoothScrollbarEnabled(true);
        popup.recyclerView.setLayoutManager(popup.layoutManager);
        popup.filterAdapter = new HotelFilterAdapter(popup.activity, popup.selectedItems, columns, sizeClass);
        popup.recyclerView.setAdapter(popup.filterAdapter);
        popup.popupWindow.setOutsideTouchable(false);
        popup.popupWindow.setFocusable(true);
        popup.popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
        // -1 is MATCH_PARENT, so by default the popup covers the whole screen.
        int height = -1;
        int width;
        int xOffset;
        // Class 2 uses a 540 dp panel on the right edge. For example, with density 2 and a width
        // of 2560 px, the width is 1080 px and xOffset is 1480. In portrait, class 2 is also
        // limited to a height of 900 dp.
        if (sizeClass == 2) {
            width = (int) (popup.density * 540.0F);
            xOffset = popup.metrics.widthPixels - width;
        } else {
            width = -1;
            xOffset = 0;
        }
        // In landscape, class 1 makes the panel as wide as the screen is tall and aligns it to the
        // right edge.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (sizeClass == 1) {
                width = popup.metrics.heightPixels;
                xOffset = popup.metrics.widthPixels - width;
            }
        } else if (sizeClass == 2) {
            height = (int) (popup.density * 900.0F);
        }
        popup.popupWindow.setWidth(width);
        popup.popupWindow.setHeight(height);
        v.getLocationOnScreen(new int[2]);
        popup.popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xOffset, 0);

        // Closing the popup is what applies the selection: the node state is copied back when a
        // node is set, then the map is redrawn from the stored items.
        filterPopup.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterPopupShowing = false;
                if (nodeId != null && !nodeId.isEmpty()) {
                    saveNodeFilterState();
                }
                // On the global map there is no copy-back step, so applyFilters reads the stored
                // FilterItems as they are.
                applyFilters();
            }
        });
        if (searchWord.isEmpty()) {
            filterPopup.clearIcon.setVisibility(View.GONE);
        } else {
            filterPopup.clearIcon.setVisibility(View.VISIBLE);
        }
        filterPopupShowing = true;
        // The first refresh draws the chips and the count for the loaded selection.
        refreshFilterUi(true);
    }

    /**
     * Both strings are split on single spaces, so two spaces in a row produce an empty word. An
     * empty word is shorter than 5 characters and only matches an empty keyword exactly.
     */
    private static boolean wordsMatchFuzzy(String search, String keywordsToCheck) {
        return wordsMatch(search.split(" "), keywordsToCheck.split(" "));
    }

    /**
     * Posts to the UI thread through owningActivity, which applyFilters sets before calling this
     * from its background thread. Errors inside the posted task are swallowed.
     */
    private synchronized void zoomToPois(final List<AGPoi> pois) {
        try {
            owningActivity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // Only when the intent's "zoomToPoi" extra is true does the map fit the
                        // pois. Otherwise the current zoom level is just passed to onZoomChanged.
                        if (getIntent() != null && getIntent().getExtras() != null
                                && getIntent().getExtras().getBoolean("zoomToPoi")) {
                            LatLng defaultPoint = RouteMapFragment.getDefaultCenter();
                            List<LatLng> latLngs = new ArrayList<>();
                            for (AGPoi poi : pois) {
                                LatLng position = poi.location;
                                // Only pois closer than 15000 by GeoMath.haversineDistance to the
                                // default map centre are included in the fit.
                                if (GeoMath.haversineDistance(position.getLat(), position.getLng(),
                                        defaultPoint.getLat(), defaultPoint.getLng()) < 15000.0) {
                                    latLngs.add(position);
                                }
                            }
                            mapFragment.mapView.zoomToFit(latLngs, new ValueListener() {
                                @Override
                                public final void onValueChanged(float newValue) {
                                    mapFragment.onZoomChanged(newValue);
                                }
                            });
                            return;
                        }
                        // Reporting the current level lets the fragment react to the zoom even
                        // when no fit happens.
                        mapFragment.onZoomChanged(mapFragment.mapView.getZoomLevel());
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception e) {
            AppLog.error("HotelInfoRouteActivity", "Exception!!!", e);
        }
    }

    /**
     * Adds a new comment poi to today's comments entry of the global filter, but only if the
     * global filter exists. The entry is expected at index 0, because both this method and
     * buildFilterTree place it first.
     */
    private void addPhotoToFilter(AGPoi poi) {
        // add the comment to the filter if the filter model exists
        if (AppData.getInstance().getMapFilter() != null) {
            FilterItem item = new FilterItem();
            item.key = "userThisDayComments";
            // The lookup goes through FilterItem's equality with a probe that has only its key
            // set. A new entry is inserted checked at index 0, holding only this poi's id.
            if (!AppData.getInstance().getMapFilter().contains(item)) {
                item.checked = true;
                item.nodeId = null;
                item.label = getResources().getString(R.string.my_files);
                List<String> tags = new ArrayList<>();
                tags.add(poi.getId());
                item.tags = tags;
                AppData.getInstance().getMapFilter().add(0, item);
                return;
            }
            // The id is added to the tag list of the first entry of the global filter.
            AppData.getInstance().getMapFilter().get(0).tags.add(poi.getId());
        }
    }

    // true when the filter of this map was built on an earlier visit and is kept in AppData
    private boolean isFilterRestored() {
        // On the global map, only the existence of the tree matters. For a node, the wrapper must
        // exist.
        if (nodeId == null) {
            return AppData.getInstance().getMapFilter() != null;
        }
        return AppData.getInstance().getMapOfNodeFilters() != null && AppData.getInstance().getMapOfNodeFilters().get(nodeId) != null;
    }

    // copies the state of the filter options back into the node filter model
    void saveNodeFilterState() {
        // Requires the node's wrapper to exist, which prepareFilterOptions has ensured when the
        // popup opened.
        AppData.getInstance().getMapOfNodeFilters().get(nodeId).setLatchIsIntersect(latchIsIntersect);
        AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord(searchWord);
        List<FilterItem> items = getFilterItems();
        int index = 0;
        // Options and stored items are matched by position, which holds because
        // prepareFilterOptions built the options from the same list in the same order, including
        // the hidden price entry.
        for (FilterOption option : filterItems) {
            if (option.selected) {
                items.get(index).checked = true;
            } else {
                items.get(index).checked = false;
            }
            if (option.getChildren().size() > 0) {
                int childIndex = 0;
                for (FilterOption child : option.getChildren()) {
                    if (child.selected) {
                        items.get(index).getChildren().get(childIndex).checked = true;
                    } else {
                        items.get(index).getChildren().get(childIndex).checked = false;
                    }
                    childIndex++;
                }
            }
            index++;
        }
    }

    /**
     * Selects an option from the grid (directToPopup true) or removes a chip (false), then
     * recounts. On larger screens it redraws the map live, otherwise it only updates the count and
     * chips. A null option with false only runs the special-mode guard and the refresh.
     */
    public final void toggleFilter(FilterOption option, boolean directToPopup) {
        // Selecting moves the key from the grid to the selected set. An option without a chip yet
        // gets all its children selected, or itself when it has none.
        if (directToPopup) {
            HotelFilterAdapter adapter = filterPopup.filterAdapter;
            adapter.visibleIds.remove(option.key);
            adapter.selectedIds.add(option.key);
            if (!expandedFilterKeys.contains(option.key)) {
                // selecting a parent selects all its children
                if (option.getChildren().size() > 0) {
                    for (FilterOption childItem : option.getChildren()) {
                        childItem.selected = true;
                    }
                } else {
                    option.selected = true;
                }
                expandedFilterKeys.add(option.key);
                manuallySelectedKeys.add(option.key);
            }
        } else {
            // In special mode the last remaining "sight" selection cannot be removed. Selections
            // are counted up to 2, and "sight" counts only when its own flag is set. For example,
            // with only "sight" selected, the count is 1 and the method shows a toast and returns.
            if (AppData.getInstance().isMapFilterInSpecialMode()) {
                // the last selected "sight" category cannot be removed
                int overallSelectedCount = 0;
                boolean sightSelected = false;
                for (FilterOption item : filterItems) {
                    if (!item.selected) {
                        for (FilterOption childItem : item.getChildren()) {
                            if (childItem.selected) {
                                overallSelectedCount++;
                                break;
                            }
                        }
                    } else {
                        overallSelectedCount++;
                        if (item.key.equals("sight")) {
                            sightSelected = true;
                        }
                    }
                    if (overallSelectedCount > 1) {
                        break;
                    }
                }
                // A single selected option other than "sight" may be removed, because the next
                // count falls back to "sight".
                if (overallSelectedCount == 1 && sightSelected) {
                    Toast.makeText(this, "Filter is in special mode. You cannot remove 'Sight' category ", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Removing deselects the option and all its children, drops both keys and hands the
            // key back to the popup's grid through addFilter.
            if (option != null) {
                // the option and all its children lose their selection
                option.selected = false;
                for (FilterOption item : option.getChildren()) {
                    item.selected = false;
                }
                expandedFilterKeys.remove(option.key);
                manuallySelectedKeys.remove(option.key);
                filterPopup.addFilter(option.key);
            }
        }
        // Same screen-size rule: class 2, or class 1 in landscape, redraws the map now, and other
        // screens only recount.
        if (screenSizeClass != 0 && (screenSizeClass != 1
                || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            int[] stats = applyFiltersAndCount();
            filterPopup.poiFilteredText.setText("" + stats[0]);
            rebuildFilterChips();
            filterPopup.filterAdapter.notifyDataSetChanged();
            return;
        }
        refreshFilterUi(true);
    }

    /**
     * Resets the sub-filter state and shade before dismissing. The dismiss listener resets them
     * again and then recounts.
     */
    public void cancelSubFilter(View v) {
        activeSubFilterKey = null;
        if (filterPopup != null) {
            filterPopup.shade.setVisibility(View.GONE);
        }
        subFilterPopup.popup.dismiss();
    }

    /**
     * Clearing the text fires the search watcher, which stores an empty search word and refreshes
     * the count.
     */
    public void clearSearch(View v) {
        filterPopup.searchEdit.setText("");
    }

    /**
     * Dismissing triggers the popup's dismiss listener, which saves the node state and redraws the
     * map.
     */
    public void hideFilter(View v) {
        if (filterPopup != null) {
            filterPopup.popupWindow.dismiss();
        }
    }

    public void hideSettings(View v) {
        if (settingsPopup != null) {
            settingsPopup.popupWindow.dismiss();
        }
    }

    /**
     * Flips the latch and its indicator inside the popup. The new value reaches AppData only when
     * a node's state is saved on dismiss.
     */
    public void intersectOrUnionObjects(View v) {
        if (latchIsIntersect) {
            // switch to union
            filterPopup.latchIntersectText.setAlpha(0.5F);
            filterPopup.latchUnionText.setAlpha(1.0F);
            filterPopup.intersectOrUnionIcon.setRotation(0.0F);
            latchIsIntersect = false;
        } else {
            // switch to intersection
            filterPopup.latchIntersectText.setAlpha(1.0F);
            filterPopup.latchUnionText.setAlpha(0.5F);
            filterPopup.intersectOrUnionIcon.setRotation(180.0F);
            latchIsIntersect = true;
        }
        // The selection itself does not change, so chips are not rebuilt on either path.
        if (screenSizeClass != 0 && (screenSizeClass != 1
                || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            int[] stats = applyFiltersAndCount();
            filterPopup.poiFilteredText.setText("" + stats[0]);
            filterPopup.filterAdapter.notifyDataSetChanged();
            return;
        }
        refreshFilterUi(false);
    }

    /**
     * Otto delivers task results here. Only the result of the quick search task is handled
     * locally, after the parent class has seen it.
     */
    @Override
    @Subscribe
    public void onAsyncTaskResult(ResultEvent result) {
        super.onAsyncTaskResult(result);
        // The search word is reloaded from AppData, in the node's wrapper or the global filter,
        // because the task may have changed it there.
        if (result.message.equals("Executed TaskHandleQuickClickOnSearchWord")) {
            searchWord = nodeId != null && !nodeId.isEmpty()
                    ? AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord()
                    : AppData.getInstance().getMapSearchWordFilter();
            if (screenSizeClass != 0 && (screenSizeClass != 1
                    || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
                int[] stats = applyFiltersAndCount();
                filterPopup.poiFilteredText.setText("" + stats[0]);
                filterPopup.filterAdapter.notifyDataSetChanged();
            } else {
                refreshFilterUi(false);
            }
            // reset the timestamp, the view is already refreshed
            searchDebouncer.timestamp = 0L;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        try {
            // Images are loaded in the background only while the image cache is empty, and only
            // when all content is available or the city view mode stored for the destination is
            // "100". Any error here is ignored.
            if (AppData.getInstance().getImagesFromCacheSize() == 0) {
                Map<String, String> map = AppPreferences.getInstance().getMap("citiesViewMode");
                if (DeviceUtils.isAllContentAvailable() || map.get(AppPreferences.getInstance().getDestinationIdOrNull()) != null
                        && map.get(AppPreferences.getInstance().getDestinationIdOrNull()).equals("100")) {
                    new LoadImagesTask(this).execute(new Void[0]);
                }
            }
        } catch (Exception e) {
        }
        // Both flags are set before super.onCreate, so they already hold while the parent class
        // sets itself up.
        hotelMode = true;
        customToolbar = true;
        super.onCreate(bundle);
        // The intent supplies an initial poi, a dictionary node and the list of pois to show. Each
        // may be missing.
        initialPoiId = getIntent().getStringExtra("poiId");
        nodeId = getIntent().getStringExtra("nodeId");
        mapPoiIds = getIntent().getStringArrayListExtra("poiList");
        expandedFilterKeys = new ArrayList<>();
        manuallySelectedKeys = new HashSet<>();
        // Without a "poiList" extra the activity shows the user's pois. mapPoiIds and poiModels are
        // filled in onStart.
        if (mapPoiIds == null) {
            // In this mode the filter's first-run selection is armed only on a fresh start without
            // an initial poi and without a filter stored from an earlier visit.
            showUserPois = true;
            mapPoiIds = new ArrayList<>();
            poiModels = new ArrayList<>();
            if (initialPoiId == null && bundle == null) {
                needsFirstRun = !isFilterRestored();
            }
        }
        // The debounce timestamp starts at 0, and showFilterPopup and onAsyncTaskResult reset it
        // to 0 again.
        searchDebouncer = new InputTimer();
        searchDebouncer.timestamp = 0L;
        soundRecorderCard = (CardView) findViewById(R.id.soundRecorder);
        recordStartImage = (ImageView) findViewById(R.id.recordStartImage);
        recordStopImage = (ImageView) findViewById(R.id.recordStopImage);
        recordProgress = (Chronometer) findViewById(R.id.recordProgress);
        recordIndicator = (ImageButton) findViewById(R.id.recordIndicator);
        recordIndicator.setEnabled(false);
        closeRecorderButton = (ImageView) findViewById(R.id.closeSoundRecorder);
        closeRecorderButton.setImageResource(R.drawable.ic_cancel_white);
        // The recorder drives the start and stop images. Its listener below ties recording to the
        // chronometer, the indicator and saving the comment.
        recorder = new VoiceRecorder(this, recordStartImage, recordStopImage, null);
        recorder.listener = new VoiceRecorder.RecordingListener() {
            @Override
            public final void onStart() {
                // Each recording is written to the comments folder under the storage path, named
                // by the current epoch milliseconds with an .mp4 extension. The folder is created
                // first if missing.
                Long timestamp = new Date().getTime();
                String dir = DeviceUtils.getStoragePath() + File.separator + "comments";
                new File(dir).mkdirs();
                String fileName = timestamp + ".mp4";
                recorder.outputPath = dir + File.separator + fileName;
                recordProgress.setBase(SystemClock.elapsedRealtime());
                recordProgress.start();
                recordIndicator.setEnabled(true);
            }

            @Override
            public final void onStop() {
                // Stopping resets the recorder UI, saves the file as an audio comment with the
                // microphone icon as its marker image, then plays the marker animation requested
                // by that save.
                recordProgress.stop();
                recordIndicator.setEnabled(false);
                soundRecorderCard.setVisibility(View.GONE);
                recordProgress.setText("00:00");
                // The comment is saved only when an output path was set, which happens in onStart
                // of the listener.
                String outputPath = recorder.outputPath;
                if (outputPath != null) {
                    File file = new File(outputPath);
                    saveRecordedComment(((BitmapDrawable) getResources().getDrawable(R.drawable.mic_144_blue)).getBitmap(),
                            file, Comment.CommentMimeType.AUDIO);
                }
                // animateToPhotoLocation does nothing unless the save set pendingZoomToPhoto.
                animateToPhotoLocation();
            }

            @Override
            public final void onDiscard() {
                // A discarded recording only resets the UI. No comment is saved.
                recordProgress.stop();
                recordIndicator.setEnabled(false);
                soundRecorderCard.setVisibility(View.GONE);
                recordProgress.setText("00:00");
            }
        };
        recorder.attach();
        // The close button discards the recording with true, while onPause discards it with false.
        closeRecorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (recorder != null) {
                    recorder.discardRecording(true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any recording in progress is discarded when the activity pauses.
     */
    @Override
    public void onPause() {
        if (recorder != null) {
            recorder.discardRecording(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // A photo or video poi created elsewhere is picked up once: it is cleared from AppData,
        // added as a marker and added to today's comments filter.
        AGPoi lastTakenPhotoPoi = AppData.getInstance().getLastTakenPhotoPoi();
        if (lastTakenPhotoPoi != null) {
            AppData.getInstance().setLastTakenPhotoPoi(null);
            mapFragment.addPoiMarker(mapFragment.mapView, lastTakenPhotoPoi);
            addPhotoToFilter(lastTakenPhotoPoi);
            lastTakenPhotoPoi.getPhotoUrls();
            // The marker image is the video camera icon when the poi has no photo URLs, otherwise
            // the cached image of its first photo. Without a cached image, no animation plays.
            boolean hasMarkerImage;
            if (lastTakenPhotoPoi.getPhotoUrls().isEmpty()) {
                mapFragment.animatedMarkerView.setImageDrawable(ResourceProvider.getInstance()
                        .provideDrawableSignForMarker(((BitmapDrawable) getResources()
                        .getDrawable(R.drawable.videocam_144_blue)).getBitmap(), this, 0, 5));
                hasMarkerImage = true;
            } else {
                BitmapDrawable imageByName = (BitmapDrawable) AppData.getInstance()
                        .getImageByName(lastTakenPhotoPoi.getPhotoUrls().get(0));
                if (imageByName == null) {
                    hasMarkerImage = false;
                } else {
                    mapFragment.animatedMarkerView.setImageDrawable(ResourceProvider.getInstance()
                            .provideDrawableSignForMarker(imageByName.getBitmap(), this, 0, 5));
                    hasMarkerImage = true;
                }
            }
            photoLocation = lastTakenPhotoPoi.location;
            // The flag is set only for this call and cleared right after it, so a later recorder
            // stop does not replay this animation.
            pendingZoomToPhoto = true;
            if (hasMarkerImage) {
                animateToPhotoLocation();
            }
            pendingZoomToPhoto = false;
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Without an initial poi, this recomputes the user's pois when needed and applies the stored
     * filter. It then wires the toolbar, hides an empty control panel and starts the help tour the
     * first time.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (initialPoiId == null) {
            boolean doFiltering = true;
            // The lists are rebuilt on every start, so newly added or removed user pois are picked
            // up.
            if (showUserPois) {
                mapPoiIds.clear();
                poiModels.clear();
                // user defined pois are shown only within 12 hours of today's noon
                long noon = normalizeToNoon(new Date().getTime());
                // User-defined pois are kept only if their id, read as epoch milliseconds, is
                // within 43200000 ms (12 hours) of today's UTC noon and is not in the excluded
                // set. Other pois only need to be absent from the excluded set. A user-defined poi
                // with a non-numeric id would throw here.
                for (AGPoi poi : AppData.getInstance().getPOIs(true)) {
                    if (poi != null && (poi.poi.isUserDefined()
                            ? Math.abs(noon - Long.parseLong(poi.getId())) < 43200000L
                            && !AppData.getInstance().getUserPOIsMinusTemporal().contains(poi.getId())
                            : !AppData.getInstance().getUserPOIsMinusTemporal().contains(poi.getId()))) {
                        mapPoiIds.add(poi.getId());
                        poiModels.add(poi);
                    }
                }
                // Temporary pois within the same window that are not excluded and not yet listed
                // are added. Those already listed are collected and removed from the temporary
                // list afterwards.
                List<AGPoi> expiredTemporalPois = new ArrayList<>();
                for (AGPoi temporalPoi : AppData.getInstance().getUserPOIsPlusTemporal()) {
                    if (Math.abs(noon - Long.parseLong(temporalPoi.getId())) < 43200000L
                            && !AppData.getInstance().getUserPOIsMinusTemporal().contains(temporalPoi.getId())
                            && !mapPoiIds.contains(temporalPoi.getId())) {
                        mapPoiIds.add(temporalPoi.getId());
                        poiModels.add(temporalPoi);
                        continue;
                    }
                    // A temporary poi outside the window that is not in mapPoiIds is left in the
                    // temporary list.
                    if (mapPoiIds.contains(temporalPoi.getId())) {
                        expiredTemporalPois.add(temporalPoi);
                    }
                }
                // Removal happens after the loop, so the temporary list is not changed while it is
                // being iterated.
                if (!expiredTemporalPois.isEmpty()) {
                    AppData.getInstance().getUserPOIsPlusTemporal().removeAll(expiredTemporalPois);
                }
            }
            // A normal start never does a full marker rebuild. Only the first-run selection in
            // refreshRouteArea asks for one.
            pendingRouteRefresh = false;
            if (!noFilter) {
                // On a first run with no search word and nothing checked, filtering is skipped
                // here. refreshRouteArea then selects "sight" and applies the filter with a full
                // redraw.
                if (needsFirstRun && searchButton != null) {
                    boolean hasFilter;
                    if (currentSearchWord().isEmpty()) {
                        hasFilter = false;
                        for (FilterItem item : getFilterItems()) {
                            if (item.checked) {
                                hasFilter = true;
                                break;
                            }
                            for (FilterItem childItem : item.getChildren()) {
                                if (childItem.checked) {
                                    hasFilter = true;
                                    break;
                                }
                            }
                            if (hasFilter) {
                                break;
                            }
                        }
                    } else {
                        hasFilter = true;
                    }
                    // Any search word, or any checked item or child, counts as an existing filter
                    // and lets the normal filtering run.
                    if (!hasFilter) {
                        doFiltering = false;
                    }
                }
                if (doFiltering) {
                    applyFilters();
                }
            }
        }
        // The toolbar listeners are attached again on every start. This also runs the first-run
        // selection when it is armed.
        refreshRouteArea();
        // no visible buttons => hide the controls panel
        if (searchButton.getVisibility() == View.GONE && routesButton.getVisibility() == View.GONE
                && calcRouteButton.getVisibility() == View.GONE) {
            ((LinearLayout) findViewById(R.id.map_controls_panel_layout)).setVisibility(View.GONE);
        }

        // The help tour starts automatically once. It is marked as shown before it is displayed,
        // and it is skipped when the map was opened for the user's routes, the user's points or
        // the "my_plans" background node.
        if (!AppPreferences.getInstance().isGeoMapHelpShown()) {
            String backgroundNodeId = getIntent().getStringExtra("backgroundNodeId");
            // Only when none of these entry points applies is the help marked as shown and
            // displayed.
            if (!getIntent().getBooleanExtra("my_routes_key", false)
                    && !getIntent().getBooleanExtra("my_points_key", false)
                    && (backgroundNodeId == null || !backgroundNodeId.equals("my_plans"))) {
                AppPreferences.getInstance().markGeoMapHelpShown();
                initHelpHints();
                showHelpHint(0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called after every edit of the search text. It follows the same screen-size rule as the
     * other refreshes but never rebuilds chips, because the selection is unchanged.
     */
    public void searchWord(View view) {
        if (screenSizeClass != 0 && (screenSizeClass != 1
                || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            int[] stats = applyFiltersAndCount();
            filterPopup.poiFilteredText.setText("" + stats[0]);
            filterPopup.filterAdapter.notifyDataSetChanged();
            return;
        }
        refreshFilterUi(false);
    }

    public void showNotebook(View v) {
    }

}
