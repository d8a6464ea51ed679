package com.server.auditor.ssh.client.adapters;

import android.widget.TextView;

/**
 * Holds a port forwarding header row's label, kept as the view's tag so recycled headers reuse it.
 */
class PFRulesBaseAdapter$HeaderViewHolder {
    final PFRulesBaseAdapter adapter;
    public TextView textView;

    PFRulesBaseAdapter$HeaderViewHolder(PFRulesBaseAdapter adapter) {
        this.adapter = adapter;
    }
}
