/*
 * Declares the connection lifecycle of an SSH client, plus resuming or cancelling a connect that
 * is waiting on a user prompt.
 */
package com.valmenex.terminal.ssh;

import com.jcraft.jsch.JSchException;

public interface SshClient {

    public void connect() throws JSchException;
    
    public boolean isConnected();
    
    public void continueConnecting();
    
    public void stopConnecting();
    
    public void disconnect();
    
    public IConcurrentUserInfo getUserInfo();
    
}
