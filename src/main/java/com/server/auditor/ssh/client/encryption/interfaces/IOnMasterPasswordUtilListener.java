/*
 * The four callbacks report a login with a new master password, a logout, a finished key
 * generation and a cancelled dialog.
 */
package com.server.auditor.ssh.client.encryption.interfaces;

/**
 * Callbacks of the master password dialog.
 */
public interface IOnMasterPasswordUtilListener {
    void onStartLoginWithNewPassword(String login, String masterPassword);

    void onLogoutClick();

    void onFinishGenerating();

    void onCancelDialog();
}
