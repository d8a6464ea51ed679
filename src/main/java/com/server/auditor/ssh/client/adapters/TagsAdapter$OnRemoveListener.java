package com.server.auditor.ssh.client.adapters;

import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * Callback told which tag was removed after the adapter has dropped it from its lists.
 */
public interface TagsAdapter$OnRemoveListener {
    public void onRemove(TagDBModel item);
}
