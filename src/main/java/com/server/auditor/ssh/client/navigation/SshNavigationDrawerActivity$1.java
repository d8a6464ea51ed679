/*
 * Adapts the host list's item listener to the activity. Edit requests go to the activity's host
 * editor. A connection request first runs the inherited connect logic and then goes through the
 * activity's current port forwarding rules for the connected host. It reads the activity's rule
 * adapter, its current rule set and the rule creation listener, so all three must be set before a
 * connection is selected.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.OnHostItemStateListener;
import com.server.auditor.ssh.client.interfaces.IUriTemplateUser;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;
import com.server.auditor.ssh.client.utils.managers.HostManager;

class SshNavigationDrawerActivity$1 extends OnHostItemStateListener {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$1(SshNavigationDrawerActivity activity, OnHostItemStateListener.NotifyHostsChanger notifyHostsChanger, CurrentSshConnectionsManager connectionsManager, HostManager hostManager, IUriTemplateUser uriTemplateUser, HostsDBAdapter hostsDBAdapter) {
        super(notifyHostsChanger, connectionsManager, hostManager, uriTemplateUser, hostsDBAdapter);
        this.activity = activity;
    }

    @Override
    public void onEdit(long hostId, Host host) {
        this.activity.editHost(hostId, host);
    }

    @Override
    public void onConnectToSelect(SshConnection companion, long groupId) {
        // The base behaviour runs first, so rules are started only after the connect request has
        // been handled.
        super.onConnectToSelect(companion, groupId);
        // Connecting to a host also starts those of its rules marked to forward automatically,
        // unless they are running already.
        if (companion != null) {
            // Rules are listed through the adapter from the activity's current rule set; an empty
            // set starts nothing.
            for (PFRuleViewItem item : this.activity.mPfRulesDBAdapter.getItemsForBaseAdapter(this.activity.mCurrentPFRules)) {
                // Rules are matched by host id against the connection's id, which skips rules of
                // other hosts and rules that are already running.
                if (item.getHostId() == companion.getId() && !item.isActive()) {
                    // The view item carries only the local id, so the full rule model is reloaded
                    // by that id. The creation listener is then cast to its concrete type to reach
                    // runAutoForwarding.
                    RuleDBModel rule = this.activity.mPfRulesDBAdapter.getItemByLocalId(item.getId());
                    ((SshNavigationDrawerActivity$ListenerManager$13) this.activity.mListenerManager.mPfRulesCreationListener).runAutoForwarding(rule);
                }
            }
        }
    }
}
