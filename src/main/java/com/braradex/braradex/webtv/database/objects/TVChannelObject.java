package com.braradex.braradex.webtv.database.objects;

import com.braradex.braradex.webtv.util.Utils;

public class TVChannelObject extends DatabaseObject {
    public int id;
    public int channel_number;
    public String title;
    public String stream_url;
    public String token;
    public String token_url;
    public String encryption;
    public String drm_platform;
    public String pin_protected;
    public String genre_id;
    public String icon_url;

    /**
     * The name under which the channel's icon is kept in the files folder.
     */
    public static String getFilename(String icon_url) {
        return Utils.getFilenameFromUrl(icon_url);
    }
}
