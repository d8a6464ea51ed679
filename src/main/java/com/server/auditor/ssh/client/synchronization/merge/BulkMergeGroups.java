/*
 * Merges groups from the server into the local group table. Each group is built from its label,
 * and its SSH config and parent group references are resolved to local ids. It is stamped with its
 * server id, update time and status 0. It is written by local id if present, otherwise by server
 * id. Deletions go by server id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class BulkMergeGroups extends BulkDataMergeService <GroupFullData> {

    private SshConfigDBAdapter mSshConfigDBAdapter = SAFactory.getInstance().getSshConfigDBAdapter();
    private GroupDBAdapter mGroupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();

    @Override
    public void mergeFirstTime(GroupFullData item) {
        mergeDefaultTime(item);
    }

    @Override
    public void mergeDefaultTime(GroupFullData groupData) {
        if (groupData != null) {
            WithRecourseId groupModelId = groupData.getParentGroupId();
            WithRecourseId sshConfigId = groupData.getSshConfigId();
            GroupDBModel dbModel;
            SshConfigDBModel sshCongigModel;
            dbModel = new GroupDBModel(groupData.getLabel());
            // A reference that finds no local config is set to null explicitly. With no reference
            // at all, the setter is not called and the constructor's default stays.
            if (sshConfigId != null) {
                sshCongigModel = mSshConfigDBAdapter.getItemByRemoteId(sshConfigId.getId());
                if (sshCongigModel != null) {
                    dbModel.setSshConfigId(sshCongigModel.getIdInDatabase());
                } else {
                    dbModel.setSshConfigId(null);
                }
            }
            // This lookup only finds groups already stored. A child processed before its parent
            // gets a null parent.
            if (groupModelId != null) {
                GroupDBModel groupModel = mGroupDBAdapter.getItemByRemoteId(groupModelId.getId());
                if (groupModel != null) {
                    dbModel.setParentGroupId(groupModel.getIdInDatabase());
                } else {
                    dbModel.setParentGroupId(null);
                }
            }
            dbModel.setIdOnServer(groupData.getId());
            dbModel.setUpdatedAtTime(groupData.getUpdatedAt());
            dbModel.setStatus(0);
            // Without a local id the row is matched by server id. Otherwise the local id is set on
            // the model and used as the key.
            if (groupData.getLocalId() == null) {
                mGroupDBAdapter.editByRemoteId(groupData.getId(), dbModel);
            } else {
                dbModel.setIdInDatabase(groupData.getLocalId());
                mGroupDBAdapter.editByLocalId(groupData.getLocalId(), dbModel);
            }
        }
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Each server id in the delete set removes the matching local group.
        for (Long id : deleteSet.groups) {
            mGroupDBAdapter.removeItemByRemoteId(id);
        }
    }

}
