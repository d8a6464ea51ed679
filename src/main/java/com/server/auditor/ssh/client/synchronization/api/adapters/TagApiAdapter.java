/*
 * Applies the shared local write rules to tag rows, with Guice providing the tag database adapter.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * Local writes of tags for the next sync.
 */
public class TagApiAdapter extends ApiAdapterAbstract<TagDBModel> {

    @Inject
    public TagApiAdapter(TagDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
