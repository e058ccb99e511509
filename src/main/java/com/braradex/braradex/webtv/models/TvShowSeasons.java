package com.braradex.braradex.webtv.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One season of a TV show; an element of a list. Gson fills it from Card's "tv_seasons" JSON and it
 * travels inside the Card's parcel. No code reads any of its values, so it models none and its
 * parcel is empty.
 */
public class TvShowSeasons implements Parcelable {
    public static final Parcelable.Creator<TvShowSeasons> CREATOR = new Parcelable.Creator<TvShowSeasons>() {
        @Override
        public TvShowSeasons createFromParcel(Parcel source) {
            return new TvShowSeasons(source);
        }

        @Override
        public TvShowSeasons[] newArray(int size) {
            return new TvShowSeasons[size];
        }
    };

    public TvShowSeasons() {
    }

    protected TvShowSeasons(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
