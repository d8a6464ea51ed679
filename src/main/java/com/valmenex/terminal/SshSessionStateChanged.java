/*
 * Adds the host-key, password and passphrase prompts and the exec channel's result to the basic
 * session state events.
 */
package com.valmenex.terminal;

/**
 * Session state listener of a terminal session: adds the prompts asked while connecting and the
 * result of the exec channel opened after connect.
 */
public interface SshSessionStateChanged extends SessionStateChanged {

    /**
     * Answered through the session client's continueConnecting or stopConnecting.
     */
    public void onPromptYesNo(String message);

    public void onPromptPassword();

    public void onPromptPassphrase();

    /**
     * @param connected true if the exec channel connected
     */
    public void onExecChannelConnected(boolean connected);
}
