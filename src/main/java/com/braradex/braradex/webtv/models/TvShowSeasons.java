/*
 * One season of a TV show, deserialized by Gson from a Card's "tv_seasons" list and carried
 * through Android parcels inside that Card.
 */
package com.braradex.braradex.webtv.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One season of a TV show; an element of a list. Gson fills it from Card's "tv_seasons" JSON and it
 * travels inside the Card's parcel.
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

    /**
     * When Gson finds no value for a key, the field keeps its Java default: 0 for the two ints,
     * null for name.
     */
    @SerializedName("season_number")
    private int seasonNumber;
    @SerializedName("name")
    private String name;
    /**
     * No getter exposes this value; it only travels through the parcel.
     */
    @SerializedName("episode_count")
    private int episodeCount;

    public TvShowSeasons() {
    }

    /**
     * Reads int, string, int in the same order that writeToParcel writes them, so a change to one
     * method needs the same change in the other.
     */
    protected TvShowSeasons(Parcel in) {
        seasonNumber = in.readInt();
        name = in.readString();
        episodeCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seasonNumber);
        dest.writeString(name);
        dest.writeInt(episodeCount);
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public String getName() {
        return name;
    }
}
