package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.sshkeys.SshKeyDeleteHelper;

class SshNavigationDrawerActivity$6 implements SshKeyDeleteHelper.Notifier {
    final SshNavigationDrawerActivity this$0;

    SshNavigationDrawerActivity$6(SshNavigationDrawerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void notifyChanges() {
        // Deleting a key can change identities, so the identity list is told to refresh.
        this.this$0.mListenerManager.sshIdentitiesChangeListener.notifySshIdentitiesChanged();
    }
}
