/*
 * Takes an SshConnection either to connect with a changed URI or to add to hosts.
 */
package com.server.auditor.ssh.client.interfaces;

import com.server.auditor.ssh.client.models.SshConnection;

public interface IUriTemplateUser {
	public void changeUriAndConnect(SshConnection sshCon);

	public void addToHosts(SshConnection sshCon);
}
