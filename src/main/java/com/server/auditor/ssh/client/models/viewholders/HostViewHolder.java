package com.server.auditor.ssh.client.models.viewholders;

import com.server.auditor.ssh.client.hostinfo.HostIconId;

/**
 * Connection row of a host or group, with the icon pair for its active and inactive state.
 */
public class HostViewHolder extends ConnectionViewHolder {
    public HostIconId iconId;
}
