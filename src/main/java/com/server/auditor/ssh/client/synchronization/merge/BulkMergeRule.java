/*
 * Merges port-forwarding rules from the server into the local rules table. A rule is stored only
 * if its host reference resolves to a host already in the local hosts table. The row is then
 * written by local id or by server id. Deletions go by server id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;

public class BulkMergeRule extends BulkDataMergeService <RuleFullData> {

    private HostsDBAdapter mHostsDBAdapter = SAFactory.getInstance().getHostDBAdapter();
    private PFRulesDBAdapter mPfRulesDBAdapter = SAFactory.getInstance().getPFRulesDBAdapter();

    @Override
    public void mergeFirstTime(RuleFullData item) {
        mergeDefaultTime(item);
    }

    @Override
    public void mergeDefaultTime(RuleFullData ruleData) {
        // Rules without a host reference are skipped entirely.
        if (ruleData != null && ruleData.getHostId() != null) {
            int hostId = ruleData.getHostId().getId();
            HostDBModel hostDBmodel = mHostsDBAdapter.getItemByRemoteId(hostId);
            // If the host has no local row, the rule is dropped without writing anything.
            if (hostDBmodel != null) {
                RuleDBModel rule = new RuleDBModel(
                        hostDBmodel.getIdInDatabase(),
                        ruleData.getType(),
                        ruleData.getBoundAddress(),
                        ruleData.getLocalPort(),
                        ruleData.getHost(),
                        ruleData.getRemotePort(),
                        -1L,
                        ruleData.getId(),
                        0);
                // The update time is set after construction, since the constructor does not take
                // it.
                rule.setUpdatedAtTime(ruleData.getUpdatedAt());
                // Without a local id the row is matched by server id. Otherwise the local id is
                // set on the model and used as the key.
                if (ruleData.getLocalId() == null) {
                    mPfRulesDBAdapter.editByRemoteId(ruleData.getId(), rule);
                } else {
                    rule.setIdInDatabase(ruleData.getLocalId());
                    mPfRulesDBAdapter.editByLocalId(ruleData.getLocalId(), rule);
                }
            }
        }
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Each server id in the delete set removes the matching local rule.
        for (Long id : deleteSet.pfRules) {
            mPfRulesDBAdapter.removeItemByRemoteId(id);
        }
    }

}
