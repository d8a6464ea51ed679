/*
 * Callback through which the picker reports a chosen connection, or null when it is closed without
 * one.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import com.server.auditor.ssh.client.models.SshConnection;

public abstract interface HostsPickerFragment$OnHostChosenListener
{
  public abstract void onHostChosen(SshConnection connection);
}
