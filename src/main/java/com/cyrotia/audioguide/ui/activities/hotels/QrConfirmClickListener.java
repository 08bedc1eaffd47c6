/*
 * Dialog confirm listener that holds the activity plus the destination id and blob id, passed as
 * first and second. It repeats the decision in resolveQrCode: without a stored token or user id it
 * runs anonymous registration with "first|second" as auxiliary data. Otherwise it calls
 * validateQrCode directly.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.DeviceForm;

final class QrConfirmClickListener implements DialogInterface.OnClickListener {

    final HotelInfoParentForLoadPartnerActivity activity;
    final String first;
    final String second;

    QrConfirmClickListener(final HotelInfoParentForLoadPartnerActivity owner, final String x, final String y) {
        activity = owner;
        first = x;
        second = y;
    }

    @Override
    public final void onClick(final DialogInterface d, final int w) {
        // Token and user id must be non-null, since isEmpty is called on both.
        if (HotelInfoPreferences.getToken().isEmpty() || HotelInfoPreferences.getUserId().isEmpty()) {
            final String deviceId = DeviceUtils.getDeviceId();
            if (deviceId != null) {
                // The ids are joined as in resolveQrCode, e.g. "d1|b9".
                final String auxiliaryData = first + '|' + second;
                final Object[] registerParams = new Object[]{new DeviceForm(deviceId), auxiliaryData};
                activity.executeWithTag(new HotelInfoParentForLoadPartnerActivity.AnonymousRegisterTask(), registerParams, "R_A");
            } else {
                // Only a missing device id leads here; the toast is the sole feedback and no task
                // runs.
                AGActionBarActivity.showToast(activity.getString(R.string.something_went_wrong));
            }
        } else {
            activity.validateQrCode(first, second);
        }
    }
}
