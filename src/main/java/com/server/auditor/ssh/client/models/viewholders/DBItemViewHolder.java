package com.server.auditor.ssh.client.models.viewholders;

/**
 * Row holder that also keeps the local database id of the item shown; -1 until a row sets it,
 * which the path bars read as the top level.
 */
public class DBItemViewHolder extends ViewHolder {
    public long id = -1;
}
