package com.braradex.braradex.webtv.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Where the viewer last stopped watching a VOD item (resume_position in ms). Gson fills it from
 * Card's "last_watched" JSON and it travels inside the Card's parcel.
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

    @SerializedName("vod_id")
    private int vodId;
    @SerializedName("resume_position")
    private int resumePosition;

    public VodLastWatched() {
    }

    protected VodLastWatched(Parcel in) {
        vodId = in.readInt();
        resumePosition = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vodId);
        dest.writeInt(resumePosition);
    }
}
