/*
 * Extends the host row holder with a PFRuleViewItem; isActive reports that item's state, so rule
 * must be assigned first.
 */
package com.server.auditor.ssh.client.models.viewholders;

import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

public class PFRuleViewHolder extends HostViewHolder{
    public PFRuleViewItem    rule;

    public boolean isActive(){
        return rule.isActive();
    }
}
