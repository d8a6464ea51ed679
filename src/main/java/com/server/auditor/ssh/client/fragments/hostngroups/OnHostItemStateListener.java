/*
 * Host-side IOnChangeItemState, built with a list notifier, a connection manager, a host manager,
 * a URI template user and a hosts database adapter. Editing loads the Host model and passes it to
 * the abstract onEdit(long, Host). Deleting goes through HostManager, then refreshes the list with
 * a null group and starts a full sync. Connect and clone go to the connection manager and then
 * refresh the list.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.interfaces.IOnChangeItemState;
import com.server.auditor.ssh.client.interfaces.IUriTemplateUser;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;
import com.server.auditor.ssh.client.utils.managers.HostManager;

public abstract class OnHostItemStateListener implements IOnChangeItemState {
    private final NotifyHostsChanger mNotifier;
    private final CurrentSshConnectionsManager mCurrentConnectionsManager;
    private final HostManager mHostManager;
    private final IUriTemplateUser mUriTemplateUser;
    private HostsDBAdapter mHostsDBAdapter;

    public OnHostItemStateListener(NotifyHostsChanger notifier, CurrentSshConnectionsManager currentSshConnectionsManager,
                                   HostManager hostManager, IUriTemplateUser templateUser, HostsDBAdapter hostsDBAdapter){
        mNotifier = notifier;
        mCurrentConnectionsManager = currentSshConnectionsManager;
        mHostManager = hostManager;
        mUriTemplateUser = templateUser;
        mHostsDBAdapter = hostsDBAdapter;
    }

    @Override
    public void onEdit(long idHost) {
        // The loaded model is passed on together with the id, without a null check.
        Host host = mHostsDBAdapter.getApplicationModel(idHost);
        onEdit(idHost, host);
    }

    public abstract void onEdit(long idHost, Host host);

    @Override
    public void onDelete(long idHost) {
        // Order is delete, then list refresh, then full sync, so the sync runs after the local
        // removal.
        mHostManager.deleteHost(idHost);
        mNotifier.notifyHostsChanged(null);
        SAFactory.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onChangeAndConnect(SshConnection host) {
        mUriTemplateUser.changeUriAndConnect(host);
    }

    @Override
    public void onConnectToSelect(SshConnection companion, long groupId) {
        if (companion == null) {
            mNotifier.notifyHostsChanged(groupId);
        } else {
            mCurrentConnectionsManager.connectToLast(companion);
            mNotifier.notifyHostsChanged(null);
        }
    }

    @Override
    public void onAddConnectionToHost(SshConnection fromOutside) {
    }

    @Override
    public void onClone(SshConnection hostFromAdapter) {
        // Records an analytics event before the clone is opened through connectViaSsh.
        EasyTracker.getTracker().sendEvent("OnHostItemStateListener", "onClone", "", 0L);
        mCurrentConnectionsManager.connectViaSsh(hostFromAdapter, null, true);
        mNotifier.notifyHostsChanged(null);
    }

    @Override
    public void onDelete(long[] idsHost) {
        // Slots of -1 are skipped, which drops the group entries HostsFragment fills in. The
        // refresh and full sync run once after the loop, even when every id was -1.
        for (long id : idsHost) {
            if (id != -1) {
                mHostManager.deleteHost(id);
            }
        }
        mNotifier.notifyHostsChanged(null);
        SAFactory.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Callback for refreshing the host list; the argument is a group id, or null as passed by the
     * delete, clone and connect paths.
     */
    public interface NotifyHostsChanger {
        void notifyHostsChanged(Long groupId);
    }
}
