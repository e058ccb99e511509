package com.braradex.braradex.webtv.web;

/**
 * EventBus event posted by the catch-up ruler: play the catch-up stream from the given start time
 * (epoch seconds as text).
 */
public class CatchUpStartTimeEvent {
    private final String startTime;

    public CatchUpStartTimeEvent(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }
}
