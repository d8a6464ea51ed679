/*
 * Turns actions on a connection URI into editor screens. changeUriAndConnect opens the replicate
 * fragment and addToHosts opens the host editor, and each editor is then given the connection.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.interfaces.IUriTemplateUser;
import com.server.auditor.ssh.client.models.SshConnection;

class SshNavigationDrawerActivity$ListenerManager$5 implements IUriTemplateUser {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$5(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void changeUriAndConnect(SshConnection sshConnection) {
        // Both methods show the fragment first and hand over the connection afterward.
        listenerManager.activity.mNavigationDrawerFragmentManager.showReplicateFragment();
        listenerManager.activity.mReplicateFragment.setSshConnection(sshConnection);
    }

    @Override
    public void addToHosts(SshConnection sshConnection) {
        listenerManager.activity.mNavigationDrawerFragmentManager.showEditHostFragment();
        listenerManager.activity.mEditHostFragment.setSshConnection(sshConnection);
    }

}
