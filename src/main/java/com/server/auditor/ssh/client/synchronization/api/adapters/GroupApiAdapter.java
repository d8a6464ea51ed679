/*
 * Binds the shared local write rules of ApiAdapterAbstract to the group table, with Guice
 * supplying the group database adapter through the constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

/**
 * Local writes of groups for the next sync.
 */
public class GroupApiAdapter extends ApiAdapterAbstract<GroupDBModel> {

    @Inject
    public GroupApiAdapter(GroupDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
