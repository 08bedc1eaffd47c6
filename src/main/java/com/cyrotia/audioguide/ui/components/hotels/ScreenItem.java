package com.cyrotia.audioguide.ui.components.hotels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One intro page: its number, title, HTML text and image. Type 1 is the leading page that has
 * only a text.
 */
public class ScreenItem implements Parcelable {

    public int id;
    public int type;
    public String title;
    public String text;
    public String image;

    public ScreenItem(int id, String title, String text, String image) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.image = image;
    }

    public ScreenItem(String text) {
        this.type = 1;
        this.text = text;
    }

    protected ScreenItem(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        title = in.readString();
        text = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScreenItem> CREATOR = new Creator<ScreenItem>() {
        @Override
        public ScreenItem createFromParcel(Parcel in) {
            return new ScreenItem(in);
        }

        @Override
        public ScreenItem[] newArray(int size) {
            return new ScreenItem[size];
        }
    };
}
