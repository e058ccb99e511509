package com.braradex.braradex.webtv.exoplayer_activities;

/**
 * EventBus event posted by the channel carousel when an item is clicked: the item's position in
 * the carousel's channel list and the category the carousel shows.
 */
public class ChannelClickEvent {
    private final int channelPosition;
    private final int categoryId;

    public ChannelClickEvent(int channelPosition, int categoryId) {
        this.channelPosition = channelPosition;
        this.categoryId = categoryId;
    }

    /** The clicked position in the carousel's list (the players use it as an index). */
    public int getChannelPosition() {
        return channelPosition;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
