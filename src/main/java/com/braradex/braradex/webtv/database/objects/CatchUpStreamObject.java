/*
 * Plain holder of a catch-up stream's url, with a token flag and a token url.
 */
package com.braradex.braradex.webtv.database.objects;

public class CatchUpStreamObject {
    public String streamurl;
    public boolean token;
    public String token_url;
}
