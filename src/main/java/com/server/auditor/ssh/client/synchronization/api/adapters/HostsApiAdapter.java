/*
 * Connects ApiAdapterAbstract to the hosts table, with Guice injecting the hosts database adapter
 * that every write goes through.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;

/**
 * Local writes of hosts for the next sync.
 */
public class HostsApiAdapter extends ApiAdapterAbstract<HostDBModel> {

    @Inject
    public HostsApiAdapter(HostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
