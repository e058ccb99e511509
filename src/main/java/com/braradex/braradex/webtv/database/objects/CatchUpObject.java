/*
 * Plain holder of one catch-up programme's id, title, description and timing, with the times kept
 * as text.
 */
package com.braradex.braradex.webtv.database.objects;

public class CatchUpObject {
    public int id;
    public String title;
    public String description;
    public String programstart;
    public String programend;
    public String duration;
}
