/*
 * Stores the tag–host links received from the sync server. Each link names its host and tag by
 * server id, and both are mapped to local rows before the link is written. When either row is
 * missing locally the link is skipped, so hosts and tags have to be merged before their links for
 * those links to be kept. First and later merges behave the same, and deletions remove links by
 * server id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;

public class BulkMergeTagHosts extends BulkDataMergeService<TagHostFullData> {
    public BulkMergeTagHosts() {
        super();
    }

    private TagHostDBAdapter mTagHostDBAdapter =
            SAFactory.getInstance().getTagHostDBAdapter();

    @Override
    public void mergeFirstTime(TagHostFullData object) {
        // There is no label to match on for a link, so the first merge uses the same path as later
        // merges.
        mergeDefaultTime(object);
    }

    @Override
    public void mergeDefaultTime(TagHostFullData tagHostBaseModel) {

        if(tagHostBaseModel != null) {
            // Both ids are server-side ids and are resolved to local rows just below.
            int hostId = tagHostBaseModel.getHostId();
            int tagId = tagHostBaseModel.getTagId();
            HostDBModel hostDBModel = SAFactory.getInstance().getHostDBAdapter().
                    getItemByRemoteId(hostId);
            TagDBModel tagDBModel = SAFactory.getInstance().getTagDBAdapter().
                    getItemByRemoteId(tagId);
            // When the host or the tag is not stored locally yet, the link is dropped without any
            // error or retry.
            if(hostDBModel != null && tagDBModel != null) {
                // The stored link refers to the local database ids of the tag and host, not their
                // server ids, and has status 0.
                TagHostDBModel model = new TagHostDBModel(
                        tagDBModel.getIdInDatabase(),
                        hostDBModel.getIdInDatabase(),
                        tagHostBaseModel.getId(),
                        tagHostBaseModel.getUpdatedAt(),
                        0
                );
                TagHostDBAdapter tagHostDBAdapter = SAFactory.getInstance().
                        getTagHostDBAdapter();
                // With no local id the link is matched by its server id. Otherwise that local row
                // is overwritten and the model takes its id.
                if (tagHostBaseModel.getLocalId() == null) {
                    tagHostDBAdapter.editByRemoteId(tagHostBaseModel.getId(), model);
                } else {
                    model.setIdInDatabase(tagHostBaseModel.getLocalId());
                    tagHostDBAdapter.editByLocalId(
                            tagHostBaseModel.getLocalId().intValue(), model);
                }
            }
        }
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Each entry is a server id of a link. An empty list removes nothing.
        for (Long tagHostId : deleteSet.tagHosts) {
            mTagHostDBAdapter.removeItemByRemoteId(tagHostId);
        }
    }
}
