package com.braradex.braradex.webtv.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the viewer last stopped watching a VOD item. Gson fills it from Card's "last_watched" JSON
 * and it travels inside the Card's parcel. No code reads any of its values, so it models none and
 * its parcel is empty.
 */
public class VodLastWatched implements Parcelable {
    public static final Parcelable.Creator<VodLastWatched> CREATOR = new Parcelable.Creator<VodLastWatched>() {
        @Override
        public VodLastWatched createFromParcel(Parcel source) {
            return new VodLastWatched(source);
        }

        @Override
        public VodLastWatched[] newArray(int size) {
            return new VodLastWatched[size];
        }
    };

    public VodLastWatched() {
    }

    protected VodLastWatched(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
