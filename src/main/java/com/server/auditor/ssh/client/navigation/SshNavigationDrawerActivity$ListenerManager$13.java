/*
 * Persists port-forwarding rules created or edited in the rule editor, then refreshes the rules
 * list, returns to the rules screen and starts a full sync. Before an edit is written, any current
 * rule with the same id whose settings differ from the new model is stopped. A create posts the
 * rule, stores the returned id on the model and may start the rule at once. A write result below 1
 * raises SQLiteConstraintException, which skips the refresh, navigation and sync.
 */
package com.server.auditor.ssh.client.navigation;

import android.database.sqlite.SQLiteConstraintException;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

class SshNavigationDrawerActivity$ListenerManager$13 implements OnCreationOrEditionListener<RuleDBModel> {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$13(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void onEditFinished(RuleDBModel ruleModel) {
        long idInDatabase = ruleModel.getIdInDatabase();
        for (PFRuleViewItem rule : listenerManager.activity.mCurrentPFRules) {
            // A current rule is stopped only when its id matches and equals reports a difference;
            // equals is given the URI of the rule's host, looked up by host id.
            if (rule.getId() == idInDatabase && !rule.equals(ruleModel, listenerManager.activity.mHostsDbAdapter.getApplicationModel(ruleModel.getHostId()).getUri())) {
                listenerManager.activity.mCurrentConnectionsManager.stopPFRule(idInDatabase);
            }
        }
        long putItem = SAFactory.getInstance().getPFRulesApiAdapter().putItem(ruleModel);
        // A result of 0 or less counts as a failed write, and the exception leaves before any
        // listener or sync runs.
        if (putItem < 1) {
            throw new SQLiteConstraintException();
        }
        listenerManager.pfrulesChangeListener.notifyPFRulesChanged();
        listenerManager.activity.mNavigationDrawerFragmentManager.selectItemFragment(listenerManager.activity.mPFRulesFragment);
        listenerManager.activity.mSyncServiceHelper.startFullSync();
    }

    @Override
    public void onCreateFinished(RuleDBModel ruleModel) {
        long postItem = SAFactory.getInstance().getPFRulesApiAdapter().postItem(ruleModel);
        if (postItem < 1) {
            throw new SQLiteConstraintException();
        }
        // The new id is set before runAutoForwarding, so the rule handed to connectAndStartRule
        // carries the stored id.
        ruleModel.setIdInDatabase(postItem);
        runAutoForwarding(ruleModel);
        listenerManager.pfrulesChangeListener.notifyPFRulesChanged();
        listenerManager.activity.mNavigationDrawerFragmentManager.selectItemFragment(listenerManager.activity.mPFRulesFragment);
        listenerManager.activity.mSyncServiceHelper.startFullSync();
    }

    /**
     * Connects to the rule's host and starts the rule only when its auto-forwarding flag is set;
     * otherwise it does nothing.
     */
    public void runAutoForwarding(RuleDBModel ruleModel) {
        if (ruleModel.isAutoForwarding()) {
            listenerManager.activity.mCurrentConnectionsManager.connectAndStartRule(ruleModel.getHostId(), ruleModel);
        }
    }

}
