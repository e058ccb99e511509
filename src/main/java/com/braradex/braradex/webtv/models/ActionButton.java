package com.braradex.braradex.webtv.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One detail-screen button (play, trailer, rent, ...); an element of a list. Gson fills it from
 * Card's "actions" JSON and it travels inside the Card's parcel. No code reads any of its values,
 * so it models none and its parcel is empty.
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

    public ActionButton() {
    }

    protected ActionButton(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
