/*
 * A single callback with no arguments, so the call itself is the whole signal.
 */
package com.server.auditor.ssh.client.sftp;

/**
 * Told by SftpFactory once its SshService binder can be used.
 */
public interface OnSftpFactoryListener {
    void onServiceAvailabele();
}
