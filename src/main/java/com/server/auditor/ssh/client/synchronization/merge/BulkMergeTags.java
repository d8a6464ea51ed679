/*
 * Applies tags received from the sync server to the local tag table. The first merge looks up a
 * local tag by label: it inserts the server tag when none exists, or attaches the server id,
 * status 0 and update time to the existing row. Later merges overwrite a row by local id when
 * given, otherwise by server id. Deletions remove tags by server id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;

public class BulkMergeTags extends BulkDataMergeService<TagFullData> {
    public BulkMergeTags() {
        super();
    }

    /**
     * Created with the instance and used by mergeFirstTime and deleteItems. mergeDefaultTime
     * fetches its own adapter.
     */
    private TagDBAdapter mTagDBAdapter =
            SAFactory.getInstance().getTagDBAdapter();

    @Override
    public void mergeFirstTime(TagFullData tagBaseModel) {

        if(tagBaseModel != null) {
            // The label is the only key used to recognise a tag that already exists locally before
            // the first sync.
            TagDBModel tagDBModel = mTagDBAdapter.getDBItemByLabel(
                    tagBaseModel.getLabel()
            );

            TagDBModel tagDBModel_new = new TagDBModel(
                    tagBaseModel.getLabel(),
                    tagBaseModel.getUpdatedAt(),
                    tagBaseModel.getId(),
                    0
            );

            // No local tag with this label, so the server tag is added with its server id and
            // status 0.
            if (tagDBModel == null) {
                mTagDBAdapter.add(tagDBModel_new);
            } else {
                // tag with same label exists in DB
                if (tagDBModel.getTitle().equals(tagDBModel_new.getTitle())) {
                    // edit id and status
                    tagDBModel.setIdOnServer(tagBaseModel.getId());
                    tagDBModel.setStatus(0);
                    tagDBModel.setUpdatedAtTime(tagBaseModel.getUpdatedAt());
                    // The local long id is cast to int for the adapter call.
                    mTagDBAdapter.editByLocalId((int)tagDBModel.getIdInDatabase(), tagDBModel);
                }
            }
        }
    }

    @Override
    public void mergeDefaultTime(TagFullData tagBaseModel) {

        if(tagBaseModel != null) {
            TagDBModel model = new TagDBModel(
                    tagBaseModel.getLabel(),
                    tagBaseModel.getUpdatedAt(),
                    tagBaseModel.getId(),
                    0
            );
            TagDBAdapter tagDBAdapter = SAFactory.getInstance().getTagDBAdapter();

            // A missing local id means the row is located by server id. Otherwise that local row
            // is targeted and the model takes the same id.
            if (tagBaseModel.getLocalId() == null) {
                tagDBAdapter.editByRemoteId(tagBaseModel.getId(), model);
            } else {
                model.setIdInDatabase(tagBaseModel.getLocalId());
                tagDBAdapter.editByLocalId(tagBaseModel.getLocalId().intValue(), model);
            }
        }
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        for (Long tagId : deleteSet.tags) {
            mTagDBAdapter.removeItemByRemoteId(tagId);
        }
    }
}
