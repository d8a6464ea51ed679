/*
 * Adds writing raw bytes to the remote shell on top of SshClient.
 */
package com.valmenex.terminal.ssh;

/**
 * Ssh client with a shell to write to.
 */
public interface SshShellClient extends SshClient {

    public void sendBytes(byte[] bytes);
}
