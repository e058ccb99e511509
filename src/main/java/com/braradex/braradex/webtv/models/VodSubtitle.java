package com.braradex.braradex.webtv.models;

import com.google.gson.annotations.SerializedName;

/**
 * One subtitle track of a VOD item, an element of Card's "vod_subtitles" JSON list. It is filled by
 * Gson only and is not parcelled.
 */
public class VodSubtitle {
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
