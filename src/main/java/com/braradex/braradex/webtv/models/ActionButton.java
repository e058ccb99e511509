package com.braradex.braradex.webtv.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One detail-screen button (id and name as in Constants.ActionIds / ActionNames: play, trailer,
 * rent, ...); an element of a list. Gson fills it from Card's "actions" JSON and it travels inside
 * the Card's parcel.
 */
public class ActionButton implements Parcelable {
    public static final Parcelable.Creator<ActionButton> CREATOR = new Parcelable.Creator<ActionButton>() {
        @Override
        public ActionButton createFromParcel(Parcel source) {
            return new ActionButton(source);
        }

        @Override
        public ActionButton[] newArray(int size) {
            return new ActionButton[size];
        }
    };

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public ActionButton() {
    }

    protected ActionButton(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
