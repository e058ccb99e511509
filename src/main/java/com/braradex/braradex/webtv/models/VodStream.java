/*
 * Holds the settings for one video stream, namely its URL, format, type and the token and
 * encryption flags with their URLs. Gson reads it from JSON and it moves between components as a
 * Parcelable. writeToParcel and the protected constructor must keep the same field order, and
 * getStreamTypeEnum turns the raw stream_type string into a StreamType.
 */
package com.braradex.braradex.webtv.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VodStream implements Parcelable {



    public static final Parcelable.Creator<VodStream> CREATOR = new Parcelable.Creator<VodStream>() {
        @Override
        public VodStream createFromParcel(Parcel source) {
            return new VodStream(source);
        }

        @Override
        public VodStream[] newArray(int size) {
            return new VodStream[size];
        }
    };
    @SerializedName("stream_format")
    private String streamFormat;

    @SerializedName("url")
    private String url;

    /**
     * The token and encryption flags travel through the Parcel as one byte each, 1 for true, and
     * any non-zero byte reads back as true.
     */
    @SerializedName("token")
    private boolean token;

    @SerializedName("token_url")
    private String tokenUrl;

    @SerializedName("encryption")
    private boolean encrytion;

    @SerializedName("encryption_url")
    private String encryptionUrl;

    /**
     * Kept as the raw JSON string; getStreamTypeEnum interprets it on every call instead of
     * storing an enum.
     */
    @SerializedName("stream_type")
    private String stream_type;

    public String getStreamFormat() {
        return streamFormat;
    }

    public void setStreamFormat(String streamFormat) {
        this.streamFormat = streamFormat;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isToken() {
        return token;
    }

    public void setToken(boolean token) {
        this.token = token;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public boolean isEncrytion() {
        return encrytion;
    }

    public void setEncrytion(boolean encrytion) {
        this.encrytion = encrytion;
    }

    public String getEncryptionUrl() {
        return encryptionUrl;
    }

    public void setEncryptionUrl(String encryptionUrl) {
        this.encryptionUrl = encryptionUrl;
    }

    public static Parcelable.Creator<VodStream> getCREATOR() {
        return CREATOR;
    }

    public VodStream() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the layout the Parcel constructor reads. Swapping two
        // string writes would silently swap their values on the receiving side, because a Parcel
        // carries no field names.
        dest.writeString(this.streamFormat);
        dest.writeString(this.url);
        dest.writeByte(this.token ? (byte) 1 : (byte) 0);
        dest.writeString(this.tokenUrl);
        dest.writeByte(this.encrytion ? (byte) 1 : (byte) 0);
        dest.writeString(this.encryptionUrl);
        dest.writeString(this.stream_type);
    }

    /**
     * Mirrors writeToParcel field by field, reading the two boolean flags as bytes at the same
     * positions where they were written.
     */
    protected VodStream(Parcel in) {
        this.streamFormat = in.readString();
        this.url = in.readString();
        this.token = in.readByte() != 0;
        this.tokenUrl = in.readString();
        this.encrytion = in.readByte() != 0;
        this.encryptionUrl = in.readString();
        this.stream_type = in.readString();
    }

    public String getStreamType() {
        return stream_type;
    }

    public StreamType getStreamTypeEnum() {
        // Matching is exact and case-sensitive. "360" gives VIDEO360 and "vr" gives VR, while
        // null, "VR" or any other value gives NORMAL.
        switch (getStreamType() != null ? getStreamType() : "") {
            case "360":
                return StreamType.VIDEO360;
            case "vr":
                return StreamType.VR;
            default:
                return StreamType.NORMAL;
        }
    }

    /**
     * NORMAL is the fallback for unknown or missing stream types.
     */
    public enum StreamType {
        NORMAL, VIDEO360, VR
    }
}
