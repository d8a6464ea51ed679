/*
 * Holds the widgets and state of one connection row on top of DBItemViewHolder; the active and
 * isInHosts flags start false until a caller sets them.
 */
package com.server.auditor.ssh.client.models.viewholders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.server.auditor.ssh.client.models.SshConnection;

public class ConnectionViewHolder extends DBItemViewHolder {
    public boolean active = false;
    public boolean isInHosts = false;
    public SshConnection connection;
    public RelativeLayout closeLayout;
    public LinearLayout dateTimeLayout;
    public ImageView preview;
}
