package com.braradex.braradex.webtv.models;

/**
 * One entry of the hotel's information (apiv2/hotel/info): a title, its text and an icon URL.
 */
public class HotelInfo {
    private int id;
    private String title;
    private String description;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
