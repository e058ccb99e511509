package com.braradex.braradex.webtv.database.objects;

/**
 * A row of the device menu; menucode names the section it opens.
 */
public class MenuObject extends DatabaseObject {
    public int id;
    public String title;
    public String icon;
    public String menucode;
    public int position;
}
