package com.braradex.braradex.webtv.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The viewer's reaction to (or resume state of) a VOD item. Gson fills it from Card's "vod_resumes"
 * JSON and it travels inside the Card's parcel. No code reads any of its values, so it models none
 * and its parcel is empty.
 */
public class MovieReaction implements Parcelable {
    public static final Parcelable.Creator<MovieReaction> CREATOR = new Parcelable.Creator<MovieReaction>() {
        @Override
        public MovieReaction createFromParcel(Parcel source) {
            return new MovieReaction(source);
        }

        @Override
        public MovieReaction[] newArray(int size) {
            return new MovieReaction[size];
        }
    };

    public MovieReaction() {
    }

    protected MovieReaction(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
