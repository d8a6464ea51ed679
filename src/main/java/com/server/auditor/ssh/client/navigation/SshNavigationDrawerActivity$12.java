package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.encryption.interfaces.IOnMasterPasswordUtilListener;

/**
 * Master password callbacks; both logout and cancel clear the pending request flag.
 */
class SshNavigationDrawerActivity$12 implements IOnMasterPasswordUtilListener {
    final SshNavigationDrawerActivity this$0;

    SshNavigationDrawerActivity$12(SshNavigationDrawerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onStartLoginWithNewPassword(String login, String masterPassword) {
        this.this$0.login(login, masterPassword);
    }

    @Override
    public void onLogoutClick() {
        this.this$0.isRequestedNow = false;
    }

    @Override
    public void onFinishGenerating() {
        this.this$0.mMasterPasswordUtil.hideDialogWithRequest();
    }

    @Override
    public void onCancelDialog() {
        // The flag is cleared before finish so the activity is not left marked as waiting for a
        // password.
        this.this$0.isRequestedNow = false;
        this.this$0.finish();
    }
}
