/*
 * Callbacks for connect, disconnect and failed connect of a session.
 */
package com.valmenex.terminal;

/**
 * Listener of the connection state of a session.
 */
public interface SessionStateChanged {

    public void onConnect();

    /**
     * Called once after the session drops or is closed.
     */
    public void onDisconnect();

    /**
     * The exception is the cause of the failed connect.
     */
    public void onConnectionFailed(Exception e);
}
