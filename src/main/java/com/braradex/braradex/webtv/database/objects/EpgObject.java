/*
 * One guide programme: its ids, texts, and start and end as "MM/dd/yyyy HH:mm:ss" text, which
 * EpgBigScreen parses.
 */
package com.braradex.braradex.webtv.database.objects;

public class EpgObject {
    public int id;
    public int channel_number;
    public String title;
    public String description;
    public String program_start;
    public String program_end;
}
