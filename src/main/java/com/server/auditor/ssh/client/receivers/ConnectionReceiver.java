/*
 * Rebuilds the caller's lists of active SSH connections and port-forwarding rules from a
 * broadcast, then notifies the caller. The two lists belong to whoever constructs the receiver and
 * are cleared and refilled in place, so anyone holding the same list objects sees the new
 * contents. notifyCurrentConnectionsChanged runs only after both lists are complete.
 */
package com.server.auditor.ssh.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.server.auditor.ssh.client.database.adapters.HistoryDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshCurrentUri;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.utils.SshCurrentUrisSparseArray;

import java.util.ArrayList;
import java.util.List;

public class ConnectionReceiver extends BroadcastReceiver {

    private final List<SshCurrentUri> mCurrentUris;
    private final List<PFRuleViewItem> mCurentPFRules;
    private final HistoryDBAdapter mHistoryDbAdapter;
    private final HostsDBAdapter mHostsDbAdapter;
    private final PFRulesDBAdapter mPFRulesDBAdapter;
    private final NotifyCurrentConnectionsChanged mNotifyChanger;

    public ConnectionReceiver(final List<SshCurrentUri> currentUris, final List<PFRuleViewItem> currentPfRules,
                              final HostsDBAdapter hostsDbAdapter, final PFRulesDBAdapter pfRulesDbAdapter,
                              final HistoryDBAdapter historyDbAdapter, final NotifyCurrentConnectionsChanged notifyChanger){
        mHistoryDbAdapter = historyDbAdapter;
        mCurrentUris = currentUris;
        mCurentPFRules = currentPfRules;
        mHostsDbAdapter = hostsDbAdapter;
        mNotifyChanger = notifyChanger;
        mPFRulesDBAdapter = pfRulesDbAdapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sparse array's keys are local ids of history rows; its values are not read here.
        SshCurrentUrisSparseArray uriArray = intent.getParcelableExtra("connections");
        // Both lists are emptied before any lookup, so an empty array and an empty id list leave
        // them empty and still trigger the notification.
        mCurrentUris.clear();
        mCurentPFRules.clear();

        for(int i = 0; i < uriArray.size(); ++i){
            HistoryDBModel historyModel = mHistoryDbAdapter.getItemByLocalId(uriArray.keyAt(i));
            // A connection missing from history is skipped; the rest of the update still runs.
            if (historyModel == null){
                continue;
            }

            // Each entry takes the command, creation time and id from the stored history row, in
            // the array's key order.
            mCurrentUris.add(new SshCurrentUri(historyModel.getCommand(), historyModel.getCreatedAt(),
                    historyModel.getId()));
        }

        ArrayList<Integer> pfRuleIds = intent.getIntegerArrayListExtra("pf_rule_ids");
        for(Integer pfRuleId: pfRuleIds){
            RuleDBModel ruleDBModel = mPFRulesDBAdapter.getItemByLocalId(pfRuleId);
            // Each rule id resolves to its stored rule, then through the rule's host id to the
            // host whose address, alias, OS type and SSH config fill the view item.
            Host host = mHostsDbAdapter.getApplicationModel(ruleDBModel.getHostId());

            mCurentPFRules.add(new PFRuleViewItem(host.getHost(), host.getAlias(), host.getmOsModelType().toString(),
                    host.getSshConfig(), ruleDBModel, true));
        }

        mNotifyChanger.notifyCurrentConnectionsChanged();
    }

    public interface NotifyCurrentConnectionsChanged {
        public void notifyCurrentConnectionsChanged();
    }
}
