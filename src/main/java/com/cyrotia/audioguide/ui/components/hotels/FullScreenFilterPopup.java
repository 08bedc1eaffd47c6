/*
 * Builds a full-screen filter popup: the constructor inflates its layout into a PopupWindow, looks
 * up the title, search field, selected-items panel, latch controls and the clear and magnify icons
 * into fields, and records display density and screen width in dp. Sizing, showing and filling the
 * popup are left to callers, which reach the views through the public fields. addFilter and
 * removeFilter only forward a key to filterAdapter, which the constructor leaves null, so it must
 * be assigned before either is called.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelFilterAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FullScreenFilterPopup {

    public Activity activity;
    public Context context;
    private LayoutInflater inflater;

    public  View popupView;

    public PopupWindow popupWindow;
    private WindowManager windowManager;

    public int screenWidthDp;
    public float density;
    public DisplayMetrics metrics;
    public HotelFilterAdapter filterAdapter;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public List<FilterOption> selectedItems;
    private HashMap<String, FilterItem> filterItemsById;
    private List<String> selectedIds;
    private boolean isOpen = false;

    public TextView titleText;
    public EditText searchEdit;
    public TextView poiFilteredText;
    public ImageView clearWordIcon;

    public LinearLayout selectedItemsPanel;

    public RelativeLayout latchLayout;//latchRL
    public LinearLayout shade; //shade
    public HorizontalScrollView horizontalScroll;
    public TextView latchIntersectText;//latchIntersectTV
    public TextView latchUnionText;//latchUnionTV
    public ImageView intersectOrUnionIcon;//intersectOrUnionLatchIV

    public LinearLayout clearIcon;

    public void addFilter(String key) {
        this.filterAdapter.deselectFilter(key);
    }

    public void removeFilter(String key) {

        this.filterAdapter.selectFilter(key);
    }



    public FullScreenFilterPopup(Activity activity, Context context) {

        this.activity = activity;

        this.context = context;
        // Both system services come from the passed context; the activity is only stored.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        this.metrics = new DisplayMetrics();
        // Fills metrics in place; density is the factor from dp to pixels.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;

        // Pixel width divided by density gives dp, truncated: 1080 px at density 2.625 gives
        // 411.43, stored as 411.
        this.screenWidthDp = (int)(metrics.widthPixels / density);

        // These collections start empty; nothing in this constructor fills them.
        this.selectedItems = new ArrayList<FilterOption>();
        this.filterItemsById = new HashMap<String, FilterItem>();
        this.selectedIds = new ArrayList<String>();

        // The window gets content here but no width, height, focus or background, so those must be
        // set before it is shown.
        this.popupWindow = new PopupWindow(this.context);

        // Inflated with no parent, so the layout_ attributes on the layout's root are not applied.
        this.popupView = this.inflater.inflate(R.layout.map_hotels_filters_full_screen, null);
        this.popupWindow.setContentView(this.popupView);

        //set title
        this.titleText = (TextView) this.popupView.findViewById(R.id.filterTitle);
        this.searchEdit = (EditText) this.popupView.findViewById(R.id.searchWordText);
        //poi filtered
        this.poiFilteredText = (TextView) this.popupView.findViewById(R.id.poiFiltered);


        //clear word icon
        this.clearWordIcon = (ImageView) this.popupView.findViewById(R.id.clear_word_icon_img);

        this.selectedItemsPanel = (LinearLayout) this.popupView.findViewById(R.id.selectedItemsLLPanel);

        this.latchLayout = (RelativeLayout)this.popupView.findViewById(R.id.latchRL);

        this.shade = (LinearLayout) this.popupView.findViewById(R.id.shade);

        this.horizontalScroll = (HorizontalScrollView)this.popupView.findViewById(R.id.horScrollView);
        this.latchIntersectText = (TextView)this.popupView.findViewById(R.id.latchIntersectTV);
        this.latchUnionText = (TextView)this.popupView.findViewById(R.id.latchUnionTV);
        this.intersectOrUnionIcon = (ImageView)this.popupView.findViewById(R.id.intersectOrUnionLatchIV);

        this.clearIcon = (LinearLayout)this.popupView.findViewById(R.id.clear_icon);
        //ripple effect if sdk>=21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.clearIcon.setBackgroundResource(R.drawable.ripple_effect_6);
        }
        LinearLayout magnifyIcon = (LinearLayout)this.popupView.findViewById(R.id.magnify_icon);
        //ripple effect if sdk>=21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            magnifyIcon.setBackgroundResource(R.drawable.ripple_effect_6);
        }
    }
}
