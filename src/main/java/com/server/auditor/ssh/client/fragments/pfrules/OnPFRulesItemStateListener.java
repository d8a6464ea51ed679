/*
 * Turns list actions on port-forwarding rules into work. Edit looks the rule up and hands it to
 * the subclass's onEdit(id, model). Delete stops the running rule, deletes it through the API
 * adapter, refreshes the list and starts a full sync. Connect starts rules through the shared
 * connections manager, using mCurrentPFRules, the caller's list of running rules, to refuse
 * starting one twice. runManyRules batches several rules so each host gets one
 * connectAndStartRules call. Host-connection callbacks are empty and cloning is refused.
 */
package com.server.auditor.ssh.client.fragments.pfrules;

import android.util.SparseArray;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.interfaces.IOnChangeItemState;
import com.server.auditor.ssh.client.interfaces.SAPFRule;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;
import com.server.auditor.ssh.client.synchronization.api.adapters.PFApiAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class OnPFRulesItemStateListener implements IOnChangeItemState {

    /**
     * Callback to the owning screen: notifyPFRulesChanged after deletions, and onError with a user
     * message when a start is refused.
     */
    public interface NotifyPFRulesChanger {
        void notifyPFRulesChanged();

        void onError(String msg);
    }

    private final NotifyPFRulesChanger mNotifier;
    private final CurrentSshConnectionsManager mCurrentConnectionsManager;
    private final PFRulesDBAdapter mPFRulesDbAdapter;
    private final PFApiAdapter mPFApiAdapter;
    /**
     * Held by reference from the constructor, so onConnectToSelect sees whatever the caller has
     * put in this list since; it is only read here.
     */
    private final List<PFRuleViewItem> mCurrentPFRules;


    public OnPFRulesItemStateListener(NotifyPFRulesChanger notifier,
                                      CurrentSshConnectionsManager currentSession,
                                      List<PFRuleViewItem> currentPFRules,
                                      PFRulesDBAdapter pfRulesDBAdapter) {
        mNotifier = notifier;
        mCurrentConnectionsManager = currentSession;
        mPFRulesDbAdapter = pfRulesDBAdapter;

        mPFApiAdapter = SAFactory.getInstance()
                .getPFRulesApiAdapter();

        mCurrentPFRules = currentPFRules;
    }

    /**
     * Subclass hook that receives the local id and the model looked up for it, and decides how
     * editing is shown.
     */
    public abstract void onEdit(long id, RuleDBModel dbModel);

    @Override
    public void onAddConnectionToHost(SshConnection hostConnection) {
    }

    @Override
    public void onChangeAndConnect(SshConnection hostConnection) {
    }

    @Override
    public void onEdit(long id) {
        // Looks the rule up through the factory's PF rules adapter, not the adapter passed to the
        // constructor.
        RuleDBModel dbModel = SAFactory.getInstance()
                .getPFRulesDBAdapter()
                .getItemByLocalId(id);
        onEdit(id, dbModel);
    }

    @Override
    public void onDelete(long id) {
        // Order: stop the running rule, then delete its model through the API adapter; the UI is
        // notified and a full sync started only after the deletion.
        mCurrentConnectionsManager.stopPFRule(id);
        RuleDBModel dbModel = mPFRulesDbAdapter.getItemByLocalId(id);
        mPFApiAdapter.deleteItem(dbModel);
        mNotifier.notifyPFRulesChanged();

        SAFactory.getInstance()
                .getSyncServiceHelper()
                .startFullSync();
    }

    @Override
    public void onClone(SshConnection uri) {
        // Cloning is not supported here; the call throws an Error, not an Exception, so catch
        // (Exception) blocks do not catch it.
        throw new NoSuchMethodError("PF state listener must not create duplicate");
    }

    @Override
    public void onDelete(long[] ids) {
        // Each id is stopped and deleted in turn; the notification and full sync happen once after
        // the loop, also when ids is empty.
        for (long id : ids) {
            mCurrentConnectionsManager.stopPFRule(id);
            RuleDBModel dbModel = mPFRulesDbAdapter.getItemByLocalId(id);
            mPFApiAdapter.deleteItem(dbModel);
        }
       mNotifier.notifyPFRulesChanged();

        SAFactory.getInstance()
                .getSyncServiceHelper()
                .startFullSync();
    }

    @Override
    public void onConnectToSelect(SshConnection item, long connectId) {
        EasyTracker.getTracker().sendEvent("OnPFRulesItemStateListener",
                "onConnectToSelected", "", 0L);

        ArrayList<SAPFRule> rulesToStart = new ArrayList<SAPFRule>();
        // item must be a PFRuleViewItem or the cast throws ClassCastException; connectId is not
        // used.
        PFRuleViewItem pfRuleViewItem = (PFRuleViewItem) item;
        // Matches by rule id against the running rules: on a match the error callback fires and
        // nothing starts.
        for (PFRuleViewItem currentPFRule : mCurrentPFRules) {
            if (currentPFRule.getId() == pfRuleViewItem.getId()) {
                mNotifier.onError("This Rule already started");
                return;
            }
        }

        RuleDBModel dbModel = mPFRulesDbAdapter.getItemByLocalId(pfRuleViewItem.getId());
        // The single rule to start is built from the view item, with host id, server id and status
        // taken from the stored model and the host id narrowed to int.
        rulesToStart.add(pfRuleViewItem.getDBModel(
                        (int) dbModel.getHostId(),
                        dbModel.getIdOnServer(), dbModel.getStatus()
                )
        );

        long hostId = dbModel.getHostId();
        mCurrentConnectionsManager.connectAndStartRules(hostId,
                rulesToStart);
    }

    /**
     * Starts the given rules grouped by host. Example: rule A on host 3, B on host 1 and C on host
     * 3 give {1: [B], 3: [A, C]}, so connectAndStartRules runs twice, host 1 first, because
     * SparseArray keeps its keys in ascending order. No check against running rules is made here.
     */
    public void runManyRules(List<Long> rulesIds) {
        List<RuleDBModel> dbModels = mPFRulesDbAdapter.getRulesInArrayOrderByHosts(rulesIds);
        SparseArray<ArrayList<RuleDBModel>> hostsRules = new SparseArray<ArrayList<RuleDBModel>>();

        // Group the rules by host so each host is connected once
        for (RuleDBModel dbModel :dbModels) {
            int currentHostId = (int) dbModel.getHostId();
            ArrayList<RuleDBModel> rules = hostsRules.get(currentHostId);
            if(rules == null) {
                rules = new ArrayList<RuleDBModel>();
            }
            rules.add(dbModel);
            // The put is needed for a host's first rule, since a new list is not in the array
            // until it is stored.
            hostsRules.put(currentHostId, rules);
        }

        for (int i = 0; i < hostsRules.size(); i++) {
            int currentHostId = hostsRules.keyAt(i);

            mCurrentConnectionsManager.connectAndStartRules(currentHostId,
                    new ArrayList<SAPFRule>(hostsRules.get(currentHostId)));
        }

    }
}
