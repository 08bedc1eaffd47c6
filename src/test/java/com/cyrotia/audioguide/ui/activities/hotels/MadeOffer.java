package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Parcel;

import com.cyrotia.audioguide.data.SpecialOffer;

/** A shop's offer made in the test, read from a parcel as the offer screens pass it on. */
final class MadeOffer {

    static SpecialOffer offer(String title, int discount, float amount, String currency, long validMilliseconds, String shopId) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(title);
        parcel.writeString(null);
        parcel.writeInt(discount);
        parcel.writeFloat(amount);
        parcel.writeString(currency);
        parcel.writeLong(validMilliseconds);
        parcel.writeString(shopId);
        parcel.writeString("Lake street 1");
        parcel.writeString("wellness");
        parcel.setDataPosition(0);
        SpecialOffer offer = SpecialOffer.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return offer;
    }
}
