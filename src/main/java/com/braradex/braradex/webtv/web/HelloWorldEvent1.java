package com.braradex.braradex.webtv.web;

/**
 * EventBus event posted by the catch-up ruler: play the catch-up stream from the given start time
 * (epoch seconds as text).
 */
public class HelloWorldEvent1 {
    private final String message1;

    public HelloWorldEvent1(String message1) {
        this.message1 = message1;
    }

    public String getMessage1() {
        return message1;
    }
}
