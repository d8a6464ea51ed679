/*
 * Reacts to the master password dialog for the activity. A new password starts a login, and
 * finishing key generation hides the dialog. Logout and cancel both clear the activity's
 * isRequestedNow flag.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.encryption.interfaces.IOnMasterPasswordUtilListener;

class SshNavigationDrawerActivity$12 implements IOnMasterPasswordUtilListener {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$12(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartLoginWithNewPassword(String login, String masterPassword) {
        this.activity.login(login, masterPassword);
    }

    @Override
    public void onLogoutClick() {
        // Logout clears the request flag but leaves the activity open, unlike cancel, which also
        // finishes it.
        this.activity.isRequestedNow = false;
    }

    @Override
    public void onFinishGenerating() {
        this.activity.mMasterPasswordUtil.hideDialogWithRequest();
    }

    @Override
    public void onCancelDialog() {
        this.activity.isRequestedNow = false;
        this.activity.finish();
    }
}
