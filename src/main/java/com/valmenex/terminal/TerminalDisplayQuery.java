/*
 * Reverse channel from the terminal display to the session: replies to queries and size changes.
 */
package com.valmenex.terminal;

/**
 * Requests of the terminal display which have to go to the session.
 */
public interface TerminalDisplayQuery {

    /**
     * Answer to a terminal query, to be written to the channel.
     */
    public void onTerminalQuery(byte[] reply);

    /**
     * Rows come before columns.
     */
    public void onResizeRequest(int rows, int columns);
}
