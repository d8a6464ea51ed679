/*
 * Names the four screen directions a one finger swipe can take.
 */
package com.valmenex.terminal.gestures;

/**
 * Direction of the last one finger swipe, repeated by the swipe timer.
 */
public enum DirectionOfSwipe {
    BottomToTop,
    TopToBottom,
    LeftToRight,
    RightToLeft
}
