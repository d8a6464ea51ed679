/*
 * Callback for actions on stored items: delete by one id or several, edit by id, connect, clone,
 * add to hosts, and change then connect.
 */
package com.server.auditor.ssh.client.interfaces;

import com.server.auditor.ssh.client.models.SshConnection;

public interface IOnChangeItemState {
    public void onDelete(long id);

    public void onEdit(long id);

    public void onConnectToSelect(SshConnection sshCon, long groupId);

    public void onAddConnectionToHost(SshConnection sshCon);

    public void onDelete(long[] ids);

    public void onChangeAndConnect(SshConnection sshCon);

    public void onClone(SshConnection sshCon);
}
