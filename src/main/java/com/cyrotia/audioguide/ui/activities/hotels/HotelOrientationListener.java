/*
 * Forwards each sensor orientation reading, in degrees, to the photo activity's
 * updateExifOrientation at the normal sensor delay, keeping the value it later writes as the EXIF
 * orientation tag.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class HotelOrientationListener extends OrientationEventListener {
    final HotelInfoTakePhotoActivity activity;

    HotelOrientationListener(HotelInfoTakePhotoActivity activity, Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int to) {
        activity.updateExifOrientation(to);
    }
}
