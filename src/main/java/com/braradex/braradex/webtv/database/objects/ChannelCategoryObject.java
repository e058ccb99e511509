/*
 * A channel category's id and name, which DatabaseObject.toDatabase can turn into columns.
 */
package com.braradex.braradex.webtv.database.objects;

public class ChannelCategoryObject extends DatabaseObject {
    public int id;
    public String name;
}
