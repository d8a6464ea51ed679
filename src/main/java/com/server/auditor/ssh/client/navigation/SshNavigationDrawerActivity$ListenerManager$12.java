/*
 * Responds to network state changes for the drawer activity. On connect it refreshes the drawer
 * and starts a full sync when pro mode is active, or only fetches the user profile when the user
 * is logged in without pro mode. On disconnect it asks the SSH service to close all connections.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.interfaces.IOnNetworkStateChanged;
import com.server.auditor.ssh.client.ssh.SshService;

class SshNavigationDrawerActivity$ListenerManager$12 implements IOnNetworkStateChanged {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$12(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void onNetworkConnected() {
        // Pro mode is tested first, so a logged-in pro user gets the full sync rather than just
        // the profile fetch; with neither flag set nothing happens.
        if (ServerAuditorStorage.getInstance().isProModeActive()) {
            listenerManager.activity.updateNavigationDrawerListView();
            SAFactory.getInstance().getSyncServiceHelper().startFullSync();
        } else if (ServerAuditorStorage.getInstance().isLogined()) {
            SAFactory.getInstance().getSyncServiceHelper().getUserProfile();
        }
    }

    @Override
    public void onNetworkDisconnected() {
        // The close request goes to SshService as an intent action passed through startService,
        // not as a direct method call.
        Intent intent = new Intent(listenerManager.activity, SshService.class);
        intent.setAction("com.valmenex.gloria.CLOSE_ALL_CONNECTION");
        listenerManager.activity.startService(intent);
    }

}
