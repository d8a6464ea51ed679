/*
 * Base IntentService for push handling. processMessage starts a partial sync through the shared
 * sync helper only when the "info" extra exactly matches the partial-sync text. sendNotification
 * does nothing here.
 */
package com.server.auditor.ssh.client.notifications;

import android.app.IntentService;
import android.os.Bundle;

import com.server.auditor.ssh.client.app.SAFactory;

public abstract class AwesomeSyncService extends IntentService{

    private static final String PARTIAL_SYNC_INFO = "Terminal data updated!";

    public AwesomeSyncService(String name) {
        super(name);
    }

    protected void sendNotification(String msg) {

    }

    protected void processMessage(Bundle extras) {
        if (extras.containsKey("info") && PARTIAL_SYNC_INFO.equals(extras.getString("info"))){
            startPartialSync();
        }
    }

    protected void startPartialSync(){
        SAFactory.getInstance().getSyncServiceHelper().startPartialSync();
    }
}
