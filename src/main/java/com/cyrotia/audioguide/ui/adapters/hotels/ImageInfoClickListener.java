/*
 * Handles a click on a card's image info view by passing the image info text and the current text
 * size mode to ComponentUtils.applyTextSize.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.ComponentUtils;

/**
 * Click listener for the image info view of a card.
 */
final class ImageInfoClickListener implements View.OnClickListener {

    final HotelPoiGridAdapter.PoiViewHolder holder;
    final String imageInfo;

    ImageInfoClickListener(HotelPoiGridAdapter.PoiViewHolder holder, String imageInfo) {
        this.holder = holder;
        this.imageInfo = imageInfo;
    }

    /**
     * The holder is stored but not used here; only the image info string reaches ComponentUtils.
     */
    @Override
    public void onClick(View v) {
        ComponentUtils.applyTextSize(imageInfo, AGActionBarActivity.textSizeMode);
    }
}
