package com.braradex.braradex.webtv.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a VOD details call as the screens read it: the items found (for an episode, one
 * Card with its vod_stream). A failed call gives an empty list.
 */
public class VodInformation {

    private final List<Card> vodItems;

    public VodInformation(List<Card> vodItems) {
        this.vodItems = vodItems != null ? vodItems : new ArrayList<>();
    }

    public List<Card> getVodItems() {
        return vodItems;
    }
}
