/*
 * Gives tag-to-host link rows the status marking of ApiAdapterAbstract, with Guice injecting the
 * tag host database adapter.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

/**
 * Local writes of tag links for the next sync.
 */
public class TagHostApiAdapter extends ApiAdapterAbstract<TagHostDBModel> {

    @Inject
    public TagHostApiAdapter(TagHostDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
