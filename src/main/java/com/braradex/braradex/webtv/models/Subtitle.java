package com.braradex.braradex.webtv.models;

/**
 * An element of Card's "cards" JSON list. It is filled by Gson only and is not parcelled. No code
 * reads any of its values, so it models none.
 */
public class Subtitle {
    public Subtitle() {
    }
}
