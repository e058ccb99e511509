package com.braradex.braradex.webtv;

/**
 * Holds the input of the native prk. What it hides is not part of this source: kot() gives nothing.
 */
public class Bean {

    private static final Bean instance = new Bean();

    public static Bean getInstance() {
        return instance;
    }

    public String kot() {
        return "";
    }
}
