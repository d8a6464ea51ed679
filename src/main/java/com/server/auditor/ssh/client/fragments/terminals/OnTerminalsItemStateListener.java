/*
 * Routes actions on terminal list items to the live SSH connections, the stored history and the
 * host/URI helper, then asks the list to refresh. A delete looks up the history row by local id.
 * If that row has a URI, it closes the matching live connection and deletes the row through the
 * history API adapter. Clone, edit and connect-to-select also end with one refresh call. The
 * add-to-hosts and change-and-connect handlers never call the notifier.
 */
package com.server.auditor.ssh.client.fragments.terminals;

import com.server.auditor.ssh.client.database.adapters.HistoryDBAdapter;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.interfaces.IOnChangeItemState;
import com.server.auditor.ssh.client.interfaces.IUriTemplateUser;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;

import java.net.URI;

public class OnTerminalsItemStateListener implements IOnChangeItemState {


    /**
     * Callback used to redraw the terminals list after an action changes it.
     */
    private final NotifyTerminalsChanger mNotifier;
    private final CurrentSshConnectionsManager mCurrentConnectionsManager;
    private final HistoryDBAdapter mDbAdapter;
    private final HistoryApiAdapter mHistoryApiAdapter;
    private final IUriTemplateUser mUriTemplateUser;

    public OnTerminalsItemStateListener(NotifyTerminalsChanger notifier, CurrentSshConnectionsManager currentConnectionsManager, HistoryDBAdapter dbAdapter, IUriTemplateUser uriTemplateUser, HistoryApiAdapter historyApiAdapter) {
        mNotifier = notifier;
        mCurrentConnectionsManager = currentConnectionsManager;
        mDbAdapter = dbAdapter;
        mUriTemplateUser = uriTemplateUser;
        mHistoryApiAdapter = historyApiAdapter;
    }


    @Override
    public void onEdit(long id) {
        mNotifier.notifyTerminalsChanged();
    }

    /**
     * Deletes without refreshing, so the array form of onDelete can refresh once for the whole
     * batch. An id with no stored row, or with a row that has no URI, is skipped: no connection is
     * closed and nothing is sent to the API adapter.
     */
    private void deleteNotNotify(long id) {

        URI uri = getURI(id);
        if (uri != null) {
            mCurrentConnectionsManager.closeConnection(uri, id);
            HistoryDBModel historyDBModel = mDbAdapter.getItemByLocalId(id);
            mHistoryApiAdapter.deleteItem(historyDBModel);
        }
    }

    @Override
    public void onDelete(long id) {
        deleteNotNotify(id);
        mNotifier.notifyTerminalsChanged();
    }

    @Override
    public void onClone(SshConnection connection) {
        mCurrentConnectionsManager.clone(connection);
        mNotifier.notifyTerminalsChanged();
    }

    @Override
    public void onDelete(long[] id) {
        // Ids are deleted in array order. The single refresh below still runs for an empty array.
        for (long curId : id) {
            deleteNotNotify(curId);
        }
        mNotifier.notifyTerminalsChanged();
    }

    @Override
    public void onConnectToSelect(SshConnection connection, long id) {
        mCurrentConnectionsManager.connectToSelectTag(connection);
        mNotifier.notifyTerminalsChanged();
    }

    @Override
    public void onAddConnectionToHost(SshConnection connection) {
        mUriTemplateUser.addToHosts(connection);
    }

    @Override
    public void onChangeAndConnect(SshConnection connection) {
        mUriTemplateUser.changeUriAndConnect(connection);
    }

    private URI getURI(long id) {
        HistoryDBModel model = mDbAdapter.getItemByLocalId(id);
        // Null when no history row exists for the id, which makes deleteNotNotify skip it.
        return model == null ? null : model.getURI();
    }

    public interface NotifyTerminalsChanger {
        public void notifyTerminalsChanged();
    }


}
