package com.braradex.braradex.webtv.CatchUpRuler;

/**
 * Whether the catch-up ruler is being moved by touch. MyHorizontalScrollView sets it while a finger
 * drags the ruler; RuleView clears it once it has asked for the moment under the marker to be
 * played, and the players clear it when they open the ruler.
 */
public class ScrollByTouch {
    public static boolean scrollByTouch = false;
}
