/*
 * Notifier for SSH identity changes that has the enclosing listener manager update keys and
 * identities together.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.sshidentity.OnSshIdentityItemStateListener;

class SshNavigationDrawerActivity$ListenerManager$1 implements OnSshIdentityItemStateListener.NotifySshIdentitiesChanger {
    /**
     * Enclosing listener manager that performs the update.
     */
    final SshNavigationDrawerActivity$ListenerManager this$1;

    SshNavigationDrawerActivity$ListenerManager$1(SshNavigationDrawerActivity$ListenerManager this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void notifySshIdentitiesChanged() {
        this.this$1.updateKeysAndIdentities();
    }
}
