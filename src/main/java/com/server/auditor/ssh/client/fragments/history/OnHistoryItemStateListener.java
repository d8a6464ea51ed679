/*
 * Carries out history actions chosen in the UI and tells a NotifyHistoryChanger to refresh
 * afterwards. Clone and select-tag connect go to CurrentSshConnectionsManager and are followed by
 * a refresh. Add-to-host and change-and-connect go to IUriTemplateUser without one. Deletes send
 * the record loaded from HistoryDBAdapter through HistoryApiAdapter.
 */
package com.server.auditor.ssh.client.fragments.history;

import com.server.auditor.ssh.client.database.adapters.HistoryDBAdapter;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.interfaces.IOnChangeItemState;
import com.server.auditor.ssh.client.interfaces.IUriTemplateUser;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;

import java.net.URI;

public class OnHistoryItemStateListener implements IOnChangeItemState {

    private final HistoryDBAdapter mDbAdapter;
    private final NotifyHistoryChanger mNotifier;
    private final IUriTemplateUser mUriTemplateUser;
    private final CurrentSshConnectionsManager mCurrentConnectionsManager;
    private final HistoryApiAdapter mHistoryApiAdapter;

    public OnHistoryItemStateListener(NotifyHistoryChanger notifier,
                                      CurrentSshConnectionsManager currentConnectionsManager,
                                      HistoryDBAdapter dbAdapter,
                                      IUriTemplateUser uriTemplateUser,
                                      HistoryApiAdapter historyApiAdapter) {
        mNotifier = notifier;
        mCurrentConnectionsManager = currentConnectionsManager;
        mDbAdapter = dbAdapter;
        mUriTemplateUser = uriTemplateUser;
        mHistoryApiAdapter = historyApiAdapter;
    }

    /**
     * Nothing is stored here; an edit only triggers a refresh.
     */
    @Override
    public void onEdit(long id) {
        mNotifier.notifyHistoryChanger();
    }

    @Override
    public void onClone(SshConnection model) {
        mCurrentConnectionsManager.clone(model);
        mNotifier.notifyHistoryChanger();
    }

    @Override
    public void onAddConnectionToHost(SshConnection model) {
        mUriTemplateUser.addToHosts(model);
    }

    @Override
    public void onChangeAndConnect(SshConnection model) {
        mUriTemplateUser.changeUriAndConnect(model);
    }

    @Override
    public void onDelete(long id) {
        deleteNotNotify(id);
        mNotifier.notifyHistoryChanger();
    }

    @Override
    public void onDelete(long[] ids) {
        // The refresh is sent once after the whole batch rather than once per id.
        for (long id: ids) {
            deleteNotNotify(id);
        }
        mNotifier.notifyHistoryChanger();
    }

    @Override
    public void onConnectToSelect(SshConnection model, long id) {
        mCurrentConnectionsManager.connectToSelectTag(model);
        mNotifier.notifyHistoryChanger();
    }

    /**
     * Only ids whose local record exists and has a non-null URI are deleted; unknown ids are
     * skipped silently. Callers notify afterwards, so a batch refreshes only once.
     */
    private void deleteNotNotify(long id) {
        URI uri = getURI(id);
        if (uri != null) {
            mHistoryApiAdapter.deleteItem(mDbAdapter.getItemByLocalId(id));
        }
    }

    private URI getURI(long id) {
        HistoryDBModel model = mDbAdapter.getItemByLocalId(id);
        return model == null ? null : model.getURI();
    }

    /**
     * Callback that reloads the history view after a change.
     */
    public interface NotifyHistoryChanger {
        void notifyHistoryChanger();
    }

}
