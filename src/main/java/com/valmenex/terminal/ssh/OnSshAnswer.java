/*
 * Receives shell output as text, errors, and changes between connected and disconnected.
 */
package com.valmenex.terminal.ssh;

/**
 * Listener of the ssh shell client.
 */
public interface OnSshAnswer {

    public void OnAnswerData(String data);

    public void OnSshError(Exception e);

    public void OnConnectionStateChanged(boolean isConnected);
}
