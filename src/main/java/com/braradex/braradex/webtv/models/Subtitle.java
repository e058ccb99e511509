package com.braradex.braradex.webtv.models;

import java.io.Serializable;

/**
 * An element of Card's "cards" JSON list. It is filled by Gson, and Card's parcel carries it
 * serialized. No code reads any of its values, so it models none.
 */
public class Subtitle implements Serializable {
    public Subtitle() {
    }
}
