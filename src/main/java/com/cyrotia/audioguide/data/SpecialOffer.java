package com.cyrotia.audioguide.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop's discount offer, passed between the offer screens as a Parcelable. The coupon's
 * amount, currency and remaining validity are filled in on the way.
 */
public class SpecialOffer implements Parcelable {
    private String title;
    private String image;
    private int discout;
    private float amount;
    private String currrency;
    private long validMilliseconds;
    private String shopId;
    private String address;
    private String category;

    public static final Creator<SpecialOffer> CREATOR = new Creator<SpecialOffer>() {
        @Override
        public SpecialOffer createFromParcel(Parcel in) {
            return new SpecialOffer(in);
        }

        @Override
        public SpecialOffer[] newArray(int size) {
            return new SpecialOffer[size];
        }
    };

    protected SpecialOffer(Parcel in) {
        title = in.readString();
        image = in.readString();
        discout = in.readInt();
        amount = in.readFloat();
        currrency = in.readString();
        validMilliseconds = in.readLong();
        shopId = in.readString();
        address = in.readString();
        category = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeInt(discout);
        dest.writeFloat(amount);
        dest.writeString(currrency);
        dest.writeLong(validMilliseconds);
        dest.writeString(shopId);
        dest.writeString(address);
        dest.writeString(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getDiscout() {
        return discout;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCurrrency() {
        return currrency;
    }

    public void setCurrrency(String currrency) {
        this.currrency = currrency;
    }

    public long getValidMilliseconds() {
        return validMilliseconds;
    }

    public void setValidMillisecond(long validMilliseconds) {
        this.validMilliseconds = validMilliseconds;
    }

    public String getShopId() {
        return shopId;
    }

    public String getAddress() {
        return address;
    }

    public String getCategory() {
        return category;
    }
}
