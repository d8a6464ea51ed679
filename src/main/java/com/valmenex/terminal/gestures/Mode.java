/*
 * Tells whether a two finger gesture is currently zooming or not.
 */
package com.valmenex.terminal.gestures;

/**
 * Two finger mode of the swipe detector.
 */
public enum Mode {
    NONE,
    ZOOM
}
