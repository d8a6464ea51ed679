/*
 * Port forwarding rule list listener bound to the activity. The constructor arguments go straight
 * to the base listener. The only override sends an edit request, with the rule id and model, to
 * the activity's editPortForwardingRules.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.pfrules.OnPFRulesItemStateListener;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;

import java.util.List;

class SshNavigationDrawerActivity$2 extends OnPFRulesItemStateListener {
    /**
     * Kept only to route edits back to the activity; every other item action keeps the base
     * class's behaviour.
     */
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$2(SshNavigationDrawerActivity activity, OnPFRulesItemStateListener.NotifyPFRulesChanger notifyPFRulesChanger, CurrentSshConnectionsManager connectionsManager, List allHosts, PFRulesDBAdapter pfRulesDBAdapter) {
        super(notifyPFRulesChanger, connectionsManager, allHosts, pfRulesDBAdapter);
        this.activity = activity;
    }

    @Override
    public void onEdit(long pfId, RuleDBModel pfModel) {
        this.activity.editPortForwardingRules(pfId, pfModel);
    }
}
