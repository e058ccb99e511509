package com.braradex.braradex.webtv.dashboard;

/**
 * The cover images of the old channel grid. PlayerActivity only creates one and never reads it.
 */
public class LocalImageAdapter {
}
