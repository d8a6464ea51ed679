/*
 * Routes snippet creates, edits and deletes through ApiAdapterAbstract, with Guice handing in the
 * snippet database adapter.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/**
 * Local writes of snippets for the next sync.
 */
public class SnippetApiAdapter extends ApiAdapterAbstract<SnippetDBModel> {

    @Inject
    public SnippetApiAdapter(SnippetDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
