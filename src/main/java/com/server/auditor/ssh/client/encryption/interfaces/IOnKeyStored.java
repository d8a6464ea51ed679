/*
 * Callback with no arguments; it only signals that storing is done.
 */
package com.server.auditor.ssh.client.encryption.interfaces;

/**
 * Called after a generated key has been stored.
 */
public interface IOnKeyStored {
    void onKeyStored();
}
