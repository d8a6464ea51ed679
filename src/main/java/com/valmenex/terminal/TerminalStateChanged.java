/*
 * Display events the terminal view reacts to: bell, cursor moves, flushes and size requests from
 * the host.
 */
package com.valmenex.terminal;

/**
 * Events of the terminal display which the view has to draw.
 */
public interface TerminalStateChanged {

    public void onBell();

    /**
     * The x coordinate is the column, y the row.
     */
    public void onCursorPosChanged(int x, int y);

    /**
     * Called after parsed data was flushed to the display.
     */
    public void onFlushed();

    /**
     * Called when the host asks for another screen size.
     */
    public void onInternalResizeRequest(int rows, int columns);
}
