/*
 * Runs a map screen's sliding POI panel, its POI list and a turn-arrow indicator, and updates them
 * from events dispatched through the RouteController singleton and from PoiPlayer state.
 * setupViews must run first: it builds the PanelViewHolder, which registers its own route and
 * player listeners, finds the list and arrow views and registers three more route listeners;
 * tearDownViews removes those six listeners and drops the holder. showPoi and
 * onRestoreInstanceState hand a POI to the holder's bindPoi, which fills the header, descriptions,
 * players, image row and tag icon row, then raises the panel. Back presses step down from the list
 * through the panel states before leaving. Saved instance state carries the selected POI, the
 * prev/next button visibility, the list visibility and the arrow direction.
 */
package com.cyrotia.audioguide.ui.activities;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.speech.NotificationSoundPlayer;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.hardware.gps.LocationTracker;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.adapters.PoiListAdapter;
import com.cyrotia.audioguide.ui.components.ArrowPanel;
import com.cyrotia.audioguide.ui.components.ArrowView;
import com.cyrotia.audioguide.ui.components.AudioPlayerView;
import com.cyrotia.audioguide.ui.components.ComponentUtils;
import com.cyrotia.audioguide.ui.components.LinkMovementHelper;
import com.cyrotia.audioguide.ui.components.TTSPlayerView;
import com.cyrotia.audioguide.ui.components.hotels.DetailsView;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.audioguide.ui.components.hotels.InfoView;
import com.cyrotia.audioguide.ui.playback.PlaybackController;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.ClearEvent;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.FlagEvent;
import com.cyrotia.audioguide.ui.event.ParamEvent;
import com.cyrotia.audioguide.ui.event.PoiEvent;
import com.cyrotia.audioguide.ui.event.RouteTypeEvent;
import com.cyrotia.audioguide.ui.event.StepChangeEvent;
import com.cyrotia.audioguide.ui.event.StopEvent;
import com.cyrotia.audioguide.ui.event.UiEvent;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.HtmlInstructions;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseMapActivity extends AGActionBarActivity implements View.OnTouchListener, DrawableProvider {
    /**
     * True from an ACTION_DOWN on a scroll arrow until the next ACTION_UP or ACTION_CANCEL reaches
     * onTouch.
     */
    private boolean scrolling = false;
    protected LinearLayout audioPanel;
    /**
     * Null until setupViews runs, so setArrowState, onBackPressed and the save and restore methods
     * all need setupViews to have run first.
     */
    protected ArrowView arrowPanel;
    ListView poiListView;
    private MenuItem modeMenuItem;
    /**
     * Zero until setPoiList runs. A visible list with a count of zero is left showing on back, and
     * the panel handling runs instead.
     */
    private int poiCount = 0;
    /**
     * This class only ever sets it to true, in showAudioPanelIfPlaying and when an image or video
     * row is tapped in bindPoi.
     */
    protected boolean audioPanelShown;
    private PoiListAdapter poiAdapter;
    ObjectAnimator scrollAnimator;
    PanelViewHolder panelHolder;
    /**
     * On entry to showPoi it is null, so the state passed on is ANCHORED. It stays non-null only
     * while bindPoi runs and is reset afterwards.
     */
    private SlidingUpPanelLayout.PanelState pendingPanelState = null;

    /**
     * Only VISIBLE counts. A list restored as INVISIBLE counts as hidden, so a back press skips
     * the list step.
     */
    private boolean isPoiListVisible() {
        return poiListView.getVisibility() == View.VISIBLE;
    }

    /**
     * GONE also removes the list from layout, so the views under it get its space back.
     */
    protected final void hidePoiList() {
        poiListView.setVisibility(View.GONE);
    }

    /**
     * Returns false in this class. The method is public and not final, so subclasses can replace
     * it.
     */
    public boolean startChatUpdateIfNeeded() {
        return false;
    }

    /**
     * Removes the same handler instances that setupViews and the PanelViewHolder constructor
     * added. A second call throws a NullPointerException, because panelHolder is null after the
     * first call.
     */
    protected final void tearDownViews() {
        RouteController.getInstance().removeListener(ClearEvent.class, panelHolder.audioModeListener);
        RouteController.getInstance().removeListener(StopEvent.class, panelHolder.ttsModeListener);
        PoiPlayer.INSTANCE.removeStateListener(panelHolder.playbackListener);
        // The player views drop their listeners, the TTS player is released and the image rows
        // lose their drawables before the holder reference is dropped.
        panelHolder.audioPlayer.unregisterListeners();
        panelHolder.ttsPlayer.release();
        panelHolder.clearImages();
        panelHolder = null;
        RouteController.getInstance().removeListener(FlagEvent.class, filterListener);
        RouteController.getInstance().removeListener(RouteTypeEvent.class, routeModeListener);
        RouteController.getInstance().removeListener(StepChangeEvent.class, instructionListener);
    }

    /**
     * Leaves in one call, where onBackPressed takes one step per press. It hides a non-empty list,
     * folds the panel down to HIDDEN and then calls the parent's onBackPressed directly, skipping
     * this class's override.
     */
    protected void exitMap() {
        UserCacheDb.getInstance(this).moveTrackerDataToUserDb();
        // Same test as onBackPressed: a list that was filled with zero POIs is left as it is.
        if (isPoiListVisible() && (poiCount > 0)) {
            hidePoiList();
        }
        switch (panelHolder.slidingPanel.getPanelState()) {
            case HIDDEN:
                break;
            default:
                // an expanded or anchored panel is collapsed and then hidden
                panelHolder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            case COLLAPSED:
                panelHolder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;
        }
        super.onBackPressed();
        // Set only after the parent's onBackPressed has returned.
        DeviceUtils.getInstance().leavingApp = true;
    }

    /**
     * Does nothing when there is no player instance, when nothing is playing, or when audioPanel
     * is still null because no PanelViewHolder has been built yet.
     */
    protected final void showAudioPanelIfPlaying() {
        if (PoiPlayer.INSTANCE != null && PoiPlayer.INSTANCE.isPlaying() && audioPanel != null) {
            audioPanelShown = true;
            audioPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats the top-level item construction of getAllFilterMenuItems one level down. The recursion
     * depth equals the depth of the tag index tree. tags is a new list filled from the POI ids.
     */
    private void addChildTags(FilterItem item, PoiTagIndex index) {
        for (String key : index.getChildTags().keySet()) {
            PoiTagIndex childTags = index.getChildTags().get(key);

            FilterItem childItem = new FilterItem();
            childItem.nodeId = childTags.getDictionaryNodeId();
            childItem.label = AppData.getInstance().getDestination().getNodeById(childTags.getDictionaryNodeId()).getName();

            childItem.key = key;
            childItem.tags = new ArrayList<>(childTags.getPoiIds());

            addChildTags(childItem, childTags);

            // The child is attached after its own subtree is built, so the tree follows each
            // index's key-set order at every level.
            item.getChildren().add(childItem);
        }
    }

    /**
     * Builds the filter tree once and caches it in AppData. Later calls return the cached list,
     * including an empty one, without rebuilding it. For example, an index with keys A and B,
     * where A has the child C, gives [A{C}, B], and each item gets a label from its dictionary
     * node's name.
     */
    protected final List<FilterItem> getAllFilterMenuItems() {
        if (AppData.getInstance().getListOfAllPossibleFilterMenuItems() == null) {
            // The empty list is stored before filling it, so an index with no child tags still
            // caches an empty list and the null check fails on later calls.
            AppData.getInstance().setListOfAllPossibleFilterMenuItems(new ArrayList<>());

            PoiTagIndex filterPoiCache = AppData.getInstance().getFilterPoiCache();
            if (!filterPoiCache.getChildTags().isEmpty()) {
                for (String key : filterPoiCache.getChildTags().keySet()) {
                    PoiTagIndex tags = filterPoiCache.getChildTags().get(key);

                    FilterItem item = new FilterItem();
                    item.nodeId = tags.getDictionaryNodeId();
                    item.label = AppData.getInstance().getDestination().getNodeById(tags.getDictionaryNodeId()).getName();

                    item.key = key;
                    item.tags = new ArrayList<>(tags.getPoiIds());

                    addChildTags(item, tags);

                    AppData.getInstance().getListOfAllPossibleFilterMenuItems().add(item);
                }
            }
        }
        return AppData.getInstance().getListOfAllPossibleFilterMenuItems();
    }

    /**
     * Returns null unless the background view exists and isAnimating is set. Otherwise it tries
     * the city logo, then a destination logo URL, then a fixed ColorDrawable, so in that case the
     * result is never null.
     */
    @Override
    public final Drawable getDrawable2() {
        ImageView backgroundView = (ImageView) findViewById(R.id.activityBackground);

        if (backgroundView == null || !isAnimating) {
            return null;
        }
        // The alpha is restored to fully opaque before a drawable is chosen, even when the color
        // fallback is what gets returned.
        backgroundView.setAlpha(1f);
        Drawable background = loadCityLogo();

        if (background != null)
            return background;

        // default background
        String[] logo = null;
        String logoUrl = null;
        // The stored destination image is read only when there is no destination or its logo is
        // null. A destination with an empty logo array leaves logoUrl null and falls through to
        // the color.
        if (AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getLogo() != null) {
            logo = AppData.getInstance().getDestination().getLogo();
            if (logo != null && logo.length > 0) {
                logoUrl = logo[0];
            }
        } else {
            logoUrl = AppPreferences.getInstance().getDestinationImage();
        }

        // Rejects the literal text "null" as well as null and empty values.
        if (logoUrl != null && !logoUrl.isEmpty() && !logoUrl.equals("null")) {
            // String.replace changes every occurrence, so "a/mobile/b_mobile.jpg" becomes
            // "a/tablet/b_tablet.jpg".
            logoUrl = logoUrl.replace("mobile", "tablet");

            Drawable bm_drawable = AppData.getInstance().getBackgroundImageByName(logoUrl, null, null, true, true, true, false);

            if (bm_drawable != null) {
                background = bm_drawable;
            }
        }
        // Reached with background still null when no URL passed the checks or AppData returned no
        // drawable for it.
        return (background != null ? background : new ColorDrawable(-1151311776));

    }

    /**
     * Delegates directly, so it throws if setupViews has not assigned arrowPanel yet.
     */
    public final void setArrowState(ArrowPanel.ArrowDirection value) {
        arrowPanel.setState(value);
    }

    /**
     * The field is static, so a single filter menu item reference is shared by every instance of
     * this activity and outlives each of them.
     */
    static final class MenuItemHolder {
        public static MenuItem filterItem;
    }

    /**
     * Mirrors FlagEvent.enabled onto the filter menu item's checked state, and ignores the event
     * while no item is stored.
     */
    private EventHandler<FlagEvent> filterListener = new EventHandler() {
        @Override
        public final void handle(UiEvent uiEvent) {
            FlagEvent flagEvent = (FlagEvent) uiEvent;
            if (MenuItemHolder.filterItem != null)
                MenuItemHolder.filterItem.setChecked(flagEvent.enabled);
        }
    };

    /**
     * Swaps the mode menu icon for the event's route type. Any type other than route, fast or
     * out_of_route gets the free-mode icon, and the event is ignored while modeMenuItem is null.
     */
    private EventHandler<RouteTypeEvent> routeModeListener = new EventHandler() {
        @Override
        public final void handle(UiEvent uiEvent) {
            RouteTypeEvent routeTypeEvent = (RouteTypeEvent) uiEvent;
            if (modeMenuItem == null) {
                return;
            }
            int iconResid;
            switch (routeTypeEvent.routeType) {
                case route:
                    iconResid = R.drawable.ic_mode_route;
                    break;
                case fast:
                    iconResid = R.drawable.ic_mode_fast;
                    break;
                case out_of_route:
                    iconResid = R.drawable.ic_mode_out_of_route;
                    break;
                default:
                    iconResid = R.drawable.ic_mode_free;
            }
            modeMenuItem.setIcon(iconResid);
        }
    };

    /**
     * Turns the target step's HTML instruction into an arrow. Codes 1 and 5 give forward. Codes 2,
     * 3 and 4 give a plain, hard or slight turn: right with direction code 32 and left with 48.
     * For example, code 3 with 48 gives hard_left, while code 2 with direction 40, or a step with
     * no instructions, hides the arrow.
     */
    private EventHandler<StepChangeEvent> instructionListener = new EventHandler() {
        @Override
        public final void handle(UiEvent uiEvent) {
            // The event's target step must be non-null. Only its HTML instructions can be missing,
            // and then the arrow is hidden.
            HtmlInstructions htmlInstructions = ((StepChangeEvent) uiEvent).to.getHtmlInstructions();
            ArrowPanel.ArrowDirection direction = ArrowPanel.ArrowDirection.hidden;
            if (htmlInstructions != null) {
                final int instructionCode = htmlInstructions.getInstructionCode();
                if (instructionCode == 1 || instructionCode == 5) {
                    direction = ArrowPanel.ArrowDirection.forward;
                } else if (instructionCode == 2) {
                    final int directionCode = htmlInstructions.getDirectionCode();
                    if (directionCode == 32) {
                        direction = ArrowPanel.ArrowDirection.right;
                    } else if (directionCode == 48) {
                        direction = ArrowPanel.ArrowDirection.left;
                    }
                } else if (instructionCode == 3) {
                    final int directionCode = htmlInstructions.getDirectionCode();
                    if (directionCode == 32) {
                        direction = ArrowPanel.ArrowDirection.hard_right;
                    } else if (directionCode == 48) {
                        direction = ArrowPanel.ArrowDirection.hard_left;
                    }
                } else if (instructionCode == 4) {
                    final int directionCode = htmlInstructions.getDirectionCode();
                    if (directionCode == 32) {
                        direction = ArrowPanel.ArrowDirection.slight_right;
                    } else if (directionCode == 48) {
                        direction = ArrowPanel.ArrowDirection.slight_left;
                    }
                }
            }
            setArrowState(direction);
        }
    };

    /**
     * Binds the POI into the sliding panel and raises the panel to at least ANCHORED. Needs
     * setupViews to have built panelHolder and poiAdapter.
     */
    final protected void showPoi(final AGPoi selectedPoi, final boolean prevVisible, final boolean nextVisible) {
        poiAdapter.getPosition(selectedPoi);
        SlidingUpPanelLayout.PanelState panelState = pendingPanelState != null ? pendingPanelState : SlidingUpPanelLayout.PanelState.ANCHORED;
        pendingPanelState = panelState;
        // bindPoi raises the panel only when the current state's ordinal is lower than the
        // requested one, so the outcome depends on the order in which PanelState declares its
        // constants.
        panelHolder.bindPoi(selectedPoi, panelState, prevVisible, nextVisible);
        pendingPanelState = null;
    }

    /**
     * A non-empty title hides the settings button. containerSize 1 or 2 resizes the arrow view in
     * dp-scaled pixels; any other value keeps its layout size. With density 2.0, size 1 gives a
     * 120 by 120 px arrow with a 22 px left margin, and size 2 gives 180 by 180 px with 30 px.
     */
    protected final void setupViews(String title, int containerSize) {
        if (title != null && !title.isEmpty()) {
            final Button setUpBtn = (Button) findViewById(R.id.toolbar_button_settings);
            setUpBtn.setVisibility(View.GONE);
        }
        final SlidingUpPanelLayout slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The height is divided by density to get dp. For example, 1920 px at density 2.0 is 960,
        // which is over 790, so the panel anchor moves to 0.3 of the height.
        if (metrics.heightPixels / metrics.density > 790) {
            slidingPanel.setAnchorPoint(0.3f);
        }
        // Built before anything else reads audioPanel, because the holder's constructor is what
        // assigns that field.
        panelHolder = new PanelViewHolder(this, slidingPanel);
        arrowPanel = (ArrowView) findViewById(R.id.arrowPanel);
        if (containerSize > 0) {
            final ViewGroup.MarginLayoutParams layoutParams = arrowPanel.getLayoutParams();
            if (containerSize == 1) {
                layoutParams.width = (int) (60 * metrics.density);
                layoutParams.height = (int) (60 * metrics.density);
                layoutParams.leftMargin = (int) (11 * metrics.density);
            } else if (containerSize == 2) {
                layoutParams.width = (int) (90 * metrics.density);
                layoutParams.height = (int) (90 * metrics.density);
                layoutParams.leftMargin = (int) (15 * metrics.density);
            }
        }
        poiListView = (ListView) findViewById(R.id.poi_list_view);
        // The list starts hidden and the arrow starts hidden. The arrow stays hidden until a
        // StepChangeEvent or a state restore sets it.
        hidePoiList();
        setArrowState(ArrowPanel.ArrowDirection.hidden);
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                // The adapter only holds AGPoi items, so the cast holds. The tapped row's POI id
                // goes to PlaybackController.
                PlaybackController.getInstance().onPoiMarkerPressed(((AGPoi) parent.getItemAtPosition(position)).getId());
            }
        });
        // The adapter starts empty. setPoiList replaces its contents.
        poiAdapter = new PoiListAdapter(this, new ArrayList<>());
        poiListView.setAdapter(poiAdapter);
        // Plays the notification sound and hides the POI in the current route position. The row is
        // removed only if the adapter holds that POI, so an id that is unknown or already removed
        // leaves the list unchanged. poiCount keeps the value from setPoiList.
        poiAdapter.listener = new PoiListAdapter.PoiDeleteListener() {
            @Override
            public final void onPoiDelete(final String poiId) {
                NotificationSoundPlayer.getInstance().play();
                RouteController.getInstance().getCurrentRoutePosition().hide(poiId);
                final AGPoi poi = AppData.getInstance().getPoiById(poiId);
                final int index = poiAdapter.getPosition(poi);
                if (index >= 0) {
                    poiAdapter.remove(poi);
                    poiAdapter.notifyDataSetChanged();
                }
            }
        };
        // These registrations are paired with the removals in tearDownViews.
        RouteController.getInstance().addListener(FlagEvent.class, filterListener);
        RouteController.getInstance().addListener(RouteTypeEvent.class, routeModeListener);
        RouteController.getInstance().addListener(StepChangeEvent.class, instructionListener);
    }

    /**
     * list must not be null. poiCount is what onBackPressed and exitMap check before hiding
     * the list.
     */
    protected final void setPoiList(final List<AGPoi> list) {
        // The ad manager receives the same list before the adapter is refilled.
        AdsManager.getInstance().updateMarketAds(list);
        poiCount = list.size();
        // Makes the options menu be rebuilt through onCreateOptionsMenu after the POI count
        // changes.
        supportInvalidateOptionsMenu();
        // clear followed by addAll replaces the rows rather than appending to them, and
        // notifyDataSetChanged redraws the list once.
        poiAdapter.clear();
        poiAdapter.addAll(list);
        poiAdapter.notifyDataSetChanged();
    }

    /**
     * Takes one step per press. A visible non-empty list is hidden first. Otherwise a HIDDEN panel
     * leaves the screen, a COLLAPSED panel becomes HIDDEN, and any other state collapses. Starting
     * from ANCHORED with the list hidden, the third press leaves.
     */
    @Override
    public void onBackPressed() {
        // Runs on every press, including presses that only change the list or the panel.
        UserCacheDb.getInstance(this).moveTrackerDataToUserDb();
        if (isPoiListVisible() && (poiCount > 0)) {
            hidePoiList();
            arrowPanel.getState();
            return;
        }
        // Every state other than HIDDEN and COLLAPSED, such as EXPANDED or ANCHORED, falls to the
        // default branch and collapses.
        switch (panelHolder.slidingPanel.getPanelState()) {
            case HIDDEN:
                super.onBackPressed();
                DeviceUtils.getInstance().leavingApp = true;
                break;
            case COLLAPSED:
                panelHolder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;
            default:
                panelHolder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns false for every item, so this class consumes no menu selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (false);
    }

    /**
     * The foreground flag is cleared before the parent's onPause runs.
     */
    @Override
    public void onPause() {
        DeviceUtils.getInstance().inForeground = false;
        AppData.getInstance().isRecordingJournal();
        super.onPause();
    }

    /**
     * Needs panelHolder, poiListView and arrowPanel, which setupViews creates. A saved POI is
     * always rebound anchored. The arrowState key must be present, because Enum.valueOf throws on
     * a null name; onSaveInstanceState always writes it.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle inState) {
        super.onRestoreInstanceState(inState);
        String selectedPoiId = inState.getString("selectedPoi");
        if (selectedPoiId != null) {
            AGPoi selectedPoi = AppData.getInstance().getPoiById(selectedPoiId);
            panelHolder.bindPoiAnchored(selectedPoi, inState.getBoolean("prevVisible"), inState.getBoolean("nextVisible"));
        }
        // A missing key defaults to GONE. A value other than the three View visibility constants
        // leaves the list as it is.
        switch (inState.getInt("poiListVisibility", View.GONE)) {
            case View.GONE:
                poiListView.setVisibility(View.GONE);
                break;
            case View.VISIBLE:
                poiListView.setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:
                poiListView.setVisibility(View.INVISIBLE);
                break;
        }
        setArrowState(ArrowPanel.ArrowDirection.valueOf(inState.getString("arrowState")));
    }

    /**
     * Location updates are restarted only while the journal is recording, and this happens before
     * the parent's onResume.
     */
    @Override
    public void onResume() {
        DeviceUtils.getInstance().inForeground = true;
        boolean isRecording = AppData.getInstance().isRecordingJournal();
        if (isRecording)
            LocationTracker.getInstance().restartLocationUpdates2(5000L);
        super.onResume();
    }

    /**
     * Uses the same keys that onRestoreInstanceState reads. selectedPoi is null until a POI has
     * been bound, and restore then skips binding. routeName is written only when a route is
     * selected.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedPoi", panelHolder.selectedPoiId);
        outState.putBoolean("prevVisible", panelHolder.prevButton.getVisibility() == View.VISIBLE);
        outState.putBoolean("nextVisible", panelHolder.nextButton.getVisibility() == View.VISIBLE);
        outState.putInt("poiListVisibility", poiListView.getVisibility());
        if (AppData.getInstance().getSelectedRoute() != null) {
            outState.putString("routeName", AppData.getInstance().getSelectedRoute().getTitle());
        }
        outState.putString("arrowState", arrowPanel.getState().name());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A press on the arrow tagged "ipla" animates the icon row's scrollX toward -3000 over 3000
     * ms, and "ipra" toward 3000. HorizontalScrollView limits scrolling to its content, so holding
     * the arrow scrolls until release or the end of the row.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        final int action = event.getAction();
        HorizontalScrollView mHorizontalScrollViewR = (HorizontalScrollView) findViewById(R.id.iconsHorScrollView);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The flag ignores repeated ACTION_DOWN events until ACTION_UP or ACTION_CANCEL,
                // which cancel the animation and clear the flag.
                if (!scrolling) {
                    // The view's tag must be non-null. Any other tag starts no animation but still
                    // sets the flag.
                    if (view.getTag().equals("ipla")) {
                        scrollAnimator = ObjectAnimator.ofInt(mHorizontalScrollViewR, "scrollX", -3000);
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    } else if (view.getTag().equals("ipra")) {
                        scrollAnimator = ObjectAnimator.ofInt(mHorizontalScrollViewR, "scrollX", 3000);
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    }
                    scrolling = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }
                view.invalidate();
                scrolling = false;
                break;

            default:
                break;
        }
        // Returns true for every event, so the arrow views never see a click.
        return true;
    }

    /**
     * Holds the views of the sliding panel and binds one POI into them. It lives from setupViews
     * until tearDownViews.
     */
    protected final class PanelViewHolder {
        /**
         * Null until the first bindPoi. onSaveInstanceState stores it so the POI can be rebound.
         */
        String selectedPoiId;
        ImageButton prevButton;
        ImageButton playButton;
        ImageButton nextButton;
        SlidingUpPanelLayout slidingPanel;
        ImageButton favoriteButton;
        AudioPlayerView audioPlayer;
        TTSPlayerView ttsPlayer;
        ImageButton toggleTtsButton;
        private ImageButton infoButton;
        View expander;
        View dragView;

        private LayoutInflater inflater;
        FragmentActivity activity;
        private LinearLayout header;
        private LinearLayout iconsPanel;
        private TextView headerText;
        private TextView htmlDescription;
        private TextView htmlLongDescription;
        ScrollView descriptionScroll;
        private LinearLayout imagesList;
        private DetailsView detailsView;
        private HorizontalScrollView imagesScroll;
        private InfoView infoView;
        /**
         * The number of tag icons built by the latest bindPoi, capped at maxImages.
         * updateArrowVisibility multiplies it by iconStep.
         */
        private int imageCount = 0;
        private final int maxImages = 30; // capacity of the tag icon row
        /**
         * The width one icon takes including its margins. Only createImageParams sets it, so it
         * must run before updateArrowVisibility.
         */
        private int iconStep;
        /**
         * Keeps the play button icon and audio panel in step with PoiPlayer. tearDownViews removes
         * it.
         */
        PoiPlayer.StateChangeListener playbackListener = new PoiPlayer.StateChangeListener() {
            @Override
            public final void onStateChanged() {
                updatePlayButton();
            }
        };

        /**
         * Registers route and PoiPlayer listeners that only tearDownViews removes. It also
         * assigns the activity's audioPanel, so that field stays null until a holder has been
         * built.
         */
        private PanelViewHolder(final FragmentActivity activity, final SlidingUpPanelLayout slidingPanel) {
            this.activity = activity;
            this.slidingPanel = slidingPanel;
            inflater = LayoutInflater.from(activity);
            header = (LinearLayout) slidingPanel.findViewById(R.id.header);
            headerText = (TextView) header.findViewById(R.id.textHeaderView);
            expander = slidingPanel.findViewById(R.id.expander);
            dragView = slidingPanel.findViewById(R.id.dragView);
            htmlDescription = (TextView) slidingPanel.findViewById(R.id.htmlDescription);
            htmlLongDescription = (TextView) slidingPanel.findViewById(R.id.htmlLongDescription);
            detailsView = (DetailsView) slidingPanel.findViewById(R.id.details);
            imagesScroll = (HorizontalScrollView) slidingPanel.findViewById(R.id.imageslScrollView);
            imagesList = (LinearLayout) slidingPanel.findViewById(R.id.imagesList);
            prevButton = (ImageButton) slidingPanel.findViewById(R.id.prevPoi);
            prevButton.setImageResource(R.drawable.ic_prev_poi);
            playButton = (ImageButton) slidingPanel.findViewById(R.id.audioPlay);
            // Starts with the pause icon. updatePlayButton at the end of the constructor replaces
            // it when the player is free or paused.
            playButton.setImageResource(R.drawable.ic_pause_24px_wrapper);
            favoriteButton = (ImageButton) slidingPanel.findViewById(R.id.favoriteButton);
            iconsPanel = (LinearLayout) slidingPanel.findViewById(R.id.iconsLLPanel);
            nextButton = (ImageButton) slidingPanel.findViewById(R.id.nextPoi);
            nextButton.setImageResource(R.drawable.ic_next_poi);
            // A color value of 0 is fully transparent, so the panel background shows through the
            // text views.
            htmlDescription.setBackgroundColor(0);
            htmlLongDescription.setBackgroundColor(0);

            audioPanel = (LinearLayout) slidingPanel.findViewById(R.id.audioPanel);

            toggleTtsButton = (ImageButton) slidingPanel.findViewById(R.id.toggleTts);
            toggleTtsButton.setImageResource(R.drawable.ic_human);
            infoButton = (ImageButton) slidingPanel.findViewById(R.id.infoButton);
            infoButton.setImageResource(android.R.drawable.ic_dialog_info);
            infoView = (InfoView) slidingPanel.findViewById(R.id.info);
            descriptionScroll = slidingPanel.findViewById(R.id.descriptionScrollView);
            audioPlayer = slidingPanel.findViewById(R.id.audioPlayer);
            ttsPlayer = slidingPanel.findViewById(R.id.ttsPlayer);
            slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener());

            // Shows the play icon first. Then it plays nearby items if the audio player view is
            // shown, or the next item if the TTS view is shown. With neither shown, only the icon
            // changes.
            toggleTtsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    playButton.setImageResource(R.drawable.ic_play_arrow_24px_wrapper);
                    if (audioPlayer.isShown()) {
                        PlaybackController.getInstance().playNearby();
                    } else if (ttsPlayer.isShown()) {
                        PlaybackController.getInstance().playNext();
                    }
                }
            });
            RouteController.getInstance().addListener(ClearEvent.class, audioModeListener);
            RouteController.getInstance().addListener(StopEvent.class, ttsModeListener);
            updatePlayButton();
            // Dispatches FlagEvent(true) whatever the player's current state is.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    RouteController.getInstance().dispatch(new FlagEvent(true));
                }
            });
            PoiPlayer.INSTANCE.addStateListener(playbackListener);

            // A collapsed panel collapses expander to zero height. While sliding, expander is sized
            // to the clipped part of dragView: a 400 px dragView with 250 px visible gives 150 px.
            slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        expander.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                    }
                }

                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    final Rect dragBounds = new Rect();
                    dragView.getLocalVisibleRect(dragBounds);
                    final int additionalOffset = dragView.getHeight() - dragBounds.height();
                    expander.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, additionalOffset));
                }
            });

        }

        /**
         * With screenSizeClass 0, the side is a third of the slider image height, the margins are
         * side/8 on each side, and the step is side plus both margins: 240 px gives an 80 px side,
         * 10 px margins and a 100 px step. Otherwise the side is half the height and the margins
         * are side/6/2: 240 px gives a 120 px side, 10 px margins and a 140 px step.
         */
        private LinearLayout.LayoutParams createImageParams() {
            final LinearLayout.LayoutParams params;
            final int scrollIndent;
            final int imageSide;
            if (screenSizeClass == 0) {
                imageSide = (int) (AGApplication.getInstance().getResources().getDimension(R.dimen.slider_image_height) / 3f);
                scrollIndent = imageSide / 8;
                params = new LinearLayout.LayoutParams(imageSide, imageSide);
                params.leftMargin = scrollIndent;
                params.rightMargin = scrollIndent;
                iconStep = imageSide + 2 * scrollIndent;
            } else {
                imageSide = (int) (AGApplication.getInstance().getResources().getDimension(R.dimen.slider_image_height) / 2f);
                scrollIndent = imageSide / 6;
                params = new LinearLayout.LayoutParams(imageSide, imageSide);
                params.leftMargin = params.rightMargin = scrollIndent / 2;
                iconStep = imageSide + scrollIndent;
            }
            // It also sets the icon row wrapper's top margin to twice the indent, which is 20 px
            // or 40 px in the examples above.
            final RelativeLayout iconsPanel = (RelativeLayout) findViewById(R.id.iconsLLPanelWrapper);
            final LinearLayout.LayoutParams iconsPanelLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconsPanelLayoutParams.topMargin = 2 * scrollIndent;
            iconsPanel.setLayoutParams(iconsPanelLayoutParams);
            return params;
        }

        /**
         * Shows both scroll arrows when the icons are at least as wide as the screen minus 40 dp.
         * At 1080 px and density 2.0 the space is 1000 px: 8 icons with a 100 px step hide the
         * arrows, and 10 icons show them, because the comparison is strict.
         */
        private void updateArrowVisibility() {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int iconsTotalWidth = imageCount * iconStep;
            final int mainTableWidth = metrics.widthPixels - (int) (40 * metrics.density);

            final ImageView leftArrow = (ImageView) findViewById(R.id.iconsLLPanelLeftArrow);
            final ImageView rightArrow = (ImageView) findViewById(R.id.iconsLLPanelRightArrow);
            final int visibility = mainTableWidth > iconsTotalWidth ? View.GONE : View.VISIBLE;
            leftArrow.setVisibility(visibility);
            rightArrow.setVisibility(visibility);
        }

        private void hideToggleTts() {
            toggleTtsButton.setVisibility(View.GONE);
        }

        private void setToggleIconHuman() {
            toggleTtsButton.setImageResource(R.drawable.ic_human);
        }

        final BaseMapActivity getOuterActivity() {
            return BaseMapActivity.this;
        }

        /**
         * For language "ar", both players and the play button are hidden. Otherwise the play
         * button and whichever player applies are shown only for the audio view type: the recorded
         * player when the POI has audio files and the TTS player when it has none. In this branch
         * the toggle button is always hidden.
         */
        private void updateAudioPlayers(final AGPoi poi) {
            AudioPlayerView audioPlayer = this.audioPlayer;
            TTSPlayerView ttsPlayer = this.ttsPlayer;
            ImageButton playButton = this.playButton;
            final String language = AppPreferences.getInstance().getDestinationLanguage();
            // The language preference must be non-null, because equals is called on it.
            if (language.equals("ar")) {
                ttsPlayer.setVisibility(View.GONE);
                audioPlayer.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            } else {
                PoiViewType poiViewType = poi.poi.getViewType();
                if (poiViewType != null && poiViewType.equals(PoiViewType.audio)) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
                // A null list and an empty list of audio files are treated alike.
                boolean hasAudioFiles = true;
                if ((poi.poi.getAudioFiles() == null) || (poi.poi.getAudioFiles().size() == 0)) {
                    hasAudioFiles = false;
                }
                if (hasAudioFiles) {
                    if (poiViewType != null && poiViewType.equals(PoiViewType.audio)) {
                        audioPlayer.setVisibility(View.VISIBLE);
                    } else {
                        audioPlayer.setVisibility(View.GONE);
                    }
                    ttsPlayer.setVisibility(View.GONE);
                    hideToggleTts();
                    setToggleIconHuman();
                } else {
                    if (poiViewType != null && poiViewType.equals(PoiViewType.audio)) {
                        ttsPlayer.setVisibility(View.VISIBLE);
                    } else {
                        ttsPlayer.setVisibility(View.GONE);
                    }
                    audioPlayer.setVisibility(View.GONE);
                    hideToggleTts();
                }
            }
        }

        /**
         * Shows the details view filled from the contact, and hides it when there is no contact.
         */
        private void showDetails(final Contact contact) {
            if ((contact != null) && (detailsView != null)) {
                detailsView.setVisibility(View.VISIBLE);
                detailsView.setInfo(contact);
            } else {
                detailsView.setVisibility(View.GONE);
            }
        }

        /**
         * The text size is in sp. screenSizeClass 2 gives 26 and class 1 gives 24. Any other class
         * gives 19 for a title over 30 characters in portrait and 22 otherwise, so a 35-character
         * portrait title gets 19.
         */
        private void setHeaderText(final CharSequence value) {
            final int headerFontSize;
            if (screenSizeClass == 2) {
                headerFontSize = 26;
            } else {
                if (screenSizeClass == 1) {
                    headerFontSize = 24;
                } else {
                    headerFontSize = value != null && value.length() > 30 && getResources().getConfiguration()
                            .orientation == Configuration.ORIENTATION_PORTRAIT ? 19 : 22;
                }
            }
            headerText.setTextSize(headerFontSize);
            headerText.setText(value);
        }

        /**
         * Walks the filter tree depth first and adds an icon for every item whose tags contain the
         * POI id. It descends into children even when the parent does not match, and stops once 30
         * icons exist across the whole tree. If A and its child C both match, the icons are A then
         * C.
         */
        private void addImageViews(List<FilterItem> items, ImageView[] images, AGPoi poi, LinearLayout.LayoutParams params) {
            // imageCount can only reach maxImages, so this stops exactly at 30 and every images
            // index stays between 0 and 29.
            if (imageCount > maxImages - 1) return;
            for (FilterItem item : items) {
                if (imageCount > maxImages - 1) break;
                if (item.tags.contains(poi.getId())) {
                    ImageView imageView = images[imageCount] = new ImageView(activity);
                    imageView.setImageDrawable(item.loadImage(imageView, null));
                    if (poi.poi.getTitle() == null || poi.poi.getTitle().isEmpty()) {
                        // For an untitled POI, each matching item overwrites the header, so the
                        // last match in walk order wins.
                        setHeaderText(item.label);
                    }
                    // The label stored as the tag is read back by the click handler and shown in a
                    // centered toast built from the toast_1 layout.
                    imageView.setTag(item.label);
                    imageView.setLayoutParams(params);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String text = v.getTag().toString();
                            final Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            LayoutInflater inflate = (LayoutInflater) getOuterActivity().getSystemService(getOuterActivity().getApplicationContext().LAYOUT_INFLATER_SERVICE);
                            View toastView = inflate.inflate(R.layout.toast_1, null);
                            TextView toastText = (TextView) toastView.findViewById(R.id.toast1);
                            toastText.setText(text);
                            toast.setView(toastView);
                            toast.show();
                        }
                    });
                    imageCount++;
                }
                // Recursion shares imageCount with the caller, so the cap counts icons from every
                // level together.
                addImageViews(item.getChildren(), images, poi, params);
            }
        }

        /**
         * GONE rather than INVISIBLE lets the header reclaim the button space. onSaveInstanceState
         * reads these visibilities back.
         */
        private void setPrevNextVisibility(final boolean prevVisible, final boolean nextVisible) {
            prevButton.setVisibility(prevVisible ? View.VISIBLE : View.GONE);
            nextButton.setVisibility(nextVisible ? View.VISIBLE : View.GONE);
        }

        /**
         * On ClearEvent it switches to the recorded-audio player and the human icon. The
         * constructor registers it and tearDownViews removes it.
         */
        EventHandler<ClearEvent> audioModeListener = new EventHandler() {
            @Override
            public final void handle(UiEvent uiEvent) {
                ttsPlayer.setVisibility(View.GONE);
                audioPlayer.setVisibility(View.VISIBLE);
                toggleTtsButton.setImageResource(R.drawable.ic_human);
            }
        };

        /**
         * On StopEvent it switches to the TTS player and the robot icon.
         */
        EventHandler<StopEvent> ttsModeListener = new EventHandler() {
            @Override
            public final void handle(UiEvent uiEvent) {
                audioPlayer.setVisibility(View.GONE);
                ttsPlayer.setVisibility(View.VISIBLE);
                toggleTtsButton.setImageResource(R.drawable.ic_robot);
            }
        };

        /**
         * While playing, it shows the pause icon and the audio panel. When the player is free or
         * paused, it shows the play icon. Any other state leaves the icon unchanged, and this
         * method does not hide the audio panel.
         */
        private void updatePlayButton() {
            if (PoiPlayer.INSTANCE.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_pause_24px_wrapper);
                audioPanel.setVisibility(View.VISIBLE);
            } else {
                if (PoiPlayer.INSTANCE.isFree() || PoiPlayer.INSTANCE.isPaused()) {
                    playButton.setImageResource(R.drawable.ic_play_arrow_24px_wrapper);
                }
            }
        }

        /**
         * Null or empty text hides the view and clears it. Otherwise links become clickable
         * through LinkMovementHelper's movement method, with white text and blue links.
         */
        private void setDescription(final CharSequence value) {
            if ((value == null) || (value.toString().isEmpty())) {
                htmlDescription.setVisibility(View.GONE);
                htmlDescription.setText("");
            } else {
                htmlDescription.setVisibility(View.VISIBLE);
                htmlDescription.setLinksClickable(true);
                htmlDescription.setMovementMethod(LinkMovementHelper.getMovementMethod(BaseMapActivity.this));
                htmlDescription.setText(value);
                htmlDescription.setTextColor(Color.WHITE);
                htmlDescription.setLinkTextColor(getResources().getColor(R.color.color_blue_true));
            }
        }

        /**
         * Same rules as setDescription, applied to the long description view.
         */
        private void setLongDescription(final CharSequence value) {
            if ((value == null) || (value.toString().isEmpty())) {
                htmlLongDescription.setVisibility(View.GONE);
                htmlLongDescription.setText("");
            } else {
                htmlLongDescription.setVisibility(View.VISIBLE);
                htmlLongDescription.setLinksClickable(true);
                htmlLongDescription.setMovementMethod(LinkMovementHelper.getMovementMethod(BaseMapActivity.this));
                htmlLongDescription.setText(value);
                htmlLongDescription.setTextColor(Color.WHITE);
                htmlLongDescription.setLinkTextColor(getResources().getColor(R.color.color_blue_true));
            }
        }

        /**
         * Empties the drawables before removing the rows, so removed rows no longer hold their
         * images.
         */
        public final void clearImages() {
            for (int i = 0; i < imagesList.getChildCount(); i++) {
                // Every child must be a poi_image_list_item row with a picture ImageView, which is
                // what bindPoi inflates.
                ImageView imageView = (ImageView) imagesList.getChildAt(i).findViewById(R.id.picture);
                imageView.setImageDrawable(null);
                imageView.destroyDrawingCache();
            }
            imagesList.removeAllViews();
        }

        /**
         * Rebinds every panel part for one POI. It replaces click handlers so they capture this
         * POI, clears and refills the image and icon rows, and finally raises the panel toward
         * desiredState without lowering it.
         */
        protected final void bindPoi(final AGPoi poi, final SlidingUpPanelLayout.PanelState desiredState, final boolean prevVisible, final boolean nextVisible) {
            selectedPoiId = poi.getId();
            favoriteButton.setImageResource(FavoritesHelper.isFavorite(selectedPoiId) ? R.drawable.ic_star_24px_wrapper : R.drawable.ic_star_border_24px_wrapper);
            // The handler reads the favorite state again on each click, so repeated taps alternate
            // between adding and removing.
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (FavoritesHelper.isFavorite(poi.getId())) {
                        FavoritesHelper.removeFavorite(poi.getId());
                        favoriteButton.setImageResource(R.drawable.ic_star_border_24px_wrapper);
                    } else {
                        FavoritesHelper.addFavorite(poi.getId());
                        favoriteButton.setImageResource(R.drawable.ic_star_24px_wrapper);
                    }
                }
            });

            // The audio panel is hidden at the start and shown again at the end only if something
            // is playing.
            audioPanel.setVisibility(View.GONE);

            setHeaderText(poi.poi.getTitle());
            setDescription(poi.getBodyText());
            setLongDescription(poi.getLongBodyText());
            showDetails(poi.poi.getContact());
            updateAudioPlayers(poi);

            final List<Drawable> videoThumbs = new LinkedList<>();
            List<Drawable[]> poiImages = new ArrayList<>();
            List<String> imageInfos = new ArrayList<>();
            Map<String, String> citiesViewModes = AppPreferences.getInstance().getMap("citiesViewMode");
            // The POI counts as online when there is no network and the view mode for this
            // destination is absent or "online". Images, image infos and video thumbnails are
            // loaded otherwise. Online POIs show neither the image row nor the tag icon
            // row. The map returned by getMap must not be null.
            boolean online = !DeviceUtils.getInstance().isNetworkAvailable() &&
                    (citiesViewModes.get(AppPreferences.getInstance().getDestinationId()) == null ||
                            citiesViewModes.get(AppPreferences.getInstance().getDestinationId()).equals("online"));

            if (!online) {
                // Each entry is an array of drawables indexed by ImageFilter ordinal, and the
                // MOBILE slot is what each row shows. Integer.MAX_VALUE is passed as the limit.
                poiImages = AppData.getInstance().getImages(poi, AppData.ImageFilter.MOBILE, Integer.MAX_VALUE);
                imageInfos = AppData.getInstance().getImageInfos(poi);
                for (VideoFile videoFile : poi.poi.getVideoFiles()) {
                    videoThumbs.add(AppData.getInstance().getVideoThumbnail(videoFile.getThumbnail()));
                }
            }

            // The tag is the row index, so tapping the third row of POI p1 dispatches ParamEvent 4
            // with "p1:2".
            final View.OnClickListener onImageClockListener = new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    final Object tag = v.getTag();
                    final String data = poi.getId() + ":" + tag;
                    audioPanelShown = true;
                    RouteController.getInstance().dispatch(new ParamEvent(4, data));
                }
            };
            // Earlier rows are removed first, so images do not build up across binds.
            clearImages();
            final HorizontalScrollView scrollView = imagesScroll;
            if (online) {
                scrollView.setVisibility(View.GONE);
            } else {
                scrollView.setVisibility(View.VISIBLE);
                scrollView.scrollTo(0, 0);
            }
            // Shared by image and video rows. With 3 images and 2 videos the tags run from 0 to 4.
            int index = 0;
            if (poiImages != null) {
                for (Drawable[] images : poiImages) {
                    final View listItemView = inflater.inflate(R.layout.poi_image_list_item, null);
                    final TextView information = (TextView) listItemView.findViewById(R.id.information);
                    // imageInfos must have an entry for every image. A null entry leaves the info
                    // label as the layout defines it.
                    final String info = imageInfos.get(index);
                    if (information != null && info != null) {
                        information.setVisibility(View.VISIBLE);
                        information.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ComponentUtils.showImageInfo(BaseMapActivity.this, info);
                            }
                        });
                    }

                    final ImageView imageView = (ImageView) listItemView.findViewById(R.id.picture);

                    // True only when screenSizeClass is 0, there is exactly one image and there
                    // are no video thumbnails. In portrait, that single image is then stretched to
                    // the full display width.
                    if (!(screenSizeClass != 0 || poiImages.size() != 1 || !videoThumbs.isEmpty())) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                            ViewGroup.LayoutParams scrollviewParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            scrollviewParams.width = AGActionBarActivity.displayMetrics.widthPixels;
                            imagesScroll.setLayoutParams(scrollviewParams);

                            ViewGroup.LayoutParams imagesListParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            imagesListParams.width = AGActionBarActivity.displayMetrics.widthPixels;
                            imagesList.setLayoutParams(imagesListParams);

                            ViewGroup.LayoutParams picListParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            picListParams.width = AGActionBarActivity.displayMetrics.widthPixels;

                            final FrameLayout frameLayout = listItemView.findViewById(R.id.pictureFL);
                            frameLayout.setPadding(0, 0, 0, 0);
                            frameLayout.setLayoutParams(picListParams);

                            FrameLayout.LayoutParams frameImageParams = new FrameLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            frameImageParams.width = AGActionBarActivity.displayMetrics.widthPixels;

                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setLayoutParams(frameImageParams);


                        }
                    }
                    // Shows the MOBILE variant, which matches the filter the images were requested
                    // with.
                    imageView.setImageDrawable(images[AppData.ImageFilter.MOBILE.ordinal()]);

                    // View.setForeground exists only from API 23, so older devices get no ripple.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        imageView.setClickable(true);
                        imageView.setFocusable(true);
                        imageView.setForeground(getResources().getDrawable(R.drawable.ripple_effect_4, null));
                    }

                    // The post-increment tags this row with the current index and moves on, so
                    // video rows continue the numbering.
                    imageView.setTag(index++);
                    imageView.setOnClickListener(onImageClockListener);

                    listItemView.findViewById(R.id.videoIcon).setVisibility(View.GONE);
                    imagesList.addView(listItemView);
                }
                poiImages.clear();
            }

            // Video rows reuse the same item layout and click handler but show the video icon.
            for (final Drawable videoThumb : videoThumbs) {
                final View listItemView = inflater.inflate(R.layout.poi_image_list_item, null);
                final ImageView imageView = (ImageView) listItemView.findViewById(R.id.picture);
                imageView.setImageDrawable(videoThumb);
                imageView.setTag(index++);
                imageView.setOnClickListener(onImageClockListener);
                listItemView.findViewById(R.id.videoIcon).setVisibility(View.VISIBLE);
                imagesList.addView(listItemView);
            }
            videoThumbs.clear();

            poi.getId();

            final RelativeLayout iconsPanel = (RelativeLayout) findViewById(R.id.iconsLLPanelWrapper);
            if (online) {
                iconsPanel.setVisibility(View.GONE);
            } else {
                // The icon row is emptied before it is rebuilt, so icons from the previous POI do
                // not stay.
                this.iconsPanel.removeAllViews();
                this.iconsPanel.removeAllViewsInLayout();
                final ImageView[] imageViews = new ImageView[maxImages];
                final LinearLayout.LayoutParams params = createImageParams();
                // addImageViews counts on from imageCount, so it is reset before each POI.
                imageCount = 0;
                addImageViews(getAllFilterMenuItems(), imageViews, poi, params);
                // Only the first imageCount slots of the array are filled.
                for (int i = 0; i < imageCount; i++) {
                    try {
                        this.iconsPanel.addView(imageViews[i]);
                    } catch (Exception e) {

                    }
                }
                updateArrowVisibility();
                final ImageView leftArrow = (ImageView) findViewById(R.id.iconsLLPanelLeftArrow);
                final ImageView rightArrow = (ImageView) findViewById(R.id.iconsLLPanelRightArrow);
                // Touches on the arrows go to the activity's onTouch, which tells the two apart by
                // their tags.
                leftArrow.setOnTouchListener(BaseMapActivity.this);
                rightArrow.setOnTouchListener(BaseMapActivity.this);
            }

            // A missing or empty board hides both the info button and the info view. Otherwise the
            // board's HTML is rendered into the view.
            if (poi.poi.getBoard() == null || poi.poi.getBoard().isEmpty()) {
                infoButton.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
                infoView.setInfo("");
            } else {
                infoButton.setVisibility(View.VISIBLE);
                infoView.setInfo(Html.fromHtml(poi.poi.getBoard()));
                infoView.setVisibility(View.VISIBLE);
            }

            // Visibility comes from the caller's flags, and both click handlers dispatch a
            // PoiEvent for this POI.
            setPrevNextVisibility(prevVisible, nextVisible);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    RouteController.getInstance().dispatch(new PoiEvent(poi));
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    RouteController.getInstance().dispatch(new PoiEvent(poi));
                }
            });

            // Raises the panel only. A panel already in a state at or past desiredState in
            // PanelState order keeps that state.
            if (slidingPanel.getPanelState().ordinal() < desiredState.ordinal()) {
                slidingPanel.setPanelState(desiredState);
            }
            // Each newly bound POI starts with its description scrolled to the top.
            descriptionScroll.scrollTo(0, 0);
            // Undoes the earlier hide while playback continues.
            if (PoiPlayer.INSTANCE.isPlaying()) {
                audioPanel.setVisibility( View.VISIBLE);
            }
        }

        /**
         * Used when restoring a saved selection, so the restored panel always opens at least to
         * ANCHORED.
         */
        protected final void bindPoiAnchored(final AGPoi poi, final boolean prevVisible, final boolean nextVisible) {
            bindPoi(poi, SlidingUpPanelLayout.PanelState.ANCHORED, prevVisible, nextVisible);
        }
    }
}
