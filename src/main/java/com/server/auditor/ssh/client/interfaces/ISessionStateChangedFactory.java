package com.server.auditor.ssh.client.interfaces;

import android.os.Bundle;

import com.valmenex.terminal.SshSessionStateChanged;
import com.server.auditor.ssh.client.models.SshConnection;

/**
 * Makes the state listener of a terminal session for the screen that shows it.
 */
public interface ISessionStateChangedFactory {
    /**
     * @param connection connection of the session
     * @param extras extras of the intent which opened the session
     */
    SshSessionStateChanged create(SshConnection connection, Bundle extras);
}
