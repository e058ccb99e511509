/*
 * Extends Leanback's HeaderItem with an optional icon URL and a PIN-protection flag. The
 * constructors chain: the four-argument form sets the icon through the three-argument one and then
 * the flag, and the two-argument form passes ICON_NONE.
 */
package com.braradex.braradex.webtv.models;

import androidx.leanback.widget.HeaderItem;

public class IconHeaderItem extends HeaderItem {
    /**
     * Null marks a header without an icon; both the field initialiser and the two-argument
     * constructor use it as the default.
     */
    public static final String ICON_NONE = null;
    private static final String TAG = "IconHeaderItem";
    private String iconUrl = ICON_NONE;
    private boolean pinProtected = false;

    public IconHeaderItem(long id, String name, String iconUrl) {
        super(id, name);
        this.iconUrl = iconUrl;
    }

    public IconHeaderItem(String contentDescription) {
        // Only the single-argument HeaderItem constructor runs, so the icon stays ICON_NONE and
        // pin protection stays false.
        super(contentDescription);
    }

    public IconHeaderItem(long id, String name, String iconUrl, boolean pinProtected) {
        this(id, name, iconUrl);
        this.pinProtected = pinProtected;
    }

    public IconHeaderItem(long id, String name) {
        this(id, name, ICON_NONE);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isPinProtected() {
        return pinProtected;
    }

    public void setPinProtected(boolean pinProtected) {
        this.pinProtected = pinProtected;
    }
}
