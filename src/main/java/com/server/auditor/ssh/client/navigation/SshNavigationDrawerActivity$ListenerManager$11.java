/*
 * Forwards search text to the activity's doSearch both on every text change and on submit, so
 * results follow the query as it is typed.
 */
package com.server.auditor.ssh.client.navigation;

import android.support.v7.widget.SearchView;

class SshNavigationDrawerActivity$ListenerManager$11 implements SearchView.OnQueryTextListener {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$11(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public boolean onQueryTextSubmit(String str) {
        listenerManager.activity.doSearch(str);
        // Returning true marks the query as handled, so SearchView takes no default action on
        // submit.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String str) {
        listenerManager.activity.doSearch(str);
        return true;
    }

}
