/*
 * When the current connections change, refreshes the terminals, history, hosts and port-forwarding
 * rule lists, in that order, through the manager's listeners.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.receivers.ConnectionReceiver;

class SshNavigationDrawerActivity$ListenerManager$8 implements ConnectionReceiver.NotifyCurrentConnectionsChanged {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$8(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void notifyCurrentConnectionsChanged() {
        listenerManager.activity.mListenerManager.terminalsChangeListener.notifyTerminalsChanged();
        listenerManager.activity.mListenerManager.historyChangeListener.notifyHistoryChanger();
        // Hosts are refreshed with a null group id, as the search collapse handler also does.
        listenerManager.activity.mListenerManager.hostChangeListener.notifyHostsChanged(null);
        listenerManager.activity.mListenerManager.pfrulesChangeListener.notifyPFRulesChanged();
    }

}
