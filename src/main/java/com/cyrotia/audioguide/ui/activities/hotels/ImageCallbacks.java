/*
 * Callback that reports a selected image by id, URL and labelled-image object.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.mtg.model.mobile.ILabelledImage;

public interface ImageCallbacks {
    void onImageSelected(String imageId, String imageUrl, ILabelledImage image);
}
