/*
 * Notifier for the SSH key delete helper. On each change it asks the activity's SSH identity
 * listener to report that identities changed.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.sshkeys.SshKeyDeleteHelper;

class SshNavigationDrawerActivity$6 implements SshKeyDeleteHelper.Notifier {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$6(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void notifyChanges() {
        this.activity.mListenerManager.sshIdentitiesChangeListener.notifySshIdentitiesChanged();
    }
}
