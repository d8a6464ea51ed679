package com.server.auditor.ssh.client.models.viewholders;

/**
 * Row holder that also keeps the local database id of the item shown.
 */
public class DBItemViewHolder extends ViewHolder {
    public long id;
}
