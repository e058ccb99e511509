package com.braradex.braradex.webtv.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The thumbs-up and thumbs-down counts of a VOD item and the viewer's own reaction ("thumbup",
 * "thumbdown" or ""). Gson fills it from Card's "vod_resumes" JSON and from the reactions call's
 * answer, and it travels inside the Card's parcel.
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

    @SerializedName("vod_id")
    private int vodId;
    @SerializedName("thumbs_up")
    private int thumbsUp;
    @SerializedName("thumbs_down")
    private int thumbsDown;
    @SerializedName("user_reaction")
    private String userReaction;

    public MovieReaction() {
    }

    protected MovieReaction(Parcel in) {
        vodId = in.readInt();
        thumbsUp = in.readInt();
        thumbsDown = in.readInt();
        userReaction = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vodId);
        dest.writeInt(thumbsUp);
        dest.writeInt(thumbsDown);
        dest.writeString(userReaction);
    }

    public int getThumbsUp() {
        return thumbsUp;
    }

    public int getThumbsDown() {
        return thumbsDown;
    }

    public String getUserReaction() {
        return userReaction;
    }
}
