/*
 * Inflates the map's bottom toolbar and adjusts its five item layouts for the device. The
 * horizontal padding depends on whether the destination has routes. It is then scaled by a factor
 * chosen from AGActionBarActivity.screenSizeClass and the screen orientation. Size class 0 in
 * portrait also shrinks the labels when the current language is "ru".
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public class BottomToolbarForMap extends LinearLayout {

    private static final boolean assertionsOff = true;

    public BottomToolbarForMap(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!assertionsOff && null == inflater) throw new AssertionError();
        inflater.inflate(R.layout.bottom_toolbar_for_map, this);

        float multiplicator;
        int topPadding;
        int leftPadding;
        String string = "ru";
        int textPadding;
        LinearLayout routesLayout = findViewById(R.id.bottom_toolbar_routes_LL);
        LinearLayout calcRouteLayout = findViewById(R.id.bottom_toolbar_calc_route_LL);
        LinearLayout servicesLayout = findViewById(R.id.bottom_toolbar_services_LL);
        LinearLayout favoritesLayout = findViewById(R.id.bottom_toolbar_favorites_LL);
        LinearLayout helpLayout = findViewById(R.id.bottom_toolbar_help_LL);

        // Vertical padding comes from leftPadding, or from textPadding at the top for size class
        // 0. setPadding takes left, top, right, bottom, so topPadding is used for left and right.
        Resources resource = getResources();
        multiplicator = 1.0f;
        topPadding = (int) resource.getDimension(R.dimen.map_btb_left_right_pad);
        leftPadding = (int) resource.getDimension(R.dimen.map_btb_top_bottom_pad);
        // With no routes, the alternative horizontal padding applies and the routes item
        // disappears. The remaining items are still padded below.
        if (AppData.getInstance().getDestination().getRoutes().isEmpty()) {
            topPadding = (int) resource.getDimension(R.dimen.map_btb_left_right_pad_2);
            routesLayout.setVisibility(GONE);
        }
        int orientation = getResources().getConfiguration().orientation;

        // Size class 0 pads in both orientations. Classes 1 and 2 change padding only in
        // landscape, and any other class keeps the layout's own padding.
        if (AGActionBarActivity.screenSizeClass == 0) {
            String currentLanguage = AppPreferences.getInstance().getCurrentLanguage();
            textPadding = (int) resource.getDimension(R.dimen.map_btb_text_left_pad);

            // The factor of 1.0 keeps the base horizontal padding unchanged in portrait.
            if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                multiplicator = 1.0f;
                int rightLeftPadding = (int) (topPadding * multiplicator);
                routesLayout.setPadding(rightLeftPadding, textPadding, rightLeftPadding, leftPadding);
                calcRouteLayout.setPadding(rightLeftPadding, textPadding, rightLeftPadding, leftPadding);
                servicesLayout.setPadding(rightLeftPadding, textPadding, rightLeftPadding, leftPadding);
                favoritesLayout.setPadding(rightLeftPadding, textPadding, rightLeftPadding, leftPadding);
                helpLayout.setPadding(rightLeftPadding, textPadding, rightLeftPadding, leftPadding);

                // The lowercase comparison accepts "RU" as well as "ru". It needs a non-null
                // current language.
                if (currentLanguage.toLowerCase().equals(string)) {
                    TextView routesText = findViewById(R.id.bottom_toolbar_routes_TV);
                    TextView calcRouteText = findViewById(R.id.bottom_toolbar_calc_route_TV);
                    TextView servicesText = findViewById(R.id.bottom_toolbar_services_TV);
                    TextView favoritesText = findViewById(R.id.bottom_toolbar_favorites_TV);
                    TextView helpText = findViewById(R.id.bottom_toolbar_help_TV);

                    routesText.setTextSize(10);
                    calcRouteText.setTextSize(10);
                    servicesText.setTextSize(10);
                    favoritesText.setTextSize(10);
                    helpText.setTextSize(10);
                }
            } else {
                // The cast truncates. For example, a base of 13 px gives 13 × 2.6 = 33.8, which
                // becomes 33 px on each side.
                multiplicator = 2.6f;
                int rightLeftPadding = (int) (topPadding * multiplicator);
                routesLayout.setPadding(rightLeftPadding, textPadding, rightLeftPadding, leftPadding);
                calcRouteLayout.setPadding(rightLeftPadding, textPadding, rightLeftPadding, leftPadding);
                servicesLayout.setPadding(rightLeftPadding, textPadding, rightLeftPadding, leftPadding);
                favoritesLayout.setPadding(rightLeftPadding, textPadding, rightLeftPadding, leftPadding);
                helpLayout.setPadding(rightLeftPadding, textPadding, rightLeftPadding, leftPadding);
            }
        }

        if (AGActionBarActivity.screenSizeClass == 1) {
            if (orientation != android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                multiplicator = 2.6f;
                int rightLeftPadding = (int) (topPadding * multiplicator);
                // Unlike size class 0, the top padding here uses the same value as the bottom.
                routesLayout.setPadding(rightLeftPadding, leftPadding, rightLeftPadding, leftPadding);
                calcRouteLayout.setPadding(rightLeftPadding, leftPadding, rightLeftPadding, leftPadding);
                servicesLayout.setPadding(rightLeftPadding, leftPadding, rightLeftPadding, leftPadding);
                favoritesLayout.setPadding(rightLeftPadding, leftPadding, rightLeftPadding, leftPadding);
                helpLayout.setPadding(rightLeftPadding, leftPadding, rightLeftPadding, leftPadding);
            }
        }

        if (AGActionBarActivity.screenSizeClass == 2) {
            if (orientation != android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                // Size class 2 scales less in landscape. For example, 13 px × 2.0 gives 26 px on
                // each side.
                multiplicator = 2.0f;
                int rightLeftPadding = (int) (topPadding * multiplicator);
                routesLayout.setPadding(rightLeftPadding, leftPadding, rightLeftPadding, leftPadding);
                calcRouteLayout.setPadding(rightLeftPadding, leftPadding, rightLeftPadding, leftPadding);
                servicesLayout.setPadding(rightLeftPadding, leftPadding, rightLeftPadding, leftPadding);
                favoritesLayout.setPadding(rightLeftPadding, leftPadding, rightLeftPadding, leftPadding);
                helpLayout.setPadding(rightLeftPadding, leftPadding, rightLeftPadding, leftPadding);
            }
        }
    }
}
