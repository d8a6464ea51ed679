/*
 * Lets a caller hand an SshConnection to the implementer.
 */
package com.server.auditor.ssh.client.interfaces;

import com.server.auditor.ssh.client.models.SshConnection;

public interface IConnectionSetter {
    public void setSshConnection(SshConnection sshConnection);
}
