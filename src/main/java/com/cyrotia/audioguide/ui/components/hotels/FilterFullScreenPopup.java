/*
 * Shows a list of FilterOption rows in a PopupWindow whose size and position depend on the
 * layoutType given at construction and the location passed to showPopup. The constructor inflates
 * the content once and reads the display size. The caller fills options and sets listener, then
 * calls showPopup, which sizes and places the window and binds a fresh OptionAdapter over that
 * same options list. Row clicks pass the tapped option to the listener, while the select-all row
 * and OK button are public fields for the caller to wire.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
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

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.nidwalden.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FilterFullScreenPopup {
    private Context context;
    public PopupWindow popup;
    private View contentView;
    public ListView listView;
    private WindowManager windowManager;
    LayoutInflater inflater;
    private float density;
    private int screenWidth;
    private int screenHeight;
    public ImageView selectAllButton;
    public RelativeLayout selectAllRow;
    public CardView okButton;
    private int layoutType;
    /**
     * Filled by the caller before showPopup. The adapter and the click handler both index into
     * this same list, so list view positions map directly to entries here.
     */
    public List<FilterOption> options;
    public OptionAdapter adapter;
    /**
     * May stay null, in which case row clicks are ignored.
     */
    public OptionListener listener;
    private int layoutMode = 0;
    /**
     * Top edge in pixels for the branches that place the popup below a fixed band. The location 2
     * branches do not reset it, so it keeps its last value.
     */
    int offsetY = 0;

    public interface OptionListener {
        boolean onOptionSelected(FilterOption option);
    }

    /**
     * Display metrics are read once here, so every pixel size in showPopup follows the screen as
     * it was at construction.
     */
    public FilterFullScreenPopup(Context context, int layoutType) {
        this.layoutType = layoutType;
        this.layoutMode = 0;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics( dm );
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        options = new ArrayList<>();
        popup = new PopupWindow(context);
        // Inflated with no parent because the PopupWindow hosts it. The child views below are
        // looked up once and reused for every show.
        contentView = inflater.inflate(R.layout.map_hotels_filters_full_screen_sub,null);
        listView = (ListView) contentView.findViewById(R.id.items);
        selectAllButton = (ImageView) contentView.findViewById(R.id.menu_select_all_button);
        selectAllRow = (RelativeLayout) contentView.findViewById(R.id.menu_select_all_button_RL);
        okButton = (CardView) contentView.findViewById(R.id.menu_ok_button);
        popup.setContentView(contentView);
    }

    /**
     * Does nothing when options is empty or the anchor is null. Each height is a fixed header plus
     * a per-row amount, each converted from dp with its own int cast, then capped to the room
     * available.
     */
    public final void showPopup(View anchor, int location) {
        if (options.size() == 0 || anchor == null) return;
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        popup.setOutsideTouchable(false);
        popup.setFocusable(false);
        popup.setAnimationStyle(android.R.style.Animation_Translucent);
        // Example at density 2 with three options: contentHeight is 284 + 3 × 124 = 656. With
        // location 1, offsetY is 496 and the cap is 1800 − 496 = 1304, so the height stays 656. On
        // a 2560 px wide screen, the 1080 px panel starts at x = 1480, flush with the right edge.
        if (this.layoutType==2) {
            offsetY = (int) (248f * density);
            int width = (int) (540f * density);
            int contentHeight = (int) (142f * density);
            for (int i = 0; i < options.size(); i++) {
                contentHeight += (int) (62f * density);
            }
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            if (location == 1) {
                height = (int) (900f * density) - offsetY;
                if (height>=contentHeight) height = contentHeight;
            } else {
                if (this.screenHeight >= contentHeight) height = contentHeight;
            }
            int xPos = screenWidth - width;
            popup.setHeight(height);
            popup.setWidth(width);
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, offsetY);
        } else if (this.layoutType==1) {
            int height = (int) (142f * density);
            for (int i = 0; i < options.size(); i++) {
                height += (int) (62f * density);
            }
            // Here the width is taken from screenHeight and the panel is right-aligned at the top.
            // If the rows do not fit within the screen height, the popup becomes MATCH_PARENT.
            if (location == 2) {
                int width = screenHeight;
                popup.setWidth(width);
                if (this.screenHeight >= height) height = height;
                else height = WindowManager.LayoutParams.MATCH_PARENT;
                popup.setHeight(height);
                int xPos = screenWidth - width;
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, 0);
            } else {
                offsetY = (int) (248f * density);
                popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                int maxHeight = screenHeight - offsetY;
                if (height>=maxHeight) popup.setHeight(maxHeight);
                else popup.setHeight(height);
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, offsetY);
            }
        } else {
            // This layout uses a smaller header and row height, 118 and 52 dp, than the other two.
            int height = (int) (118f * density);
            for (int i = 0; i < options.size(); i++) {
                height += (int) (52f * density);
            }
            // Occupies the right half of the screen, starting from the top.
            if (location == 2) {
                popup.setWidth(screenWidth/2);
                if (height<screenHeight) popup.setHeight(height);
                else popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, screenWidth/2, 0);
            } else {
                offsetY = (int) (186f * density);
                popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                int maxHeight = screenHeight - offsetY;
                if (height>=maxHeight) popup.setHeight(maxHeight);
                else popup.setHeight(height);
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, offsetY);
            }
        }
        // A new adapter is built on every show, so rows reflect the current contents and selected
        // flags of options, and its drawable map starts empty each time.
        adapter = new OptionAdapter(context, options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                if (listener != null) {
                    listener.onOptionSelected(options.get(position));
                }
            }
        });
    }

    /**
     * Binds each FilterOption to a recycled row view, keeping the row's child views in an
     * OptionHolder stored as the view tag.
     */
    public final class OptionAdapter extends ArrayAdapter<FilterOption> {
        Map<String,Drawable> drawableCache = new HashMap<String,Drawable>();
        public OptionAdapter(Context context, List<FilterOption> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OptionHolder holder = null;
            FilterOption item = getItem(i);
            if (view==null){
                view = inflater.inflate(R.layout.map_hotels_filters_full_screen_sub_item, null);
                holder = new OptionHolder();
                holder.rowLayout = (RelativeLayout)view.findViewById(R.id.item);
                holder.iconView = (ImageView)view.findViewById(R.id.icon);
                holder.titleView = (TextView)view.findViewById(R.id.title);
                holder.checkView = (ImageView)view.findViewById(R.id.checkbox);
                view.setTag(holder);
            } else {
                holder = (OptionHolder) view.getTag();
            }
            // The unselected background is set first so a recycled row that showed a selected
            // option does not keep that look.
            holder.checkView.setBackgroundResource(R.drawable.ic_background_square);
            if (item.selected) {
                holder.checkView.setBackgroundResource(R.drawable.ic_background_square_2);
            }
            holder.titleView.setText(item.label);
            // Passing the adapter's map lets loadImage return a drawable stored under the icon
            // name before fetching one.
            Drawable dr = item.loadImage(holder.iconView,drawableCache);
            if (dr!=null) {
                holder.iconView.setImageDrawable(dr);
            }
            return view;
        }
    }

    /**
     * Row child views are looked up once when the row is inflated, so rebinding skips
     * findViewById.
     */
    static final class OptionHolder {
        RelativeLayout rowLayout;
        ImageView iconView;
        TextView titleView;
        ImageView checkView;
    }


}
