package com.server.auditor.ssh.client.navigation;

import android.content.DialogInterface;

class SshNavigationDrawerActivity$11 implements DialogInterface.OnClickListener {
    final SshNavigationDrawerActivity this$0;

    SshNavigationDrawerActivity$11(SshNavigationDrawerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is the positive button
        if (which == -1) {
            // Connections are closed before history is removed, and listeners are notified last so
            // they reload the emptied store.
            this.this$0.closeAllConnections();
            this.this$0.mHistoryDbAdapter.remove(null);
            this.this$0.mListenerManager.historyChangeListener.notifyHistoryChanger();
        }
        dialog.cancel();
        dialog.dismiss();
    }
}
