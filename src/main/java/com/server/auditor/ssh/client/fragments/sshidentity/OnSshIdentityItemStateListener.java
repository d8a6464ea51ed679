/*
 * Abstract handler for actions on items in an SSH identity list. An edit loads the application
 * model for the local id and passes it to the abstract onEdit, which subclasses implement;
 * onConnectToSelect does the same. Deletes go through the API adapter, then the list is notified
 * and a full sync starts. Clone, add-connection and change-and-connect do nothing.
 */
package com.server.auditor.ssh.client.fragments.sshidentity;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.interfaces.IOnChangeItemState;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshIdentityApiAdapter;

public abstract class OnSshIdentityItemStateListener implements IOnChangeItemState {
    private SshIdentityDBAdapter mDBAdapter;
    private SshIdentityApiAdapter mApiAdapter;
    private NotifySshIdentitiesChanger mNotifier;

    public OnSshIdentityItemStateListener(NotifySshIdentitiesChanger notifySshIdentitiesChanger,
                                          SshIdentityApiAdapter apiAdapter, SshIdentityDBAdapter dbAdapter) {
        mNotifier = notifySshIdentitiesChanger;
        mApiAdapter = apiAdapter;
        mDBAdapter = dbAdapter;
    }

    public abstract void onEdit(long itemId, SshIdentity sshIdentity);

    @Override
    public void onEdit(long itemId) {
        onEdit(itemId, mDBAdapter.getApplicationModel(itemId));
    }

    @Override
    public void onDelete(long itemId) {
        // Looks up the stored row by local id and hands it to the API adapter to delete, so the
        // sync that follows can carry the deletion.
        SshIdentityDBModel sshIdentity = mDBAdapter.getItemByLocalId(itemId);
        mApiAdapter.deleteItem(sshIdentity);
        mNotifier.notifySshIdentitiesChanged();
        SAFactory.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onClone(SshConnection itemToClone) {

    }

    @Override
    public void onDelete(long[] selectedItems) {
        // Entries equal to -1 are skipped; the notification and the full sync run once after the
        // loop, even when every entry was skipped.
        for (long selectedItem : selectedItems) {
            if (selectedItem != -1) {
                SshIdentityDBModel sshIdentity = mDBAdapter.getItemByLocalId(selectedItem);
                mApiAdapter.deleteItem(sshIdentity);
            }
        }
        mNotifier.notifySshIdentitiesChanged();
        SAFactory.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onConnectToSelect(SshConnection connection, long itemId) {
        onEdit(itemId, mDBAdapter.getApplicationModel(itemId));
    }

    @Override
    public void onAddConnectionToHost(SshConnection itemId) {

    }

    @Override
    public void onChangeAndConnect(SshConnection itemId) {

    }

    /**
     * Implemented by the owner of the list so it can reload after identities are deleted.
     */
    public interface NotifySshIdentitiesChanger {
        void notifySshIdentitiesChanged();
    }

}
