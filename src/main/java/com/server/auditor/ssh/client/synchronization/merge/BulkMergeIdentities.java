/*
 * Merges SSH identities from the server into the local identity table. initDBModel builds the row
 * from username, password, label, server id, update time and visibility, and resolves the SSH key
 * reference to a local id. mergeDefaultTime then writes it by local id or by server id. First and
 * default merges are the same. Deletions go by server id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.identity.SshIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class BulkMergeIdentities extends BulkDataMergeService <SshIdentityFullData> {

    private SshKeyDBAdapter mSshKeyDBAdapter = SAFactory.getInstance().getSshKeyDBAdapter();
    private SshIdentityDBAdapter mSshIdentityDBAdapter = SAFactory.getInstance().getSshIdentityDBAdapter();

    @Override
    public void mergeFirstTime(SshIdentityFullData item) {
        mergeDefaultTime(item);
    }

    @Override
    public void mergeDefaultTime(SshIdentityFullData sshIdentityData) {
        if (sshIdentityData != null) {
            // Without a local id the row is matched by server id. Otherwise the local id is set on
            // the model and used as the key.
            SshIdentityDBModel sshIdentityDBModel = initDBModel(sshIdentityData);
            if (sshIdentityData.getLocalId() == null) {
                mSshIdentityDBAdapter.editByRemoteId(sshIdentityData.getId(), sshIdentityDBModel);
            } else {
                sshIdentityDBModel.setIdInDatabase(sshIdentityData.getLocalId());
                mSshIdentityDBAdapter.editByLocalId(sshIdentityData.getLocalId(), sshIdentityDBModel);
            }
        }
    }

    private SshIdentityDBModel initDBModel(SshIdentityFullData sshIdentityData) {
        SshIdentityDBModel result;
        WithRecourseId sshKeyId = sshIdentityData.getSshKeyId();

        // The fifth argument, 0, is the status passed to the constructor.
        result = new SshIdentityDBModel(sshIdentityData.getUsername(),
                sshIdentityData.getPassword(),
                sshIdentityData.getLabel(),
                sshIdentityData.getId(),
                0,
                sshIdentityData.getUpdatedAt(),
                sshIdentityData.isVisible()
        );
        // Only keys already stored locally resolve. Otherwise the key link is left at the
        // constructor's default.
        if (sshKeyId != null) {
            SshKeyDBModel sshKeyModel = mSshKeyDBAdapter.getItemByRemoteId(sshKeyId.getId());
            if (sshKeyModel != null) {
                result.setSshKeyId(sshKeyModel.getIdInDatabase());
            }
        }

        return result;
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Each server id in the delete set removes the matching local identity.
        for (Long id : deleteSet.sshIdentities) {
            mSshIdentityDBAdapter.removeItemByRemoteId(id);
        }
    }

}
