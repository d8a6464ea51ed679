/*
 * Gives ssh config rows the shared write and delete rules of ApiAdapterAbstract, with the ssh
 * config database adapter supplied by Guice.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;

/**
 * Local writes of ssh configs for the next sync.
 */
public class SshConfigApiAdapter extends ApiAdapterAbstract<SshConfigDBModel> {

    @Inject
    public SshConfigApiAdapter(SshConfigDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
