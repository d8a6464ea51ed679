/*
 * Builds a TagBulkRemote from a database row using its title, server id and updated-at time. It
 * differs from TagBulkLocalItemCreator only in which id it takes.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

/**
 * Uses getIdOnServer as the value serialized under "id" for remote bulk requests.
 */
final class TagBulkRemoteItemCreator implements BulkApiAdapter.BulkItemCreator<Tag, TagDBModel> {
    @Override
    public Tag createItem(TagDBModel source) {
        // Throws NullPointerException for a null row before any getter is called.
        Validate.notNull(source);

        return new TagBulkRemote(
                source.getTitle(),
                source.getIdOnServer(),
                source.getUpdatedAtTime());
    }
}
