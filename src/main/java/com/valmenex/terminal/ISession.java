/*
 * Contract shared by the terminal, SFTP and port forwarding sessions: start and end the connection
 * and expose the JSch Session and the SshClient behind it.
 */
package com.valmenex.terminal;

import com.valmenex.terminal.ssh.SshClient;
import com.jcraft.jsch.Session;

/**
 * Common life cycle of the terminal, SFTP and port forwarding sessions.
 */
public interface ISession {

    /**
     * Starts connecting; the session reports the result to its state listener.
     */
    public void connect();

    /**
     * Ends the connection; the state listener gets onDisconnect.
     */
    public void disconnect();

    /**
     * Gets the JSch session, null while not connected.
     */
    public Session getSession();

    /**
     * Gets the client whose continueConnecting and stopConnecting answer a pending prompt.
     */
    public SshClient getClient();
}
