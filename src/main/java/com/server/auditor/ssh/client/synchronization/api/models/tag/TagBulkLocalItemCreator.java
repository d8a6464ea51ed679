/*
 * Turns a TagDBModel row into a TagBulkLocal that carries the title, local database id and
 * updated-at time. Validate.notNull rejects a null row with NullPointerException before any field
 * is read.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

final class TagBulkLocalItemCreator implements BulkApiAdapter.BulkItemCreator<Tag, TagDBModel> {

    @Override
    public Tag createItem(TagDBModel source) {
        Validate.notNull(source);

        return new TagBulkLocal(
                source.getTitle(),
                source.getIdInDatabase(),
                source.getUpdatedAtTime());
    }
}
