/*
 * Receives whether the start or end selection handle is currently drawn mirrored.
 */
package com.valmenex.terminal.selective;

/**
 * Told when a selection handle is drawn mirrored to stay on screen.
 */
public interface OnInverseHandlersListener {

    public void onInverseStartHandlers(boolean isInverse);

    public void onInverseEndHandlers(boolean isInverse);
}
