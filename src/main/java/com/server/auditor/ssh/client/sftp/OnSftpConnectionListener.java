/*
 * Delivers either a connected SftpManager or the failure message from opening an SFTP session.
 */
package com.server.auditor.ssh.client.sftp;

/**
 * Result of SftpFactory.getSftpManager. Either method may be called off the UI thread.
 */
public interface OnSftpConnectionListener {
    void onSessionConnected(SftpManager manager);

    void onSessionConnectionFailed(String errorMessage);
}
