/*
 * Callbacks the known-hosts listener forwards to: add to hosts, connect by position, and refresh
 * after the file changes.
 */
package com.server.auditor.ssh.client.fragments.knownhost;

import com.server.auditor.ssh.client.models.SshConnection;

public abstract interface OnKnownHostsItemStateListener$KnownHostsChanger
{
  public abstract void addToHost(SshConnection model);

  public abstract void connectToSelectTag(long position);

  public abstract void notifyKnownHostsChanged();
}
