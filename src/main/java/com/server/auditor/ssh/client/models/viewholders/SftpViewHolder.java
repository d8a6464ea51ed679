package com.server.auditor.ssh.client.models.viewholders;

import android.widget.TextView;

/**
 * Row holder of a file in the sftp browser, with three more footer texts.
 */
public class SftpViewHolder extends ViewHolder {
    public TextView footer1;
    public TextView footer2;
    public TextView footer3;
}
