/*
 * Runs ssh key writes through ApiAdapterAbstract's status rules, with the key database adapter
 * injected by Guice.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Local writes of ssh keys for the next sync.
 */
public class SshKeyApiAdapter extends ApiAdapterAbstract<SshKeyDBModel> {

    @Inject
    public SshKeyApiAdapter(SshKeyDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
