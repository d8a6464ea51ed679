/*
 * Propagates a host change by reloading the hosts fragment for the given group id, which callers
 * may pass as null, and then refreshing the known-hosts list through the manager's listener.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.hostngroups.OnHostItemStateListener;

class SshNavigationDrawerActivity$ListenerManager$6 implements OnHostItemStateListener.NotifyHostsChanger {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$6(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void notifyHostsChanged(Long idInGroup) {
        listenerManager.activity.mHostsFragment.updateList(idInGroup);
        listenerManager.knownHostsListener.notifyKnownHostsChanged();
    }

}
