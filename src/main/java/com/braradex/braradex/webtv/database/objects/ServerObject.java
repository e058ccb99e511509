/*
 * A server's id and url, which DatabaseObject.toDatabase can turn into database columns.
 */
package com.braradex.braradex.webtv.database.objects;

public class ServerObject extends DatabaseObject {
    public int id;
    public String url;
}
