package com.braradex.braradex.webtv.web;

/**
 * EventBus event posted when the catch-up ruler opens; the ruler then reloads today's programmes.
 */
public class EventCatchUp {
    private final String message;

    public EventCatchUp(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
