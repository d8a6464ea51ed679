/*
 * Handles a confirmation dialog. On the positive button it closes every open connection, removes
 * the connection history and tells the history listener to refresh. Any button cancels and
 * dismisses the dialog.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.DialogInterface;

class SshNavigationDrawerActivity$11 implements DialogInterface.OnClickListener {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$11(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is the positive button
        if (which == -1) {
            this.activity.closeAllConnections();
            this.activity.mHistoryDbAdapter.remove(null);
            // Listeners are notified only after the removal, so they read the updated history.
            this.activity.mListenerManager.historyChangeListener.notifyHistoryChanger();
        }
        dialog.cancel();
        dialog.dismiss();
    }
}
