/*
 * Reloads the history list from the database for the activity's current URIs and pushes it into
 * the history adapter.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.history.OnHistoryItemStateListener;
import com.server.auditor.ssh.client.models.History;

import java.util.List;

class SshNavigationDrawerActivity$ListenerManager$4 implements OnHistoryItemStateListener.NotifyHistoryChanger {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$4(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void notifyHistoryChanger() {
        // The activity's mCurrentUris list is passed to the query, and notifyDataSetChanged after
        // setItems makes the list redraw with the new items.
        List<History> itemsForBaseAdapter = listenerManager.activity.mHistoryDbAdapter.getItemsForBaseAdapter(listenerManager.activity.mCurrentUris);
        listenerManager.activity.mHistoryAdapter.setItems(itemsForBaseAdapter);
        listenerManager.activity.mHistoryAdapter.notifyDataSetChanged();
    }

}
