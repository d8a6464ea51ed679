/*
 * Stores the application context in a static field at start-up and then runs
 * DataLoadingHelper.mergeOldData. Callers with no Context of their own read that field through the
 * static getter.
 */
package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;

import com.server.auditor.ssh.client.database.DataLoadingHelper;

/**
 * The application: keeps the application context for code that has none, and on start loads the
 * stored state (data of the previous app, keys, login).
 */
public class ServerauditorApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is set before mergeOldData, so code run during the merge can already reach
        // it through the getter. Before onCreate the getter returns null.
        sContext = getApplicationContext();
        DataLoadingHelper.mergeOldData(this);
    }

    public static Context getServerAuditorAppContext() {
        return sContext;
    }
}
