package com.braradex.braradex.webtv.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One genre of a VOD item; an element of a list. Gson fills it from Card's "genres" JSON and it
 * travels inside the Card's parcel. No code reads any of its values, so it models none and its
 * parcel is empty.
 */
public class Genre implements Parcelable {
    public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel source) {
            return new Genre(source);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    public Genre() {
    }

    protected Genre(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
