package com.server.auditor.ssh.client.adapters;

import android.widget.TextView;

/**
 * Holds a header row's label view together with its owning SaBaseAdapter, stored as the view's
 * tag.
 */
public class SaBaseAdapter$HeaderViewHolder {
    final SaBaseAdapter adapter;
    public TextView textView;

    protected SaBaseAdapter$HeaderViewHolder(SaBaseAdapter adapter) {
        this.adapter = adapter;
    }
}
