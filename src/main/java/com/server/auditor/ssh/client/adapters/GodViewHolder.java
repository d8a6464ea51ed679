/*
 * Holder subtype that keeps a reference to the BaseGridAdapter whose createView built it.
 */
package com.server.auditor.ssh.client.adapters;

import com.server.auditor.ssh.client.models.viewholders.PFRuleViewHolder;

class GodViewHolder extends PFRuleViewHolder {
    final BaseGridAdapter adapter;
    GodViewHolder(BaseGridAdapter adapter) {
        this.adapter = adapter;
    }
}
