package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.fragments.terminals.OnTerminalsItemStateListener;

/**
 * Reloads the open terminals from the current URIs and redraws the list in its current mode.
 */
class SshNavigationDrawerActivity$ListenerManager$9 implements OnTerminalsItemStateListener.NotifyTerminalsChanger {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$9(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void notifyTerminalsChanged() {

        listenerManager.activity.clearBackStackFromSnippet();

        listenerManager.activity.mTerminalsAdapter.setItems(SAFactory.getInstance().getCurrentUris());
        listenerManager.activity.mTerminalsAdapter.notifyDataSetChanged();

        // Shown in the adapter's current mode after the item list is replaced, so the fragment
        // renders the new URIs.
        listenerManager.activity.mTerminalsFragment.show(listenerManager.activity.mTerminalsAdapter.getMode());
    }

}
