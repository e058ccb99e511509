/*
 * A menu entry's id, parent id and title, which DatabaseObject.toDatabase can turn into columns.
 */
package com.braradex.braradex.webtv.database.objects;

public class MenuObjectLayer extends DatabaseObject {
    public int id;
    public int parent_id;
    public String title;
}
