/*
 * Applies SSH keys received from the sync server to the local key table through one adapter. The
 * first merge matches incoming keys to local rows by label: it adds a key when no row has that
 * label, links a matching row to the server id, and keeps a conflicting row aside (status 1)
 * before adding the server copy. Later merges overwrite a row found by local id when one is given,
 * otherwise by server id. Deletions remove rows by the server ids listed in the delete set.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;

public class BulkMergeSshKeys extends BulkDataMergeService<SshKeyFullData> {
    public BulkMergeSshKeys() {
        super();
    }

    /**
     * Resolved once when the instance is constructed. mergeFirstTime and deleteItems use this
     * field, while mergeDefaultTime asks the factory again on each call.
     */
    private SshKeyDBAdapter mSshKeyDBAdapter =
            SAFactory.getInstance().getSshKeyDBAdapter();

    @Override
    public void mergeFirstTime(SshKeyFullData sshKeyBaseModel) {

        // A null item is ignored, so nothing is read or written.
        if(sshKeyBaseModel != null) {
            // Which of the three outcomes below happens (insert, relink or back up) depends only
            // on whether a local key already has this label and whether its content matches.
            SshKeyDBModel sshKeyDBModel = mSshKeyDBAdapter.getStorageKeysByLabel(
                    sshKeyBaseModel.getLabel());

            // Built before the branch because both insert paths use it; it carries the server id
            // and status 0.
            SshKeyDBModel sshKeyDBModel_new = new SshKeyDBModel(
                    sshKeyBaseModel.getLabel(),
                    sshKeyBaseModel.getPassphrase(),
                    sshKeyBaseModel.getPrivateKey(),
                    sshKeyBaseModel.getPublicKey(),
                    sshKeyBaseModel.getCreatedTime(),
                    sshKeyBaseModel.getId(),
                    0
            );

            sshKeyDBModel_new.setUpdatedAtTime(sshKeyBaseModel.getUpdatedAt());

            // No local key uses this label, so the server key is inserted as a new row.
            if (sshKeyDBModel == null) {
                mSshKeyDBAdapter.add(sshKeyDBModel_new);
            } else {
                // key with same label exists in DB
                if (sshKeyDBModel.equalsByLabelPrivatePublicAndPassphrase(sshKeyBaseModel)) {
                    // edit id and status
                    sshKeyDBModel.setIdOnServer(sshKeyBaseModel.getId());
                    // The existing row is kept and only its sync fields change, so its local id
                    // stays valid for anything that refers to it.
                    sshKeyDBModel.setStatus(0);
                    // Created and updated times are taken from the server so the local row matches
                    // the server copy.
                    sshKeyDBModel.setDateTime(sshKeyBaseModel.getCreatedTime());
                    sshKeyDBModel.setUpdatedAtTime(sshKeyBaseModel.getUpdatedAt());
                    // The local id is a long narrowed to int here, so ids above Integer.MAX_VALUE
                    // would wrap.
                    mSshKeyDBAdapter.editByLocalId(
                            Long.valueOf(sshKeyDBModel.getIdInDatabase()).intValue(),
                            sshKeyDBModel);
                } else {
                    // backup previous key
                    mSshKeyDBAdapter.setStatusByLocalId(sshKeyDBModel.getIdInDatabase(), 1);
                    sshKeyDBModel_new.setBackuped();
                    mSshKeyDBAdapter.add(sshKeyDBModel_new);
                }
            }
        }
    }

    @Override
    public void mergeDefaultTime(SshKeyFullData sshKeyBaseModel) {

        if(sshKeyBaseModel != null) {
            SshKeyDBModel model = new SshKeyDBModel(
                    sshKeyBaseModel.getLabel(),
                    sshKeyBaseModel.getPassphrase(),
                    sshKeyBaseModel.getPrivateKey(),
                    sshKeyBaseModel.getPublicKey(),
                    sshKeyBaseModel.getCreatedTime(),
                    sshKeyBaseModel.getId(),
                    0
                    );
            model.setUpdatedAtTime(sshKeyBaseModel.getUpdatedAt());
            SshKeyDBAdapter sshKeyDBAdapter = SAFactory.getInstance().
                    getSshKeyDBAdapter();
            // With no local id the row is found by server id. Otherwise the local id is also set
            // on the model, so the edit writes to exactly that row.
            if (sshKeyBaseModel.getLocalId() == null) {
                sshKeyDBAdapter.editByRemoteId(sshKeyBaseModel.getId(), model);
            } else {
                model.setIdInDatabase(sshKeyBaseModel.getLocalId());
                sshKeyDBAdapter.editByLocalId(sshKeyBaseModel.getLocalId().intValue(), model);
            }
        }
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Each entry is a server id. An empty list deletes nothing.
        for (Long sshKeyId : deleteSet.sshKeys) {
            mSshKeyDBAdapter.removeItemByRemoteId(sshKeyId);
        }
    }
}
