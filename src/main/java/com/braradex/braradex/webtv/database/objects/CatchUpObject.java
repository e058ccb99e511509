package com.braradex.braradex.webtv.database.objects;

public class CatchUpObject {
    public String id;
    public String title;
    public String description;
    public String programstart;
    public String programend;
    public String duration;
}
