/*
 * Builds and shows a popup menu whose items sit in a GridView inside a PopupWindow, optionally
 * with a title bar and hide button from the inflated layout. The constructor fixes text size,
 * hide-button size and margins from a size mode of 0, 1 or 2. Callers then add items with addItem,
 * which converts dp sizes to pixels, and call showAtCenter or showBelow. Each show measures the
 * labels to size the window, builds a fresh MenuItemAdapter over the shared items list and routes
 * grid taps to itemClickListener. Dismissing the window restores the menu icon image while
 * menuShown is true.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyrotia.audioguide.nidwalden.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemPopupMenu
{
    /**
     * Binds each FilterIconSpec to a grid row, reading the outer menu's textSize, maxLines and
     * textColor at bind time, so values changed by a show call apply to rows bound after it.
     */
    public final class MenuItemAdapter extends ArrayAdapter<FilterIconSpec>
    {

        @Override
        public final View getView(int i, View view, ViewGroup viewgroup)
        {
            ItemViewHolder holder;
            FilterIconSpec itemfiltericonspec;
            // A row is inflated only when no recycled view is passed; its child views are cached
            // in an ItemViewHolder tag so recycled rows skip findViewById.
            if (view == null)
            {
                if (!$assertionsDisabled && inflater == null)
                    throw new AssertionError();
                view = inflater.inflate(R.layout.map_hotels_popup_menu_item, null);
                holder = new ItemViewHolder();
                holder.itemLayout = (LinearLayout)view.findViewById(R.id.item);
                holder.icon = (ImageView)view.findViewById(R.id.icon);
                holder.title = (TextView)view.findViewById(R.id.title);
                view.setTag(holder);
            } else
            {
                holder = (ItemViewHolder)view.getTag();
            }
            itemfiltericonspec = getItem(i);
            if (!$assertionsDisabled && itemfiltericonspec == null)
                throw new AssertionError();
            // paddingStart carries a background resource id here; zero or below falls back to
            // transparent white, which also replaces a background left on a recycled row.
            if (itemfiltericonspec.paddingStart > 0)
                holder.itemLayout.setBackgroundResource(itemfiltericonspec.paddingStart);
            else
                holder.itemLayout.setBackgroundResource(R.color.color_white_transparent);
            if (itemfiltericonspec.icon != null)
            {
                holder.icon.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams marginlayoutparams = (ViewGroup.MarginLayoutParams)holder.icon.getLayoutParams();
                // Width and height replace the layout's values only when positive; addItem stores
                // dp times density, so an item added with 0 keeps the size from the row layout.
                if (itemfiltericonspec.width > 0)
                    marginlayoutparams.width = itemfiltericonspec.width;
                if (itemfiltericonspec.height > 0)
                    marginlayoutparams.height = itemfiltericonspec.height;
                holder.icon.setImageDrawable(itemfiltericonspec.icon);
                // paddingTop is the uniform icon padding in pixels that addItem derived from
                // sizeMode.
                i = itemfiltericonspec.paddingTop;
                holder.icon.setPadding(i, i, i, i);
                // paddingEnd (the tint) 0 gives a light gray SRC_IN tint. A positive value is a colour
                // resource applied with MULTIPLY. A negative value leaves the icon untinted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    if (itemfiltericonspec.paddingEnd == 0)
                        holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.color_light_gray), PorterDuff.Mode.SRC_IN);
                    else
                    if (itemfiltericonspec.paddingEnd > 0)
                        holder.icon.setColorFilter(ContextCompat.getColor(context, itemfiltericonspec.paddingEnd), PorterDuff.Mode.MULTIPLY);
            } else
            {
                holder.icon.setVisibility(View.GONE);
            }
            holder.title.setTextSize(textSize);
            holder.title.setMaxLines(maxLines);
            holder.title.setText(itemfiltericonspec.label);
            holder.title.setTextColor(textColor);
            return view;
        }

        private static final boolean $assertionsDisabled = true;

        /**
         * Resource 0 goes to ArrayAdapter because getView inflates its own row layout.
         */
        public MenuItemAdapter(Context context, List<FilterIconSpec> list)
        {
            super(context, 0, list);
        }
    }

    static final class ItemViewHolder
    {

        LinearLayout itemLayout;
        ImageView icon;
        TextView title;

        ItemViewHolder()
        {
        }
    }

    /**
     * Called by the grid's click handler with the tapped spec and its row view; this class never
     * reads the boolean result.
     */
    public static interface ItemClickListener
    {

        public abstract boolean onMenuItemClick(FilterIconSpec item, View view);
    }


    /**
     * i is the size mode, flag hides the title bar, j is the layout resource and imageview is the
     * menu icon restored on dismiss, which may be null. The layout must contain the title and
     * hide-button views, since both are used unconditionally below.
     */
    public ItemPopupMenu(Context ctx, int i, boolean flag, int j, ImageView imageview)
    {
        popupWidth = 240;
        textSize = 15F;
        maxLines = 1;
        sizeMode = 0;
        textColor = Color.rgb(255, 255, 255);
        sizeMode = i;
        menuIcon = imageview;
        context = ctx;
        inflater = (LayoutInflater)ctx.getSystemService("layout_inflater");
        WindowManager windowmanager = (WindowManager)ctx.getSystemService("window");
        DisplayMetrics displaymetrics = new DisplayMetrics();
        if (!$assertionsDisabled && windowmanager == null)
            throw new AssertionError();
        windowmanager.getDefaultDisplay().getMetrics(displaymetrics);
        // Screen metrics are read once here, so the 70% width clamp in the show methods uses the
        // width measured at construction.
        density = displaymetrics.density;
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        items = new ArrayList<>();
        popupWindow = new PopupWindow(context);
        // menuShown is public; setting it to false stops the dismiss listener from resetting the
        // menu icon.
        menuShown = true;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public final void onDismiss()
            {
                if (menuIcon != null && menuShown)
                {
                    menuIcon.setTag("menu_icon");
                    menuIcon.setImageResource(R.drawable.menu_icon);
                }
            }

        });
        if (!$assertionsDisabled && inflater == null)
        {
            throw new AssertionError();
        } else
        {
            contentView = inflater.inflate(j, null);
            gridView = (GridView)contentView.findViewById(R.id.items);
            titleView = (TextView)contentView.findViewById(R.id.settingsTitle);
            hideButton = (ImageView)contentView.findViewById(R.id.hideSettingsButton);
            titleLayout = (RelativeLayout)contentView.findViewById(R.id.settingsTitleLayout);
            popupWindow.setContentView(contentView);
            // k is the hide button's side in dp: 30 for mode 0 or any other value, 40 for mode 1
            // and 50 for mode 2, so mode 1 at density 2.0 gives an 80px button.
            int k = 30;
            if (j == R.layout.layout_toolbar_grey_popup_menu)
                textColor = Color.rgb(9, 18, 58);
            if (i == 1)
            {
                textSize = 19F;
                k = 40;
            } else
            if (i == 2)
            {
                textSize = 21F;
                k = 50;
            }
            titleView.setTextSize(textSize);
            ViewGroup.MarginLayoutParams marginlayoutparams = (ViewGroup.MarginLayoutParams)hideButton.getLayoutParams();
            marginlayoutparams.width = (int)(density * (float)k);
            marginlayoutparams.height = (int)(density * (float)k);
            // Only mode 0 adds the 5dp right margin on the hide button and the 10dp gap under the
            // title layout.
            if (i == 0)
            {
                marginlayoutparams.rightMargin = (int)(density * 5F);
                ((ViewGroup.MarginLayoutParams)titleLayout.getLayoutParams()).bottomMargin = (int)(density * 10F);
            }
            if (flag)
                titleLayout.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Must run after the current show has computed popupWidth, because it copies that width into
     * the window; i is the drawable or colour resource used as the background.
     */
    private void configureWindow(int i)
    {
        popupWindow.setWidth(popupWidth);
        // The height follows the grid.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Focusable together with outside-touchable lets a tap outside close the window, which
        // fires the dismiss listener set in the constructor.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(i));
    }

    /**
     * Takes the label as a string resource; k is the icon drawable resource, l and i1 the icon
     * width and height in dp, and j1 the background resource.
     */
    public final FilterIconSpec addItem(int i, int j, int k, int l, int i1, int j1)
    {
        return addItem(i, context.getString(j), k, l, i1, j1);
    }

    public final FilterIconSpec addItem(int i, String s, int j, int k, int l, int i1)
    {
        return addItem(i, s, context.getResources().getDrawable(j), k, l, i1);
    }

    /**
     * Core overload: j and k are icon width and height in dp, and l is stored as the row
     * background resource.
     */
    public final FilterIconSpec addItem(int i, String s, Drawable drawable, int j, int k, int l)
    {
        FilterIconSpec itemfiltericonspec = new FilterIconSpec();
        itemfiltericonspec.index = i;
        itemfiltericonspec.label = s;
        itemfiltericonspec.icon = drawable;
        itemfiltericonspec.width = (int)((float)j * density);
        itemfiltericonspec.height = (int)((float)k * density);
        itemfiltericonspec.paddingStart = l;
        // Icon padding grows by 4dp per size mode: mode 0 gives 14dp and mode 2 gives 22dp, which
        // is 66px at density 3.0.
        itemfiltericonspec.paddingTop = (int)((float)(sizeMode * 4 + 14) * density);
        items.add(itemfiltericonspec);
        return itemfiltericonspec;
    }

    /**
     * Replaces the icon of the first item whose index equals i; with no match nothing changes. A
     * grid already shown picks up the new drawable only when that row is bound again.
     */
    public final void setItemIcon(int i, int j)
    {
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            FilterIconSpec itemfiltericonspec = (FilterIconSpec)iterator.next();
            if (itemfiltericonspec.index == i)
            {
                itemfiltericonspec.icon = context.getResources().getDrawable(j);
                return;
            }
        }

    }

    /**
     * i selects the width rule, j allows the narrow multi-line fallback and k is the background
     * resource; an empty item list or a null anchor throws before anything is shown.
     */
    public final void showAtCenter(View view, int i, int j, int k)
    {
        if (items.size() == 0 || view == null)
            throw new IllegalStateException("No items to display");
        int array[] = new int[2];
        view.getLocationOnScreen(array);
        Rect rect = new Rect(array[0], array[1], array[0] + view.getWidth(), array[1] + view.getHeight());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(-2, -2);
        int i1 = rect.bottom;
        Paint paint = new Paint();
        // Labels are measured at textSize times density in pixels; the 13sp fallback below is set
        // only after measuring, so the width comes from the larger size.
        paint.setTextSize(textSize * density);
        int maxIconWidth = 0;
        int maxTextWidth = 0;
        for (int j1 = 0; j1 < items.size(); j1++)
        {
            if (items.get(j1).width > maxIconWidth)
                maxIconWidth = items.get(j1).width;
            int k1 = (int)paint.measureText(items.get(j1).label);
            if (k1 > maxTextWidth)
                maxTextWidth = k1;
        }

        int contentWidth;
        if (i == 0)
            contentWidth = maxTextWidth + (int)(density * 54F);
        else
            contentWidth = (int)((float)maxTextWidth * 1.5F);
        // Example: a 1080px screen at density 3 measures a 15sp label at 45px; an 800px label plus
        // 162px of spacing is 962px, over 756px, so the content is clamped to 756px and rows wrap
        // to three lines.
        if (i == 0 && j == 1 && (float)screenWidth * 0.7F < (float)contentWidth)
        {
            contentWidth = (int)((float)screenWidth * 0.7F);
            maxLines = 3;
            textSize = 13F;
        }
        // The widest icon is added once to the content width; the result is the window width that
        // configureWindow applies.
        popupWidth = maxIconWidth + (int)(1.0F * (float)contentWidth);
        int l = rect.centerX() - popupWidth / 2;
        configureWindow(k);
        adapter = new MenuItemAdapter(context, items);
        gridView.setAdapter(adapter);
        // The handler reads items and itemClickListener at tap time, so a listener set after the
        // menu is shown still receives taps.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView adapterview, View view1, int j2, long l2)
            {
                if (itemClickListener != null)
                    itemClickListener.onMenuItemClick(items.get(j2), view1);
            }

        });
        // Gravity 0 makes x and y absolute screen coordinates, so the window's top edge sits on
        // the anchor's bottom edge, centred on the anchor horizontally.
        popupWindow.showAtLocation(view, 0, l, i1);
    }

    /**
     * Sizes the window like showAtCenter, but always with a white background and placed at the
     * left screen edge.
     */
    public final void showBelow(View view, int i, int j)
    {
        if (items.size() == 0 || view == null)
            throw new IllegalStateException("No items to display");
        int k;
        int array[] = new int[2];
        view.getLocationOnScreen(array);
        Rect rect = new Rect(array[0], array[1], array[0] + view.getWidth(), array[1] + view.getHeight());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(-2, -2);
        k = rect.bottom;
        Paint paint = new Paint();
        paint.setTextSize(textSize * density);
        int l = 0;
        int i1 = 0;
        for (int k1 = 0; k1 < items.size(); k1++)
        {
            if (items.get(k1).width > l)
                l = items.get(k1).width;
            int j1 = (int)paint.measureText(items.get(k1).label);
            if (j1 > i1)
                i1 = j1;
        }

        int contentWidth;
        if (i == 0)
            contentWidth = i1 + (int)(density * 54F);
        else
            contentWidth = (int)((float)i1 * 1.5F);
        if (i == 0 && j == 1 && (float)screenWidth * 0.7F < (float)contentWidth)
        {
            contentWidth = (int)((float)screenWidth * 0.7F);
            maxLines = 3;
            textSize = 13F;
        }
        popupWidth = l + (int)(1.0F * (float)contentWidth);
        configureWindow(R.color.color_white_true);
        adapter = new MenuItemAdapter(context, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView adapterview, View view1, int k1, long l1)
            {
                if (itemClickListener != null)
                    itemClickListener.onMenuItemClick(items.get(k1), view1);
            }

        });
        // Example: an anchor bottom of 1800px with four items whose first item is 96px tall gives
        // 384px; with i not 2 the offset is 0, and 4px more for four items at density 2, so the
        // top edge is at 1408px.
        j = items.size() * items.get(0).height;
        if (i == 2)
            i = (int)(1.5F * density);
        else
            i = 0;
        popupWindow.showAtLocation(view, 0, 0, k - j - i - (int)(density * (float)items.size()));
    }

    private static final boolean $assertionsDisabled;
    public ItemClickListener itemClickListener;
    public MenuItemAdapter adapter;
    private final ImageView menuIcon;
    public final Context context;
    private View contentView;
    public final float density;
    public GridView gridView;
    private ImageView hideButton;
    private final LayoutInflater inflater;
    private int maxLines;
    public boolean menuShown;
    /**
     * Window width in pixels; it starts at 240 and is recomputed by each show call before
     * configureWindow reads it.
     */
    private int popupWidth;
    public PopupWindow popupWindow;
    private final int screenHeight;
    private final int screenWidth;
    /**
     * Read by addItem for icon padding; changing it after construction does not redo the
     * constructor's text and button sizing.
     */
    public int sizeMode;
    private int textColor;
    public List<FilterIconSpec> items;
    /**
     * Text size in sp for rows and the title. A clamped show lowers it to 13 and maxLines to 3,
     * and neither is reset for later shows.
     */
    private float textSize;
    private RelativeLayout titleLayout;
    private TextView titleView;

    static 
    {
        $assertionsDisabled = true;
    }

}
