/*
 * Picks a marker drawable for a point of interest. A POI with id "hotel_location" is delegated to
 * ResourceProvider with size code 2 for big icons and 0 otherwise. Every other POI gets the
 * attractions icon, selected when big. Custom icons replace it with the eat/drink icon only for
 * non-web POIs tagged under ":s:eat_drink". The helpers detect web POIs, checking for null at each
 * level.
 */
package com.cyrotia.audioguide.ui.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.List;

public final class PoiIcons {

    public static Drawable getPoiIcon(Context context, AGPoi agPoi, boolean bigIcon, boolean customIcon) {

        final Poi poi = agPoi.poi;
        // A null inner poi skips the hotel check, but the customIcon path below still reads it.
        if (poi != null && poi.getId().equals("hotel_location")) {
            return ResourceProvider.getInstance().provideDrawableSignForMarker(agPoi, context, bigIcon ? 2 : 0);
        }

        int id;
        if (bigIcon) {
            id = R.drawable.attractions_48_selected;
        } else {
            id = R.drawable.attractions_48;
        }

        // Without customIcon, and for web POIs with it, the attractions icon is returned
        // unchanged.
        if (customIcon) {
            if (PoiViewType.web.equals(poi.getViewType())) {
                return context.getResources().getDrawable(id);
            }
        } else {
            return context.getResources().getDrawable(id);
        }

        // The first tag key with the eat/drink prefix wins. Without one, the method falls through
        // to the attractions icon.
        for (String key : poi.getTagKeys()) {
            if (key.startsWith(":s:eat_drink")) {
                return context.getResources().getDrawable(R.drawable.eat_drink_48);
            }
        }

        return context.getResources().getDrawable(id);
    }

    public static boolean isWebPoi(AGPoi poi) {
        return poi != null && poi.poi != null && PoiViewType.web.equals(poi.poi.getViewType());
    }

    public static boolean containsWebPoi(List<AGPoi> poiList) {
        // Returns true at the first web POI. An empty list gives false.
        for (AGPoi poi : poiList) {
            if (isWebPoi(poi))
                return true;
        }
        return false;
    }
}
