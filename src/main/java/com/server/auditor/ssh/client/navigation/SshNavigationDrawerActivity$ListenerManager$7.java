/*
 * Refreshes the port-forwarding rules list into its adapter and shows rule errors as short toasts
 * on the activity.
 */
package com.server.auditor.ssh.client.navigation;

import android.widget.Toast;

import com.server.auditor.ssh.client.fragments.pfrules.OnPFRulesItemStateListener;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

import java.util.List;

class SshNavigationDrawerActivity$ListenerManager$7 implements OnPFRulesItemStateListener.NotifyPFRulesChanger {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$7(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void notifyPFRulesChanged() {
        // The activity's mCurrentPFRules list is passed to the query; the rule editor listener
        // also scans that list to decide which rules to stop on edit.
        List<PFRuleViewItem> itemsForBaseAdapter = listenerManager.activity.mPfRulesDBAdapter.getItemsForBaseAdapter(listenerManager.activity.mCurrentPFRules);
        listenerManager.activity.mPfRulesAdapter.setItems(itemsForBaseAdapter);
        listenerManager.activity.mPfRulesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String errorMessage) {
        // Toast.LENGTH_SHORT keeps the message brief, and nothing else reacts to the error.
        Toast.makeText(listenerManager.activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

}
