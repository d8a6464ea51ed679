/*
 * Ties ApiAdapterAbstract's change and delete marking to the ssh identity table, with Guice
 * injecting the identity database adapter.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;

/**
 * Local writes of ssh identities for the next sync.
 */
public class SshIdentityApiAdapter extends ApiAdapterAbstract<SshIdentityDBModel> {

    @Inject
    public SshIdentityApiAdapter(SshIdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
