/*
 * Reads port forwarding rules and builds their list items. getRulesInArrayOrderByHosts fetches a
 * chosen set of rules by local id. getItemsForBaseAdapter joins every rule that is not deleted
 * with its host, read through the hosts adapter from SAFactory, and with the rules currently
 * running.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the port_forwarding table.
 */
public class PFRulesDBAdapter extends DbAdapterAbstract<RuleDBModel> {

    private static final String TABLE = "port_forwarding";

    @Inject
    public PFRulesDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * The rules with these local ids, ordered by host so rules of one host come together.
     */
    public List<RuleDBModel> getRulesInArrayOrderByHosts(List<Long> ids) {
        // Each id is bound as an argument with one "?" apiece. For ids 4 and 9 the selection is ID
        // IN (?,?) with arguments "4" and "9", and the rows are sorted by HOST_ID.
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        String selection = String.format("%s IN (%s)", Column.ID,
                TextUtils.join(",", Collections.nCopies(args.length, "?")));
        return getItemList(selection, args, Column.HOST_ID);
    }

    /**
     * One item per rule that is not deleted and whose host exists; a rule is active when the
     * running rules hold one with its id.
     */
    public List<PFRuleViewItem> getItemsForBaseAdapter(List<PFRuleViewItem> currentRules) {
        List<PFRuleViewItem> result = new ArrayList<>();
        HostsDBAdapter hostsDBAdapter = SAFactory.getInstance().getHostDBAdapter();
        for (RuleDBModel rule : getItemListWhichNotDeleted()) {
            // A rule whose host cannot be loaded is left out of the list, not shown without host
            // details.
            Host host = hostsDBAdapter.getApplicationModel(rule.getHostId());
            if (host == null) {
                continue;
            }
            // This is a linear scan of the running rules, matched by local id, and the first match
            // is enough. With n rules and m running rules it does up to n times m comparisons.
            boolean active = false;
            for (PFRuleViewItem currentRule : currentRules) {
                if (currentRule.getId() == rule.getIdInDatabase()) {
                    active = true;
                    break;
                }
            }
            // Each item takes the host's address, alias, OS model type as text and ssh config,
            // along with the rule and its active flag.
            result.add(new PFRuleViewItem(host.getHost(), host.getAlias(), host.getmOsModelType().toString(),
                    host.getSshConfig(), rule, active));
        }
        return result;
    }

    @Override
    protected String getTable() {
        return TABLE;
    }

    @Override
    public RuleDBModel createItemFromCursor(Cursor cursor) {
        return new RuleDBModel(cursor);
    }

    @Override
    public RuleDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        return RuleDBModel.getRuleDBModelWithExternalReferences(cursor);
    }
}
