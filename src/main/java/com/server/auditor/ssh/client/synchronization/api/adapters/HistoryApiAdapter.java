/*
 * Applies the shared status marking and delete rules of ApiAdapterAbstract to history rows, with
 * the history database adapter injected by Guice.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.adapters.HistoryDBAdapter;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;

/**
 * Local writes of history. History is not part of the bulk sync, so it stays on this device.
 */
public class HistoryApiAdapter extends ApiAdapterAbstract<HistoryDBModel> {

    @Inject
    public HistoryApiAdapter(HistoryDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
