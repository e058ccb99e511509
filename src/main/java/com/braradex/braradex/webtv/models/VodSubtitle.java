package com.braradex.braradex.webtv.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One subtitle track of a VOD item, an element of Card's "vod_subtitles" JSON list. It is filled by
 * Gson, and Card's parcel carries it serialized.
 */
public class VodSubtitle implements Serializable {
    @SerializedName("url")
    private String url;

    @SerializedName("title")
    private String title;

    public VodSubtitle() {
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
