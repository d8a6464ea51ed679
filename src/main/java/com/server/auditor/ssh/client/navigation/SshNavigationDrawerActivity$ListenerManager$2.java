/*
 * Keeps the known-hosts list in step with its fragment and routes actions on known-host items. A
 * change reloads the fragment's list into the adapter. Selecting an item opens a new info fragment
 * for that host. Adding a connection to hosts opens the host editor filled with it.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.knownhost.KnownHostInfoFragment;
import com.server.auditor.ssh.client.fragments.knownhost.OnKnownHostsItemStateListener$KnownHostsChanger;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.SshConnection;

import java.util.List;

class SshNavigationDrawerActivity$ListenerManager$2 implements OnKnownHostsItemStateListener$KnownHostsChanger {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$2(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void notifyKnownHostsChanged() {
        List<KnownHost> list = listenerManager.activity.mKnownHostsFragment.readList();
        listenerManager.activity.mKnownHostsAdapter.setItems(list);
        listenerManager.activity.mKnownHostsAdapter.notifyDataSetChanged();
    }

    @Override
    public void connectToSelectTag(long l) {
        // The long position is narrowed to int to index the adapter.
        KnownHost item = listenerManager.activity.mKnownHostsAdapter.getItem((int) l);
        // A new info fragment is created for each selection and replaces the activity's reference;
        // it is given the host before it is shown.
        listenerManager.activity.mKnownHostInfoFragment = new KnownHostInfoFragment();
        listenerManager.activity.mKnownHostInfoFragment.setKnownHost(item);
        listenerManager.activity.mNavigationDrawerFragmentManager.showKnownHostInfoFragment();
    }

    @Override
    public void addToHost(SshConnection sshConnection) {
        listenerManager.activity.mKnownHostsAdapter.notifyDataSetChanged();
        // The editor is shown first and then receives the connection.
        listenerManager.activity.mNavigationDrawerFragmentManager.showEditHostFragment();
        listenerManager.activity.mEditHostFragment.setSshConnection(sshConnection);
    }

}
