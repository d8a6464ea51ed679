/*
 * Merges snippets from the server into the local snippet table, storing label, expression, server
 * id, status 0 and update time. Each snippet is written by local id or by server id. Deletions go
 * by server id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;

public class BulkMergeSnippets extends BulkDataMergeService <SnippetFullData> {

    private SnippetDBAdapter mSnippetDBAdapter = SAFactory.getInstance().getSnippetDBAdapter();

    @Override
    public void mergeFirstTime(SnippetFullData item) {
        mergeDefaultTime(item);
    }

    @Override
    public void mergeDefaultTime(SnippetFullData snippetData) {
        if (snippetData != null) {
            // The fourth argument, 0, is the status given to every merged snippet.
            SnippetDBModel snippetDBModel = new SnippetDBModel(
                    snippetData.getLabel(),
                    snippetData.getExpression(),
                    snippetData.getId(),
                    0,
                    snippetData.getUpdatedAt()
            );
            // Without a local id the row is matched by server id. Otherwise the local id is set on
            // the model and used as the key.
            if (snippetData.getLocalId() == null) {
                mSnippetDBAdapter.editByRemoteId(snippetData.getId(), snippetDBModel);
            } else {
                snippetDBModel.setIdInDatabase(snippetData.getLocalId());
                mSnippetDBAdapter.editByLocalId(snippetData.getLocalId(), snippetDBModel);
            }
        }
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Each server id in the delete set removes the matching local snippet.
        for (Long id : deleteSet.snippets) {
            mSnippetDBAdapter.removeItemByRemoteId(id);
        }
    }

}
