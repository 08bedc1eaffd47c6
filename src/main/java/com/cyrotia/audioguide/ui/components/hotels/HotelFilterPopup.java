/*
 * Shows a popup of filter icons anchored to a view, plus a list of the currently selected filters,
 * each with a grid of its child options. Callers construct it, add items with addItem and
 * selections with addSelectedFilter, then call showAtAnchor, which creates fresh adapters over
 * those collections, places the window above or below the anchor and displays it. Clicks on
 * top-level items go to the FilterSelectionListener, while clicks on child options toggle their
 * checked flag here and then call onFilterChanged. The constructor sizes grids and text from
 * layoutMode, viewMode ("list" or "grid") and the column limit.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.nidwalden.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HotelFilterPopup {
    LayoutInflater inflater;
    /**
     * Selected filters by key; selectedIds holds the same keys and fixes their display order.
     */
    public HashMap<String, FilterItem> selectedFilters;

    private View popupView;
    public PopupWindow popupWindow;
    private WindowManager windowManager;

    /**
     * Both adapters are recreated on every showAtAnchor call.
     */
    public FilterItemAdapter itemAdapter;
    public PriceCategoryAdapter priceAdapter;
    /**
     * Top-level items shown in itemGrid, in insertion order; the item adapter is built over this
     * same list.
     */
    List<FilterItem> items;
    public List<String> selectedIds;
    /**
     * Upper limit on grid columns given by the caller.
     */
    private int columns;
    /**
     * Set to 0 in the constructor and not changed in this class, so configurePopup takes the blue
     * background.
     */
    private int themeIndex;
    public boolean isShowing;

    public ExpandableHeightGridView itemGrid;
    public ExpandableHeightGridView priceGrid;

    public TextView titleText;
    public TextView searchTitleText;
    public EditText searchEdit;
    public TextView poiFilteredText;
    public TextView priceCategoryText;

    public ImageView clearButton;
    public ImageView switchButton;

    /**
     * Child grids and adapters of selected filters by key, overwritten each time a price row is
     * bound.
     */
    public HashMap<String, GridView> priceGrids;
    public HashMap<String, FilterItemAdapter> priceAdapters;

    String viewMode;
    int layoutMode;
    float density;
    float textSize;
    Context context;
    /**
     * Icon base size in dp: 50, or 70 when layoutMode is above 0; addItem multiplies it by
     * density.
     */
    private int itemWidth;

    public FilterSelectionListener listener;

    /**
     * Sizes each icon square in pixels from itemWidth; with layoutMode above 0 and density 2 that
     * is 70 * 2 = 140 by 140. A highlightColor of 0 selects the default background in the
     * adapters.
     */
    public void addItem(FilterItem item) {
        item.size = (int) (itemWidth * density);
        item.depth = (int) (itemWidth * density);
        item.highlightColor = 0;
        items.add(item);
    }

    /**
     * Adds to both the map and the ordered key list; PriceCategoryAdapter counts by map size and
     * indexes selectedIds by position, so each key should be added once.
     */
    public void addSelectedFilter(FilterItem item) {
        selectedFilters.put(item.key, item);
        selectedIds.add(item.key);
    }



    /**
     * Implemented by the caller; this class ignores both return values.
     */
    public interface FilterSelectionListener {
        public abstract boolean onItemClicked(FilterItem item, Rect rect);
        public abstract boolean onFilterChanged();
    }

    /**
     * layoutMode above 0 switches to 70 dp icons, up to five columns, a 350 dp minimum width, 19
     * sp text and 15 dp margins; hideSearchWord hides the search row when the layout has one.
     */
    public HotelFilterPopup(Context context, int layoutMode, int columns, String viewMode, boolean hideSearchWord) {

        this.itemWidth = 50;
        this.textSize = 17.0f;

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;
        this.themeIndex = 0;

        this.viewMode = viewMode;
        this.layoutMode = layoutMode;
        this.columns = columns;

        this.items = new ArrayList<FilterItem>();
        this.selectedFilters = new HashMap<String, FilterItem>();
        this.selectedIds = new ArrayList<String>();
        this.isShowing = false;

        this.popupWindow = new PopupWindow(this.context);

        this.popupView = this.inflater.inflate(R.layout.map_hotels_filters_popup_menu, null);

//GRID VIEW
        itemWidth = 50;
        if(layoutMode > 0){
            itemWidth = 70;
        }
        // Columns: 4, or 5 when layoutMode is above 0, 1 in list mode, then capped at the caller's
        // limit; layoutMode 1 with columns 3 gives 3.
        int numberOfColumns = 4;
        if (layoutMode > 0) {
            numberOfColumns = 5;
        }
        if (viewMode.equals("list")) {
            numberOfColumns = 1;
        }
        if (this.columns < numberOfColumns) {
            numberOfColumns = columns;
        }
        itemGrid = (ExpandableHeightGridView) this.popupView.findViewById(R.id.items);
        itemGrid.setExpanded(true);
        itemGrid.setNumColumns(numberOfColumns);
        priceGrid = (ExpandableHeightGridView) this.popupView.findViewById(R.id.priceCategoties);
        priceGrid.setNumColumns(1);
        priceGrid.setExpanded(true);

        //set width
        int iconWidth = (int)((itemWidth + 8)* density);
        // Each cell is itemWidth plus 8 dp, with 10 dp between columns. At density 2, layoutMode 0
        // and four columns: (50 + 8) * 2 = 116 px per icon, 116 * 4 + 20 * 3 = 524 px needed.
        int neededWidthBigDevice = (iconWidth * numberOfColumns) + (int)((10 * density) * (numberOfColumns - 1));
        int minimalWidth = 200;
        if (layoutMode > 0) {
            minimalWidth = 350;
        }
        minimalWidth = (int) (minimalWidth * density);
        // minimalWidth becomes the larger of the dp minimum and the grid width; in the example 524
        // exceeds 200 * 2 = 400, so 524 is used.
        if (neededWidthBigDevice > minimalWidth) {
            minimalWidth = neededWidthBigDevice;
        }

        RelativeLayout titleTextLayout = (RelativeLayout)this.popupView.findViewById(R.id.filterTitleLayout);
        ViewGroup.MarginLayoutParams titleTextLayoutParams = (ViewGroup.MarginLayoutParams) titleTextLayout.getLayoutParams();
        // The title row is fixed at minimalWidth.
        titleTextLayoutParams.width = minimalWidth;
        titleTextLayout.setLayoutParams(titleTextLayoutParams);

        ViewGroup.MarginLayoutParams itemGridLayoutParams = (ViewGroup.MarginLayoutParams)itemGrid.getLayoutParams();
        // List mode gives its single column the full minimal width; grid mode uses exactly the
        // width of its columns.
        if (viewMode.equals("list")) {
            itemGridLayoutParams.width = minimalWidth;
        } else {
            itemGridLayoutParams.width = neededWidthBigDevice;
        }
        itemGrid.setLayoutParams(itemGridLayoutParams);

        ViewGroup.MarginLayoutParams priceGridLayoutParams = (ViewGroup.MarginLayoutParams)priceGrid.getLayoutParams();
        // The selected-filter list takes the computed column width in both modes.
        priceGridLayoutParams.width = neededWidthBigDevice;
        priceGrid.setLayoutParams(priceGridLayoutParams);

        this.popupWindow.setContentView(this.popupView);

        /////***** "search for..." *****/////
        LinearLayout searchWord = (LinearLayout) popupView.findViewById(R.id.searchWordLL);
        // The search row may be absent from the layout, so it is only toggled when found.
        if (searchWord!= null) {
        if (hideSearchWord) {
            searchWord.setVisibility(View.GONE);
        } else {
            searchWord.setVisibility(View.VISIBLE);
        }
        }
        //set title
        titleText = (TextView) this.popupView.findViewById(R.id.filterTitle);
        searchTitleText = (TextView) this.popupView.findViewById(R.id.searchWordTitle);
        searchEdit = (EditText) this.popupView.findViewById(R.id.searchWordText);
//poi filtered
        poiFilteredText = (TextView) this.popupView.findViewById(R.id.poiFiltered);
//price categoty
        priceCategoryText = (TextView) this.popupView.findViewById(R.id.priceCategoryTitle);
//clear filter icon
        clearButton = (ImageView) this.popupView.findViewById(R.id.clearFilterButton);
//list/grid icon
        switchButton = (ImageView) this.popupView.findViewById(R.id.switchGridListButton);
        // The switch button shows the icon of the other mode: a list icon in grid mode, a grid
        // icon otherwise.
        if (viewMode.equals("grid")){
            switchButton.setImageResource(R.drawable.list_128_symbol);
        } else {
            switchButton.setImageResource(R.drawable.grid_128_symbol);
        }

///// Resize ///////
        if (layoutMode > 0) {
            this.textSize = 19.0F;
            int margin = (int) (15 * density);
            LinearLayout mainLayout = (LinearLayout)this.popupView.findViewById(R.id.filterMainLayout);
            LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) mainLayout.getLayoutParams();
            params.setMargins(margin, margin, margin, margin);
//search title margin
            LinearLayout.MarginLayoutParams searchLayoutParams = (LinearLayout.MarginLayoutParams) searchTitleText.getLayoutParams();
            searchLayoutParams.setMargins(0, 0, margin, 0);
        }

        // setTextSize with a plain float uses sp units.
        this.titleText.setTextSize(textSize);
        this.searchTitleText.setTextSize(textSize);
        this.searchEdit.setTextSize(textSize);
        this.poiFilteredText.setTextSize(textSize);
        this.priceCategoryText.setTextSize(textSize);

        priceGrids = new HashMap<String, GridView>();
        priceAdapters = new HashMap<String, FilterItemAdapter>();
    }

    /**
     * Wraps the window to its content and makes it focusable so the search field can receive
     * keyboard input.
     */
    private void configurePopup() {
        this.popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        this.popupWindow.setFocusable(true);
        this.popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);

        if (themeIndex == 0) {
            this.popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_blue_popup_menu_transparent_2));
        } else {
            this.popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_light_gray_3_transparent));
        }
    }

    /**
     * Throws IllegalStateException for a null anchor. Gravity 0 makes x and y plain screen
     * offsets, so the popup's left edge sits at the anchor's horizontal centre.
     */
    public final void showAtAnchor(View anchor, int screenOrientation) {

        if (anchor == null) {
            throw new IllegalStateException("anchor view is null!");
        }

        int[] coords = new int[2];
        anchor.getLocationOnScreen(coords);

        Rect anchorRect = new Rect(coords[0], coords[1], coords[0] + anchor.getWidth(), coords[1] + anchor.getHeight());

        this.popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured before showing so its height can decide whether it goes above or below the
        // anchor.
        this.popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int popupHeight = this.popupView.getMeasuredHeight();
        int centerX = anchorRect.centerX();
        int aboveY = anchorRect.top - popupHeight - 20;
        int belowY = 0;
        int yPos = 0;
        int displayHeight = windowManager.getDefaultDisplay().getHeight();

        // Opens above when the popup would not fit between the anchor's top and the bottom of the
        // display. Example: display 1920 px, popup 600 px, anchor top 1500 px; 1500 > 1320, so y =
        // 1500 - 600 - 20 = 880.
        boolean showOnTop = anchorRect.top > (displayHeight - popupHeight);

        if(showOnTop){
            //Show above the anchor view
            yPos = aboveY;
        } else {
            //Show below the anchor view
            if(anchorRect.bottom > anchorRect.top){
                belowY = anchorRect.bottom;
            } else{
                // A zero-height anchor has equal top and bottom, so this yields y = 70.
                belowY  = anchorRect.top - anchorRect.bottom + 70;
            }

            yPos = belowY;
        }

        // Raises the size used by rows bound from now on; title and search texts keep the size set
        // in the constructor.
        if (screenOrientation > 0) {
            this.textSize = 19.0F;
        }

        this.configurePopup();
        // New adapters on each show, so items and selections added since the last show are picked
        // up.
        this.itemAdapter = new FilterItemAdapter(this.context, this.items);
        this.priceAdapter = new PriceCategoryAdapter();

        priceGrid.setAdapter(priceAdapter);

        itemGrid.setAdapter(itemAdapter);
        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int[] coords = new int[2];
                view.getLocationOnScreen(coords);
                Rect buttonRect = new Rect(coords[0], coords[1], coords[0] + view.getWidth(), coords[1] + view.getHeight());

                if (listener != null) {
                        listener.onItemClicked(items.get(position), buttonRect);
                }
                // The selected-filters heading is shown only while at least one filter is
                // selected; it is rechecked after the listener runs because the listener may add
                // selections.
                if(selectedFilters.size() >0){
                        priceCategoryText.setVisibility(View.VISIBLE);
                } else {
                    priceCategoryText.setVisibility(View.GONE);
                }
            }
        });
        if (selectedFilters.size() >0){
                priceCategoryText.setVisibility(View.VISIBLE);
        } else {
            priceCategoryText.setVisibility(View.GONE);
        }

        // An exception from showAtLocation is caught, leaving the popup hidden.
        try {
            popupWindow.showAtLocation(anchor, 0, centerX, yPos);
        } catch (Exception ex){

        }
    }



    /**
     * One row per selected filter, in selectedIds order, each holding a five-column grid of that
     * filter's children.
     */
    public final class PriceCategoryAdapter extends BaseAdapter {

        public PriceCategoryAdapter() {

        }

        @Override
        public int getCount() {
            return selectedFilters.size();
        }

        @Override
        public Object getItem(int position) {
            return this.itemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private FilterItem itemAt(int position) {
            // Takes the key at this position in selectedIds, then looks the filter up in the map.
            return selectedFilters.get(selectedIds.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FilterItemViewHolder holder;
            FilterItem currentItem = this.itemAt(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.map_hotels_filters_popup_menu_item_for_price, null);
                holder = new FilterItemViewHolder();
                holder.root = (RelativeLayout) convertView.findViewById(R.id.item);
                holder.titleText = (TextView) convertView.findViewById(R.id.itemTitle);
                convertView.setTag(holder);

            } else {

                holder = (FilterItemViewHolder) convertView.getTag();

            }
            // The grid and adapter for this key are replaced on every bind, so the maps hold the
            // row bound last.
            priceGrids.put(currentItem.key, (GridView) convertView.findViewById(R.id.priceItems));
            priceAdapters.put(currentItem.key, new FilterItemAdapter(context, currentItem.children));
            priceGrids.get(currentItem.key).setNumColumns(5);
            priceGrids.get(currentItem.key).setAdapter(priceAdapters.get(currentItem.key));
            priceGrids.get(currentItem.key).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    FilterItemViewHolder tag = (FilterItemViewHolder) view.getTag();

                    int[] coords = new int[2];
                    view.getLocationOnScreen(coords);

                    // Flips the checked flag of the clicked child, found through the key stored in
                    // the clicked view's holder.
                    if (selectedFilters.get(tag.itemId).children.get(position).checked == true) {
                        selectedFilters.get(tag.itemId).children.get(position).checked = false;
                    } else {
                        selectedFilters.get(tag.itemId).children.get(position).checked = true;
                    }
                    new Rect(coords[0], coords[1], coords[0] + view.getWidth(), coords[1] + view.getHeight());

                    // Setting the adapter again rebuilds every row and therefore every child grid,
                    // refreshing their check marks.
                    priceAdapter.notifyDataSetChanged();
                    priceGrid.setAdapter(priceAdapter);

                    if (listener != null) {
                        listener.onFilterChanged();
                    }
                }
            });

            holder.titleText.setText(currentItem.label);
            holder.titleText.setTextSize(textSize);

            // highlightColor is used as a resource id; 0, as set by addItem, falls back to the
            // default blue.
            if (currentItem.highlightColor > 0) {
                holder.root.setBackgroundResource(currentItem.highlightColor);
            } else {
                holder.root.setBackgroundResource(R.color.color_blue_popup_menu_transparent_2);
            }

            return convertView;
        }
    }


    /**
     * Binds FilterItems to icon cells, or to rows with a title in list mode; drawableCache is
     * shared by all rows of one adapter and passed to loadImage.
     */
    public final class FilterItemAdapter extends ArrayAdapter<FilterItem> {

        Map<String, Drawable> drawableCache;


        public FilterItemAdapter(Context context, List<FilterItem> objects) {
            super(context, 0, objects);
            this.drawableCache = new HashMap<String, Drawable>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FilterItemViewHolder holder;
            final FilterItem currentItem = getItem(position);

            // The layout is chosen at inflation only; viewMode is not changed in this class, so
            // reused views match the mode.
            if (convertView == null) {
                if (viewMode.equals("list")) {
                    convertView = inflater.inflate(R.layout.map_hotels_filters_popup_menu_item_for_list, null);
                } else {
                    convertView = inflater.inflate(R.layout.map_hotels_filters_popup_menu_item, null);
                }
                holder = new FilterItemViewHolder();
                holder.root = (RelativeLayout) convertView.findViewById(R.id.item);
                holder.auxiliaryLayout = (RelativeLayout) convertView.findViewById(R.id.auxillRL);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.filter_check);
                holder.subListMarker = (ImageView) convertView.findViewById(R.id.filter_sub_list_marker);
                holder.titleText = (TextView) convertView.findViewById(R.id.itemTitle);
                holder.itemId = currentItem.key;
                convertView.setTag(holder);

            } else {

                holder = (FilterItemViewHolder) convertView.getTag();

            }
            if (viewMode.equals("list")) {
                holder.titleText.setText(currentItem.label);
                holder.titleText.setTextSize(textSize);
            }

            if (currentItem.highlightColor > 0) {
                holder.root.setBackgroundResource(currentItem.highlightColor);
            } else {
                holder.root.setBackgroundResource(R.color.color_blue_popup_menu_transparent_2);
            }

            List<FilterItem> childs = currentItem.getChildren();
            // The sub-list marker appears only when the item has children; in the compact layout
            // it is shrunk to 20 dp.
            if (childs != null && !currentItem.getChildren().isEmpty()) {
                holder.subListMarker.setVisibility(View.VISIBLE);
                if (layoutMode == 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.subListMarker.getLayoutParams();
                    params.width = (int) (20 * density);
                    params.height = (int) (20 * density);
                    holder.subListMarker.setLayoutParams(params);
                }
            } else {
                holder.subListMarker.setVisibility(View.GONE);
            }

            boolean checkFilter = false;

            holder.checkIcon.setVisibility(View.GONE);
            boolean checked = currentItem.checked;
            // Check mark: green when the item is checked; otherwise green when all children are
            // checked, yellow when only some are, hidden when none. With three children and two
            // checked, count is 2, not 3, so yellow.
            if (checked == false) {
                int count = 0;
                for (FilterItem item: currentItem.getChildren()) {
                    if (item.checked == true) {
                        count++;
                    }
                }
                if (count > 0) {
                    // yellow when only some children are checked, green when all are
                    if (currentItem.getChildren().size() != count) {
                        holder.checkIcon.setBackground(AGApplication.getInstance().getResources().getDrawable(R.drawable.ic_background_yellow));
                    } else {
                        holder.checkIcon.setBackground(AGApplication.getInstance().getResources().getDrawable(R.drawable.ic_background_green));
                    }
                    checkFilter = true;
                    holder.checkIcon.setVisibility(View.VISIBLE);
                }
            } else {
                holder.checkIcon.setBackground(AGApplication.getInstance().getResources().getDrawable(R.drawable.ic_background_green));
                checkFilter = true;
                holder.checkIcon.setVisibility(View.VISIBLE);
            }
            // The compact layout draws the check mark at 20 dp.
            if (layoutMode == 0 && checkFilter) {
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) holder.checkIcon.getLayoutParams();
                param.width = (int) (20 * density);
                param.height = (int) (20 * density);
                holder.checkIcon.setLayoutParams(param);
            }

            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
            // Icon size comes from the pixel values addItem stored in size and depth.
            param.width = currentItem.size;
            param.height = currentItem.depth;

            holder.icon.setLayoutParams(param);
            Drawable drawable = currentItem.loadImage(holder.icon, this.drawableCache);

            // Without a loaded image, the item keyed userThisDayComments gets the walking-man icon
            // and every other item the info icon.
            if (drawable == null) {
                if(currentItem.key.equals("userThisDayComments")) {
                    holder.icon.setImageResource(R.drawable.walking_man_128_orange);
                }  else {
                    holder.icon.setImageResource(R.drawable.info_512_orange);
                }
            } else {
                holder.icon.setImageDrawable(drawable);
            }
            // Only layouts that contain the auxillRL view have this layout; it is sized to match
            // the icon.
            if (holder.auxiliaryLayout != null) {
                RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(currentItem.size, currentItem.depth);
                holder.auxiliaryLayout.setLayoutParams(parames);
            }
            return convertView;
        }

    }

    /**
     * Caches a row's child views in its tag so they are looked up once; fields the price row
     * layout lacks stay null there.
     */
    static final class FilterItemViewHolder {
        RelativeLayout root;
        RelativeLayout auxiliaryLayout;

        ImageView icon;
        ImageView checkIcon;
        ImageView subListMarker;

        TextView titleText;
        String itemId;
    }


}
