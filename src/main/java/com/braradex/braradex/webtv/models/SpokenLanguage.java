package com.braradex.braradex.webtv.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One language spoken in a VOD item; an element of a list. Gson fills it from Card's
 * "spoken_languages" JSON and it travels inside the Card's parcel. No code reads any of its values,
 * so it models none and its parcel is empty.
 */
public class SpokenLanguage implements Parcelable {
    public static final Parcelable.Creator<SpokenLanguage> CREATOR = new Parcelable.Creator<SpokenLanguage>() {
        @Override
        public SpokenLanguage createFromParcel(Parcel source) {
            return new SpokenLanguage(source);
        }

        @Override
        public SpokenLanguage[] newArray(int size) {
            return new SpokenLanguage[size];
        }
    };

    public SpokenLanguage() {
    }

    protected SpokenLanguage(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
