/*
 * Shows a titled, focusable popup listing FilterItem rows next to an anchor rectangle. addItem
 * fixes each item's icon size from the display density. showAtAnchor then measures the title and
 * labels to choose a width, estimates a height from the item count, moves the popup up so it stays
 * on screen, and binds a fresh MenuAdapter. Row taps go to the listener, while the select-all, OK
 * and clear buttons are public for the caller to wire.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.nidwalden.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FilterPopupMenu {
    private Context context;
    public PopupWindow popup;
    private View contentView;
    private TextView titleView;
    public ListView listView;
    private WindowManager windowManager;
    LayoutInflater inflater;
    private float density;
    private int screenWidth;
    private int screenHeight;
    /**
     * Starts at 300 and is replaced by each showAtAnchor with the measured width.
     */
    private int popupWidth = 300;
    public ImageView selectAllButton;
    public ImageView okButton;
    public ImageView clearButton;
    private int style = 0;
    List<FilterItem> items;
    public MenuAdapter adapter;
    /**
     * Title and row text sizes in sp; the constructor raises both by 2 when type is positive.
     */
    private float textSize = 16f;
    float subTextSize = 15f;
    private String title;
    public FilterListener listener;

    public interface FilterListener {
        boolean onItemSelected(FilterItem item);
    }

    /**
     * Any positive type selects 18/17 sp text instead of 16/15. The title is set here, and it is
     * what showAtAnchor later measures for the width.
     */
    public FilterPopupMenu(Context c, String title, int type) {
        if (type>0) {
            textSize = 18f;
            subTextSize = 17f;
        }
        this.style=0;
        this.title = title;
        context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics( dm );
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        items = new ArrayList<>();
        popup = new PopupWindow(context);
        contentView = inflater.inflate(R.layout.map_hotels_filters_sub_popup_menu,null);
        listView = (ListView) contentView.findViewById(R.id.items);
        titleView = (TextView) contentView.findViewById(R.id.menu_title);
        selectAllButton = (ImageView) contentView.findViewById(R.id.menu_select_all_button);
        okButton = (ImageView) contentView.findViewById(R.id.menu_ok_button);
        clearButton = (ImageView) contentView.findViewById(R.id.clearSubFilterButton);
        titleView.setText(this.title);
        titleView.setTextSize(textSize);
        popup.setContentView(contentView);
    }
    /**
     * Gives every item a 50 dp square icon and no highlight. Because sizes are uniform, the height
     * estimate in showAtAnchor can use the first item's size for all rows.
     */
    public void addItem(final FilterItem item) {
        item.size = (int)(50f*density);
        item.highlightColor = 0;
        items.add(item);
    }

    /**
     * Returns early when no items were added or the anchor is null. Positions come from r in
     * screen pixels. The x position is centred on r using popupWidth as it stood before this call
     * computes the new width, which is 300 on the first call.
     */
    public final void showAtAnchor(View anchor, Rect r) {
        if (items.size() == 0 || anchor == null) return;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int yPos = r.bottom;
        int xCenterPos = (r.right + r.left)/2 - popupWidth/2;
        Paint p = new Paint();
        p.setTextSize(textSize*this.density);
        // Text is measured at the sp size times density, which matches the on-screen size at the
        // default font scale. 160 dp of margins is added around the title.
        float labelWidth = p.measureText(titleView.getText().toString());
        float margins = 40f*density + 50f*density + 50f*density + 20f*density;
        int starterWidth = (int)(labelWidth + margins);
        p = new Paint();
        p.setTextSize(subTextSize*this.density);
        int maxIco = 0;
        int maxLabel = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).size>maxIco)
                maxIco = items.get(i).size;
            int labelSize = (int) p.measureText(items.get(i).label);
            if (labelSize>maxLabel)
                maxLabel = labelSize;
        }
        // Worked example at density 2: a 200 px title gives 520, and 100 px icons with a 300 px
        // longest label give itemWidth 100 + 300 + 120 = 520. The title width is cut to 70% only
        // when it exceeds three item widths. The larger of the two, here 520, is then capped at
        // 85% of the screen width.
        int itemWidth = (int) (maxIco + maxLabel + 60f*density);
        if (starterWidth>3*itemWidth)
            starterWidth = (int) (0.7f*starterWidth);
        float widthLimit = 0.85f*screenWidth;
        int calculatedWidth = Math.max(itemWidth, starterWidth);
        if (calculatedWidth>widthLimit)
            calculatedWidth = (int)widthLimit;
        popupWidth = calculatedWidth;
        popup.setWidth(popupWidth);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup, not the window beneath it, receives key input.
        popup.setFocusable(true);
        popup.setAnimationStyle(android.R.style.Animation_Translucent);
        if (style==0) {
            popup.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_blue_popup_menu_transparent_2));
        } else {
            popup.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_light_gray_3_transparent));
        }
        // A new adapter on every show means the rows reflect the items' current checked flags.
        adapter = new MenuAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (listener != null) {
                    listener.onItemSelected(items.get(position));
                }
            }
        });
        FilterItem first = items.get(0);
        // The estimate is one first-item size per row plus three more. Example: five 100 px items
        // give 800. With r.bottom at 1500 on a 1920 px screen the bottom would reach 2300, so yPos
        // moves up by 380 to 1120. If the estimate reaches the screen height, the popup starts at
        // the top.
        int height = items.size() * first.size + first.size * 3;
        if (height>=screenHeight) {
            yPos = 0;
        } else {
            int finalPos = yPos + height;
            if (finalPos > screenHeight) {
                yPos -= finalPos - screenHeight;
            }
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xCenterPos, yPos);
    }

    /**
     * Binds FilterItems to recycled rows through MenuItemHolder tags and shares one drawable map
     * for icon lookups.
     */
    public final class MenuAdapter extends ArrayAdapter<FilterItem> {
        Map<String,Drawable> drawableCache = new HashMap<String,Drawable>();
        public MenuAdapter(Context context, List<FilterItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MenuItemHolder holder = null;
            FilterItem item = getItem(i);
            if (view==null){
                view = inflater.inflate(R.layout.map_hotels_filters_sub_popup_menu_item, null);
                holder = new MenuItemHolder();
                holder.rowLayout = (RelativeLayout)view.findViewById(R.id.item);
                holder.auxLayout = (RelativeLayout)view.findViewById(R.id.auxillRL);
                holder.iconView = (ImageView)view.findViewById(R.id.icon);
                holder.labelView = (TextView)view.findViewById(R.id.title);
                holder.checkView = (ImageView)view.findViewById(R.id.filter_check);
                view.setTag(holder);
            } else {
                holder = (MenuItemHolder) view.getTag();
            }
            // Every bind sets the background and check visibility explicitly so a recycled row
            // does not keep another item's state.
            if (item.highlightColor>0) {
                holder.rowLayout.setBackgroundResource(item.highlightColor);
            } else {
                holder.rowLayout.setBackgroundResource(R.color.color_blue_popup_menu_transparent_2);
            }
            holder.checkView.setVisibility(View.GONE);
            if (item.checked) {
                holder.checkView.setVisibility(View.VISIBLE);
            }
            holder.labelView.setText(item.label);
            holder.labelView.setTextSize(subTextSize);
            // Rows whose icon cannot be loaded show a fixed fallback image instead.
            Drawable dr = item.loadImage(holder.iconView,drawableCache);
            if (dr!=null) {
                holder.iconView.setImageDrawable(dr);
            } else {
                holder.iconView.setImageResource(R.drawable.info_512_orange);
            }
            // A new RelativeLayout.LayoutParams carries no rules or margins, so the aux layout
            // becomes a plain item.size square. The icon keeps its existing margins and only has
            // its width and height replaced.
            ViewGroup.LayoutParams params =
            new RelativeLayout.LayoutParams(item.size,item.size);
            holder.auxLayout.setLayoutParams(params);
            ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams)holder.iconView.getLayoutParams();
            iconParams.width = item.size;
            iconParams.height = item.size;
            holder.iconView.setLayoutParams(iconParams);
            return view;
        }
    }

    /**
     * Row child views are cached when the row is first inflated.
     */
    static final class MenuItemHolder {
        RelativeLayout rowLayout;
        ImageView iconView;
        RelativeLayout auxLayout;
        TextView labelView;
        ImageView checkView;
    }


}
