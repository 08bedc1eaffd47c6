/*
 * A filter panel that lets the user pick POI tags from a grid of tiles, shows each pick as a
 * removable chip, and computes the matching POIs off the main thread. The selection lives in the
 * shared AppData singleton: getSelectedTags holds the chosen tags, and getSubTagIndexMap holds,
 * per tag id, a chosen subset of that tag's child tags. loadFilterTags builds the tiles and chips
 * from the cached tag tree, and initSearch attaches the search box and the tile adapter. Every
 * change to the selection, the latch or the search word goes through scheduleFilter, which posts
 * applyFilterRunnable to a background HandlerThread. publishResults then hands the result to the
 * FilterResultReadyListener on the main thread.
 */
package com.cyrotia.audioguide.ui.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelFilterAdapter2;
import com.cyrotia.audioguide.ui.adapters.hotels.LabelledImageAdapter;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class FilterViewFast extends RelativeLayout {


    /**
     * Source of the view ids made by nextViewId below API 17. It is static so ids stay distinct
     * across instances, and atomic so concurrent callers never get the same value.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view. It is used only to debounce search input through searchWordRunnable.
     */
    final Handler searchHandler = new Handler();
    final Runnable searchWordRunnable = new Runnable() {
        @Override
        public void run() {
            onSearchWordApplied();
        }
    };
    /**
     * Background thread that runs applyFilterRunnable. It is started in the constructor, quit on
     * detach, and replaced by scheduleFilter when it is no longer alive.
     */
    HandlerThread filterThread = new HandlerThread("applyFilterTread");
    private FilterResultReadyListener filterResultReadyListener;
    LabelledImageAdapter adapter;
    HotelFilterAdapter2 subFilterAdapter;
    /**
     * Replaced in scheduleFilter by a handler on filterThread's looper; this first instance serves
     * only the first removeCallbacks call.
     */
    private Handler filterHandler = new Handler();
    /**
     * Runs on filterThread. It first takes the union of POI ids over all selected tags, using a
     * tag's chosen child subset when the sub tag map has an entry for it and the tag's own ids
     * otherwise. Example: tag A with POIs {1,2} and tag B with {2,3} give {1,2,3}. In intersect
     * mode the set is then narrowed by each tag or child in play, so the same A and B leave {2}.
     * The ids are finally looked up in the current database, narrowed by the search word if one is
     * set, and published.
     */
    final Runnable applyFilterRunnable = new Runnable() {
        @Override
        public void run() {
            Set<String> filtered = new HashSet<>();
            // With neither tags nor sub selections there is nothing to match, so an empty list is
            // published rather than every POI.
            if (AppData.getInstance().getSelectedTags().isEmpty() && AppData.getInstance().getSubTagIndexMap().isEmpty()) {
                publishResults(new ArrayList<AGPoi>());
                return;
            } else {
                for (PoiTagIndex node : AppData.getInstance().getSelectedTags()) {
                    if (!AppData.getInstance().getSubTagIndexMap().containsKey(node.getDictionaryNodeId())) {
                        filtered.addAll(node.getAllPoiIds());
                    } else {
                        // A tag with a sub selection contributes only the POIs of its chosen
                        // children.
                        for (PoiTagIndex child : AppData.getInstance().getSubTagIndexMap().get(node.getDictionaryNodeId())) {
                            filtered.addAll(child.getAllPoiIds());
                        }
                    }
                }
            }
            if (intersectMode) {

                for (PoiTagIndex node : AppData.getInstance().getSelectedTags()) {
                    if (!AppData.getInstance().getSubTagIndexMap().containsKey(node.getDictionaryNodeId())) {
                        // A tag with children but no sub selection is narrowed by every child in
                        // turn, so a POI must carry all of that tag's children. Children {1,2} and
                        // {2,3} keep only 2.
                        if (!node.getChildTags().isEmpty()) {
                            for (PoiTagIndex child : node.getChildTags().values()) {
                                filtered.retainAll(child.getAllPoiIds());
                            }
                        } else {
                            // A leaf tag narrows the set by its own POI ids.
                            filtered.retainAll(node.getAllPoiIds());
                        }
                    } else {
                        for (PoiTagIndex child : AppData.getInstance().getSubTagIndexMap().get(node.getDictionaryNodeId())) {
                            filtered.retainAll(child.getAllPoiIds());
                        }
                    }
                }
                // An empty intersection is published at once, without querying the database.
                if(filtered.isEmpty()){
                    publishResults(new ArrayList<AGPoi>());
                    return;
                }

            }
            List<AGPoi> filteredAgPois = new ArrayList<>();
            List<ILabelledImage> images = new ArrayList<>();

            // Prefixing "" turns the stored word into a String before trim, so the check and the
            // query both use the same trimmed text.
            if (("" + AppData.getInstance().getMapSearchWordFilter()).trim().isEmpty()) {
                images = GlobalSearchHelper.getFromCurrentDbByIds(new ArrayList<>(filtered));
            } else {
                images = GlobalSearchHelper.getFromCurrentDbByIds(new ArrayList<>(filtered),("" + AppData.getInstance().getMapSearchWordFilter()).trim());

            }

            filtered.clear();
            for (ILabelledImage image: images) {
                filtered.add(image.getId());
                // Only PoiDocWrapper entries become AGPoi results; any other ILabelledImage
                // returned by the query is left out of the published list.
                if (image instanceof PoiDocWrapper) {
                    filteredAgPois.add(new AGPoi((PoiDocWrapper) image));
                }
            }

            publishResults(filteredAgPois);
        }
    };
    /**
     * Tiles shown in the top-level grid: the images of tags that are not selected. The list is
     * kept sorted by imageComparator so that each insertion can be notified at its sorted index.
     */
    List<ILabelledImage> unselectedImages = new ArrayList<>();
    /**
     * Image per top-level tag id, used to find a tag's tile when the tag moves between the grid
     * and the chip panel.
     */
    Map<String, ILabelledImage> imagesById = new HashMap<>();
    RecyclerView filterRecyclerView;
    RecyclerView subFilterRecyclerView;
    private LinearLayout clearIcon;
    ImageView selectAllButton;
    public RelativeLayout selectAllLayout;
    public CardView okButton;
    private EditText searchEditText;
    /**
     * Top-level tags by dictionary node id, filled by loadFilterTags. The grid adapter callback
     * uses it to map a tapped tile id back to its tag.
     */
    private Map<String, PoiTagIndex> tagIndexById = new HashMap<>();
    LinearLayout selectedItemsPanel;
    /**
     * False means the union of the selected tags and true means their intersection. The latch
     * toggles it, and applyFilterRunnable reads it on the background thread.
     */
    boolean intersectMode = false;
    private TextView poiFilteredText;
    private RelativeLayout latchLayout;
    private HorizontalScrollView scrollView;
    private TextView intersectText;
    private TextView unionText;
    private ImageView latchIcon;
    /**
     * Mirrors whether the tag whose sub list is open is in the selection; it is always set
     * together with the select-all button's background.
     */
    boolean isTagSelected = true;

    private List<AGPoi> filteredResults = new ArrayList<>();

    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * 0 by default and 2 on large screens; only the value 2 changes the grid's column count.
     */
    int screenSizeClass = 0;
    float density;
    private final float screenThresholdDp = 800;

    /**
     * Orders tiles by trimmed name, ignoring case, so " beta" sorts after "Alpha". An item with a
     * null name is placed before the other item.
     */
    Comparator<ILabelledImage> imageComparator = new Comparator<ILabelledImage>() {
        @Override
        public int compare(ILabelledImage o1, ILabelledImage o2) {

            String label1 = o1.getName();
            String label2 = o2.getName();
            if (label1 == null) {
                return -1;
            }

            if (label2 == null) {
                return 1;
            }
            return label1.trim().compareToIgnoreCase(label2.trim());
        }
    };

    /**
     * Screen size is measured in dp from the application resources. Example: 1600 by 2560 pixels
     * at density 2.0 give 800 by 1280 dp, both at least 800, so screenSizeClass becomes 2. In
     * landscape the grid then gets 6 columns instead of 4.
     */
    public FilterViewFast(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        screenSizeClass = 0;
        density = AGApplication.getInstance().getResources().getDisplayMetrics().density;
        int screenWidth = AGApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = AGApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
        int widthDp = (int) (screenWidth / density);
        int heightDp = (int) (screenHeight / density);
        //conditions for large screens
        if (widthDp >= screenThresholdDp && heightDp >= screenThresholdDp) {
            screenSizeClass = 2;
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.filter_layout_fast, this);
        // In the layout editor the layout is inflated, but the filter thread is not started and no
        // views are wired, so the preview never touches AppData.
        if (isInEditMode()) return;

        filterThread.start();
        searchEditText = (EditText) findViewById(R.id.searchWordText);
        clearIcon = (LinearLayout) findViewById(R.id.clear_icon);
        filterRecyclerView = (RecyclerView) findViewById(R.id.hotelInfoFilterRecyclerView);
        filterRecyclerView.setPadding((int) (2 * density), 0, (int) (2 * density), 0);
        subFilterRecyclerView = (RecyclerView) findViewById(R.id.hotelInfoSubFilterRecyclerView);
        selectedItemsPanel = (LinearLayout) findViewById(R.id.selectedItemsLLPanel);
        poiFilteredText = (TextView) findViewById(R.id.poiFiltered);
        latchLayout = (RelativeLayout) findViewById(R.id.latchRL);
        scrollView = (HorizontalScrollView) findViewById(R.id.horScrollView);
        intersectText = (TextView) findViewById(R.id.latchIntersectTV);
        unionText = (TextView) findViewById(R.id.latchUnionTV);
        latchIcon = (ImageView) findViewById(R.id.intersectOrUnionLatchIV);
        selectAllButton=findViewById(R.id.menu_select_all_button);
        selectAllLayout=findViewById(R.id.menu_select_all_button_RL);
        okButton=findViewById(R.id.menu_ok_button);



        gridLayoutManager = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && screenSizeClass == 2) ? new GridLayoutManager(getContext(), 6) : new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        filterRecyclerView.setLayoutManager(gridLayoutManager);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        subFilterRecyclerView.setLayoutManager(linearLayoutManager);

        // Flipping the latch toggles between union and intersection, refreshes the latch's look
        // and reruns the filter.
        latchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intersectMode = !intersectMode;
                updateLatch();
                scheduleFilter();
            }
        });

        // Setting the text first fires the text watcher, if one is attached. The watcher already
        // stores the empty word, hides this icon and schedules a debounced filter run; the setter
        // that follows stores the same empty word again.
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                AppData.getInstance().setMapSearchWordFilter("");
            }
        });
        updateLatchVisibility();
        updateLatch();
    }
    /**
     * Called from the filter thread. The list is stored in a field, and the UI update is posted to
     * the main looper, where the count label and the listener are touched. The posted code reads
     * the field when it runs, so it delivers the most recently stored list.
     */
    private void publishResults(List<AGPoi> filteredPois) {
        this.filteredResults = filteredPois;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                poiFilteredText.setText("" + filteredResults.size());
                if (filterResultReadyListener != null) {
                    filterResultReadyListener.onFilterResultReady(filteredResults);
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Discards all chips and builds one per selected tag, in the set's iteration order. Each chip
     * is an outer RelativeLayout that holds a status dot, a bordered inner row aligned to the
     * bottom (an optional arrow plus the label), and a close icon aligned to the row's right edge.
     */
    private void rebuildSelectedChips() {
        selectedItemsPanel.removeAllViews();
        float widthDp = 1;
        float chipHeightDp = 60;
        float sp = 14;
        float highlightWidthDp = 4;
        float innerPaddingDp = 10;
        float innerHeightDp = 40;
        float topMargin = 0;
        float closePaddingDp = 16;
        float cloudMargin = 0;
        float dotSize = 12;
        float dotMarginStart = 14;
        float dotMarginTop = 7;
        // In any larger text mode every dp size grows by half. A 60 dp chip becomes 90 dp, which
        // at a density of 3 is 270 pixels.
        if (AGActionBarActivity.textSizeMode > 0) { //making it bigger, 150%
            widthDp *= 1.5f;
            chipHeightDp *= 1.5f;
            highlightWidthDp *= 1.5f;
            innerPaddingDp *= 1.5f;
            innerHeightDp *= 1.5f;
            topMargin *= 1.5f;
            closePaddingDp *= 1.5f;
            cloudMargin *= 1.5f;
            dotSize*=1.5f;
            dotMarginStart*=1.5f;
            dotMarginTop*=1.5f;
        }
        // Pixel sizes here use the system display density: each dp value is multiplied by d and
        // truncated to int.
        Resources resources = Resources.getSystem();
        float d = resources.getDisplayMetrics().density;

        for (PoiTagIndex indexFromSelectedTag : AppData.getInstance().getSelectedTags()) {
            RelativeLayout rr = new RelativeLayout(getContext());
            rr.setPadding((int) (cloudMargin * d), (int) (highlightWidthDp * d), (int) (highlightWidthDp * d), (int) (highlightWidthDp * d));
            LinearLayout.LayoutParams rrLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (chipHeightDp * d));
            rrLp.setMargins((int) (topMargin * d), (int) (topMargin * d), (int) (highlightWidthDp * d), (int) (topMargin * d));

            rr.setLayoutParams(rrLp);

            final LinearLayout ll = new LinearLayout(getContext());
            ll.setGravity(Gravity.CENTER);

            if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ll.setBackgroundDrawable(AGApplication.getInstance().getResources().getDrawable(R.drawable.border_show_button_2));
            }
            else {
                ll.setBackground(AGApplication.getInstance().getResources().getDrawable(R.drawable.border_show_button_2));
            }
            ll.setPadding((int) (highlightWidthDp * d), (int) (highlightWidthDp * d), (int) (highlightWidthDp * d), (int) (highlightWidthDp * d));

            RelativeLayout.LayoutParams llLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (innerHeightDp * d));
            llLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE); // important: align this LinearLayout at the bottom of RelativeLayout

            ll.setLayoutParams(llLp);

            ImageView dot = new ImageView(getContext());

            dot.setImageResource(R.drawable.red_circle);

            RelativeLayout.LayoutParams dotLp = new RelativeLayout.LayoutParams((int) (dotSize * d), (int) (dotSize * d));
            dotLp.setMargins((int) (dotMarginStart * d), (int) (dotMarginTop * d), 0, 0);
            dot.setLayoutParams(dotLp);
            // The dot marks a partial child selection. It starts hidden, and its final visibility
            // is set once the chip is built.
            dot.setVisibility(View.INVISIBLE);

            rr.addView(dot);

            //if it has children add down arrow
            if (indexFromSelectedTag.getChildTags().size() > 0) {
                ImageView arrow = new ImageView(getContext());

                arrow.setImageResource(R.drawable.green_arrow);
                arrow.setPadding((int) (innerPaddingDp * d), (int) (innerPaddingDp * d), (int) (innerPaddingDp * d), (int) (innerPaddingDp * d));

                // widthDp times 32 gives a 32 dp square arrow, or a 48 dp arrow in larger text
                // mode.
                LinearLayout.LayoutParams arrowLp = new LinearLayout.LayoutParams((int) (widthDp * d * 32), (int) (widthDp * d * 32));
                arrow.setLayoutParams(arrowLp);

                ll.addView(arrow);

                arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap while the sub list is open closes it through the OK
                        // button's listener.
                        if (subFilterRecyclerView.getVisibility() == View.VISIBLE) {
                            okButton.performClick();
                            arrow.setRotation(0);
                        } else {
                            arrow.setRotation(180);
                            Map<String, PoiTagIndex> childTags = indexFromSelectedTag.getChildTags();

                            // Local map of this tag's children by id; it shadows the field of the
                            // same name, so the sub list works only with this tag's children.
                            Map<String, PoiTagIndex> tagIndexById = new HashMap<>();
                            List<PoiTagIndex> tagIndexArrayList = new ArrayList<>(childTags.values());
                            tagIndexById.clear();

                            for (PoiTagIndex index : tagIndexArrayList) {
                                tagIndexById.put(index.getDictionaryNodeId(), index);
                            }
                            ArrayList<ILabelledImage> unselected = GlobalSearchHelper.getFromDbsByIds(new ArrayList<String>(tagIndexById.keySet()));
                            List<String> allIds = new ArrayList<>();
                            allIds.addAll(tagIndexById.keySet());
                            ArrayList<String> selected = new ArrayList<>();
                            selected.clear();
                            Set<PoiTagIndex> resultSet1 = AppData.getInstance().getSubTagIndexMap().get(indexFromSelectedTag.getDictionaryNodeId());

                            // Without a sub selection entry every child counts as selected, so the
                            // list opens with all children checked.
                            if (resultSet1 == null || resultSet1.isEmpty()) {
                                selected.addAll(allIds);
                            } else {
                                for (PoiTagIndex newIndex : resultSet1) {
                                    selected.add(newIndex.getDictionaryNodeId());
                                }
                            }


                            // Called after each check change in the sub list, with the adapter's
                            // selectedIds already updated.
                            subFilterAdapter = new HotelFilterAdapter2(unselected, new ViewStringCallbacks() {
                                @Override
                                public void onViewString(View v, final String id) {
                                    //if nothing is selected
                                    if (subFilterAdapter.selectedIds.isEmpty()) {
                                        // Unchecking the last child drops the whole tag: its sub
                                        // selection entry and its chip are removed, and its tile
                                        // goes back into the grid at its sorted position.
                                        AppData.getInstance().getSubTagIndexMap().remove(indexFromSelectedTag.getDictionaryNodeId());
                                        AppData.getInstance().getSelectedTags().remove(indexFromSelectedTag);
                                        selectedItemsPanel.removeView(rr);
                                        ILabelledImage image = imagesById.get(indexFromSelectedTag.getDictionaryNodeId());
                                        if (!unselectedImages.contains(image)) {
                                            unselectedImages.add(image);
                                            Collections.sort(unselectedImages, imageComparator);
                                            adapter.notifyItemInserted(unselectedImages.indexOf(image));

                                        }
                                    } else {
                                        // add returns false when the tag is already selected, so
                                        // the chip and the tile move only when the tag had been
                                        // dropped earlier.
                                        if (AppData.getInstance().getSelectedTags().add(indexFromSelectedTag)) {
                                            selectedItemsPanel.addView(rr);
                                            int tileIndex = unselectedImages.indexOf(imagesById.get(indexFromSelectedTag.getDictionaryNodeId()));
                                            if (tileIndex >= 0) {
                                                unselectedImages.remove(tileIndex);
                                                adapter.notifyItemRemoved(tileIndex);
                                            }
                                            scrollSelectedPanel();
                                        }
                                        //check if all items are selected
                                        if (subFilterAdapter.selectedIds.size() == unselected.size()) {//if yes, remove the sub selection (without an entry all child nodes pass)
                                            AppData.getInstance().getSubTagIndexMap().remove(indexFromSelectedTag.getDictionaryNodeId());
                                            dot.setVisibility(View.INVISIBLE);
                                        } else {
                                            //put selection in map
                                            Set<PoiTagIndex> resultSet = new HashSet<>();
                                            // Child ids are mapped back to tags through the local
                                            // map, so the stored set holds only this tag's
                                            // children.
                                            for (String selectedId : subFilterAdapter.selectedIds) {
                                                PoiTagIndex index = tagIndexById.get(selectedId);
                                                resultSet.add(index);
                                            }
                                            AppData.getInstance().getSubTagIndexMap().put(indexFromSelectedTag.getDictionaryNodeId(), resultSet);
                                            dot.setVisibility(View.VISIBLE);
                                            dot.bringToFront();

                                        }
                                    }
                                    // The select-all button shows the filled background while the
                                    // tag is selected and the plain one otherwise.
                                    updateLatchVisibility();
                                    if (!AppData.getInstance().getSelectedTags().contains(indexFromSelectedTag)) {
                                        isTagSelected = false;
                                        selectAllButton.setBackgroundResource(R.drawable.ic_background_square);
                                    } else {
                                        isTagSelected = true;
                                        selectAllButton.setBackgroundResource(R.drawable.ic_background_square_2);
                                    }

                                    scheduleFilter();
                                }
                            }, selected);
                            subFilterRecyclerView.setAdapter(subFilterAdapter);
                            // Each opening installs a select-all handler bound to this chip's tag,
                            // replacing any handler set by another chip.
                            selectAllButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Starting from an empty check set means a deselect leaves no
                                    // child checked, while a select refills the set with every
                                    // child id.
                                    subFilterAdapter.selectedIds.clear();
                                    //All levels tags are always included unless they have a sub selection!
                                    AppData.getInstance().getSubTagIndexMap().remove(indexFromSelectedTag.getDictionaryNodeId());

                                    dot.setVisibility(View.INVISIBLE);

                                    //select
                                    ILabelledImage image;
                                    if (!AppData.getInstance().getSelectedTags().contains(indexFromSelectedTag)) {
                                        // Selecting the tag checks all of its children and moves
                                        // its tile out of the grid into the chip panel.
                                        subFilterAdapter.selectedIds.addAll(tagIndexById.keySet());
                                        AppData.getInstance().getSelectedTags().add(indexFromSelectedTag);
                                        selectedItemsPanel.addView(rr);
                                        image = imagesById.get(indexFromSelectedTag.getDictionaryNodeId());
                                        int tileIndex = unselectedImages.indexOf(image);
                                        if (tileIndex >= 0) {
                                            unselectedImages.remove(tileIndex);
                                            adapter.notifyItemRemoved(tileIndex);
                                        }

                                    }
                                    //deselect
                                    else {
                                        // Deselecting the tag also removes its chip and returns
                                        // its tile to the grid in sorted order.
                                        AppData.getInstance().getSelectedTags().remove(indexFromSelectedTag);
                                        selectedItemsPanel.removeView(rr);
                                        image = imagesById.get(indexFromSelectedTag.getDictionaryNodeId());
                                        if (!unselectedImages.contains(image)) {
                                            unselectedImages.add(image);
                                            Collections.sort(unselectedImages, imageComparator);
                                            adapter.notifyItemInserted(unselectedImages.indexOf(image));
                                        }
                                    }


                                    // The whole sub list is redrawn, because every check mark may
                                    // have changed.
                                    subFilterAdapter.notifyDataSetChanged();
                                    updateLatchVisibility();

                                    if (!AppData.getInstance().getSelectedTags().contains(indexFromSelectedTag)) {
                                        isTagSelected = false;
                                        selectAllButton.setBackgroundResource(R.drawable.ic_background_square);
                                    } else {
                                        isTagSelected = true;
                                        selectAllButton.setBackgroundResource(R.drawable.ic_background_square_2);
                                    }
                                    scheduleFilter();
                                }
                            });
                            // The sub list takes the grid's place, and the select-all and OK
                            // buttons are shown.
                            subFilterRecyclerView.setVisibility(View.VISIBLE);
                            selectAllLayout.setVisibility(VISIBLE);
                            okButton.setVisibility(VISIBLE);
                            filterRecyclerView.setVisibility(View.GONE);
                            if (!AppData.getInstance().getSelectedTags().contains(indexFromSelectedTag)) {
                                isTagSelected = false;
                                selectAllButton.setBackgroundResource(R.drawable.ic_background_square);
                            } else {
                                isTagSelected = true;
                                selectAllButton.setBackgroundResource(R.drawable.ic_background_square_2);
                            }
                        }
                        // Set on every arrow tap, so OK always resets the arrow of the chip tapped
                        // last and swaps the grid back in.
                        okButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                arrow.setRotation(0);
                                subFilterRecyclerView.setVisibility(View.GONE);
                                selectAllLayout.setVisibility(GONE);
                                okButton.setVisibility(GONE);
                                filterRecyclerView.setVisibility(View.VISIBLE);

                            }
                        });
                    }
                });
            }
            TextView tv = new TextView(getContext());
            tv.setTextColor(getResources().getColor(R.color.colorPrimary2));
            //Set up the style of text
            tv.setTextSize(sp);
            // Label size is 14 by default, 18 in text mode 1 and 20 in text mode 2, in the
            // TextView's default unit of sp.
            if (AGActionBarActivity.textSizeMode == 1) {
                tv.setTextSize(18);
            }
            if (AGActionBarActivity.textSizeMode == 2) {
                tv.setTextSize(20);
            }
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            String name = AppData.getInstance().getNodeById(indexFromSelectedTag.getDictionaryNodeId()).getName();
            tv.setText(name);

            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (innerHeightDp * d));
            // With an arrow in front, the label needs no left padding.
            if (indexFromSelectedTag.getChildTags().size() > 0) {
                tv.setPadding(0, 0, (int) (innerPaddingDp * d), (int) (highlightWidthDp * d));
            } else {
                tv.setPadding((int) (innerPaddingDp * d), 0, (int) (innerPaddingDp * d), (int) (highlightWidthDp * d));
            }
            tv.setLayoutParams(tvLp);
            tv.setGravity(Gravity.CENTER);

            ll.addView(tv);


            rr.addView(ll);

            final ImageView close = new ImageView(getContext());
            close.setImageResource(R.drawable.filter_cross);
            close.setPadding((int) (closePaddingDp * d), 0, 0, (int) (closePaddingDp * d));
            int id;
            // View.generateViewId only exists from API 17, so below that the local counter
            // supplies the id the close icon uses to align to the row.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                id = nextViewId();
            } else {
                id = View.generateViewId();
            }
            ll.setId(id);
            RelativeLayout.LayoutParams tvLp2 = new RelativeLayout.LayoutParams((int) (innerHeightDp * d), (int) (innerHeightDp * d));
            tvLp2.addRule(RelativeLayout.ALIGN_RIGHT, id);
            close.setLayoutParams(tvLp2);


            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //remove from selection
                    AppData.getInstance().getSelectedTags().remove(indexFromSelectedTag);

                    AppData.getInstance().getSubTagIndexMap().remove(indexFromSelectedTag.getDictionaryNodeId());
                    // The close icon's parent is the chip's outer layout, so the whole chip is
                    // removed.
                    selectedItemsPanel.removeView((View) v.getParent());
                    // If any chip is closed while a sub list is open, the sub list is hidden and
                    // the grid comes back.
                    if (subFilterRecyclerView.getVisibility() == VISIBLE) {
                        subFilterRecyclerView.setVisibility(View.GONE);
                        selectAllLayout.setVisibility(View.GONE);
                        okButton.setVisibility(View.GONE);
                        filterRecyclerView.setVisibility(View.VISIBLE);
                    }

                    // The tile is added only if it is not already in the grid, so each tag appears
                    // there at most once.
                    ILabelledImage img = imagesById.get(indexFromSelectedTag.getDictionaryNodeId());
                    if (!unselectedImages.contains(img)) {
                        unselectedImages.add(img);
                        Collections.sort(unselectedImages, imageComparator);
                        adapter.notifyItemInserted(unselectedImages.indexOf(img));
                    }
                    updateLatchVisibility();
                    scheduleFilter();
                }
            });
            rr.addView(close);


            // The dot is shown when the stored subset has fewer entries than the tag has children,
            // for example 2 of 5.
            if(AppData.getInstance().getSubTagIndexMap().containsKey(indexFromSelectedTag.getDictionaryNodeId()) &&
                    AppData.getInstance().getSubTagIndexMap().get(indexFromSelectedTag.getDictionaryNodeId()).size()<indexFromSelectedTag.getChildTags().size()){
                dot.setVisibility(View.VISIBLE);
                dot.bringToFront();
            }
            else{
                dot.setVisibility(View.INVISIBLE);
            }
            selectedItemsPanel.addView(rr);
        }

        scrollSelectedPanel();
    }

    final void scrollSelectedPanel() {
        // Animates the panel's scrollX toward 9000 pixels. HorizontalScrollView clamps that to its
        // furthest scroll position, so the chips at the end come into view.
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollX", 9000);
        animator.start();
    }
    final void updateLatchVisibility() {
        // The latch matters only when there is something to intersect: two or more tags, or a
        // single tag with children, whose children are then intersected.
        latchLayout.setVisibility(AppData.getInstance().getSelectedTags().size() > 1 || (AppData.getInstance().getSelectedTags().size() == 1
                && !AppData.getInstance().getSelectedTags().iterator().next().getChildTags().isEmpty()) ? VISIBLE : GONE);
    }
    private static int nextViewId() {
        // Retries until the compare-and-set succeeds, so racing callers never get the same id.
        // Example: with the counter at 0x00FFFFFF, that value is returned and the counter wraps to
        // 1.
        for (; ; ) {
            final int result = idCounter.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    /**
     * Shows the panel, wires the search box and attaches the grid adapter.
     */
    public final void initSearch() {
        setVisibility(View.VISIBLE);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is compared with the stored word, so edits that change only
                // spaces, or a setText of the same word, schedule nothing.
                String text = searchEditText.getText().toString().trim();
                if(text.equals(AppData.getInstance().getMapSearchWordFilter())){
                    return;
                }
                clearIcon.setVisibility(text.isEmpty() ? GONE : VISIBLE);

                AppData.getInstance().setMapSearchWordFilter(text);

                // Each change cancels the pending run and starts a new 1.5 second wait. Typing
                // several letters quickly therefore gives one filter run, 1.5 seconds after the
                // last keystroke.
                searchHandler.removeCallbacks(searchWordRunnable);
                searchHandler.postDelayed(searchWordRunnable, 1500);

            }
        });
        // When the stored word is already trimmed, the watcher sees no change here and schedules
        // nothing.
        searchEditText.setText(AppData.getInstance().getMapSearchWordFilter());

        // The adapter is handed whichever list object unselectedImages refers to at this call.
        adapter = new LabelledImageAdapter(unselectedImages, new ViewStringCallbacks() {
            @Override
            public void onViewString(View v, String tagIndexId) {
                // A tapped tile selects its tag. The chips are rebuilt and the filter rerun only
                // if the tile was still in the grid.
                PoiTagIndex poiTagIndex = tagIndexById.get(tagIndexId);
                AppData.getInstance().getSelectedTags().add(poiTagIndex);

                int unselectedImageIndex = unselectedImages.indexOf(imagesById.get(tagIndexId));
                if (unselectedImageIndex >= 0) {
                    unselectedImages.remove(unselectedImageIndex);
                    adapter.notifyItemRemoved(unselectedImageIndex);
                    rebuildSelectedChips();
                    updateLatchVisibility();
                    scheduleFilter();

                }
            }
        }, getResources().getConfiguration().orientation);
        filterRecyclerView.setAdapter(adapter);
    }

    /**
     * Builds the grid from the cached tag tree narrowed to filteredIds; the tree's top-level child
     * tags become the tiles. The given selectedTags seed the shared selection only when it is
     * empty, so a selection already held in AppData wins. Selected tags are then taken out of the
     * tile list, the search box is restored, the chips are rebuilt and a filter run is scheduled.
     */
    public final void loadFilterTags(List<String> filteredIds, Set<PoiTagIndex> selectedTags) {
        PoiTagIndex tree = AppData.getInstance().getFilterPoiCache();
        tree.filterByPoiIds(new HashSet<>(filteredIds));
        tree.reduceTreeLevels();
        Map<String, PoiTagIndex> childTags = tree.getChildTags();
        List<PoiTagIndex> tagIndexArrayList = new ArrayList<>(childTags.values());
        tagIndexById.clear();
        for (PoiTagIndex index : tagIndexArrayList) {
            tagIndexById.put(index.getDictionaryNodeId(), index);
        }
        unselectedImages = GlobalSearchHelper.getFromCurrentDbByIds(new ArrayList<String>(tagIndexById.keySet()));
        // Sorting here lets later insertions keep the list in imageComparator order.
        Collections.sort(unselectedImages, imageComparator);
        imagesById.clear();

        for (ILabelledImage image : unselectedImages) {
            imagesById.put(image.getId(), image);
        }

        //filter the selected
        if (AppData.getInstance().getSelectedTags().isEmpty()) {
            AppData.getInstance().getSelectedTags().addAll(selectedTags);
        }


        for (PoiTagIndex index : AppData.getInstance().getSelectedTags()) {
            int i = unselectedImages.indexOf(imagesById.get(index.getDictionaryNodeId()));
            // A selected tag with no tile in this grid gives -1 and is skipped.
            if(i>=0 && i<unselectedImages.size()){
                unselectedImages.remove(i);
            }
        }
        if(AppData.getInstance().getMapSearchWordFilter()!=null && !AppData.getInstance().getMapSearchWordFilter().isEmpty()){
            searchEditText.setText(AppData.getInstance().getMapSearchWordFilter());
        }
        rebuildSelectedChips();
        updateLatchVisibility();

        scheduleFilter();
    }

    /**
     * Shows a placeholder count until the result arrives, drops any queued run and posts a fresh
     * one to the filter thread. The thread is recreated if it has quit, for example after the view
     * was detached.
     */
    final void scheduleFilter() {
        poiFilteredText.setText("--");
        filterHandler.removeCallbacks(applyFilterRunnable);
        if (!filterThread.isAlive()) {
            filterThread = new HandlerThread("applyFilterTread");
            filterThread.start();
        }
        // A new Handler on the live thread's looper, so posts never go to a looper whose thread
        // has quit.
        filterHandler = new Handler(filterThread.getLooper());
        filterHandler.post(applyFilterRunnable);
    }

    public final void onSearchWordApplied() {
        Log.d("FilterView", "searchWordApplied: ");
        scheduleFilter();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the filter thread's looper, and any runs still queued are dropped; scheduleFilter
        // starts a new thread when one is needed.
        filterThread.quit();
    }

    /**
     * Dims the inactive mode's label to half opacity and turns the latch icon 180 degrees in
     * intersect mode.
     */
    final void updateLatch() {
        if (!intersectMode) {
            intersectText.setAlpha(0.5f);
            unionText.setAlpha(1f);
            latchIcon.setRotation(0);
        } else {
            intersectText.setAlpha(1f);
            unionText.setAlpha(0.5f);
            latchIcon.setRotation(180);
        }
    }

    public FilterResultReadyListener getFilterResultReadyListener() {
        return filterResultReadyListener;
    }

    /**
     * The listener is called on the main thread by publishResults after each filter run.
     */
    public void setFilterResultReadyListener(FilterResultReadyListener filterResultReadyListener) {
        this.filterResultReadyListener = filterResultReadyListener;
    }
}
