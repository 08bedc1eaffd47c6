/*
 * Dialog click listener that keeps a reference to the partner-loading activity; its onClick
 * ignores the click, so the button triggers no action of its own.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final HotelInfoParentForLoadPartnerActivity activity;

    DismissClickListener(final HotelInfoParentForLoadPartnerActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // do nothing
    }
}
