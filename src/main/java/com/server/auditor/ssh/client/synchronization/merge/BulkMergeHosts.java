/*
 * Merges hosts from the server into the local hosts table. Each host gets its label, icon and
 * address, an OS type resolved from the OS name, and local ids for its SSH config and group found
 * through their server ids. It is then written by local id or by server id. Deletions go by server
 * id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory.OsModelType;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory.SupportedOS;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class BulkMergeHosts extends BulkDataMergeService <HostFullData> {

    private HostsDBAdapter mHostsDBAdapter = SAFactory.getInstance().getHostDBAdapter();
    private SshConfigDBAdapter mSshConfigDBAdapter = SAFactory.getInstance().getSshConfigDBAdapter();
    private GroupDBAdapter mGroupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();

    @Override
    public void mergeFirstTime(HostFullData item) {
        mergeDefaultTime(item);
    }

    @Override
    public void mergeDefaultTime(HostFullData hostData) {
        if (hostData != null) {

            WithRecourseId sshConfigId = hostData.getSshConfig();
            WithRecourseId hostGroupId = hostData.getGroup();

            HostDBModel hostDBModel;
            SshConfigDBModel sshCongigModel;

            hostDBModel = new HostDBModel(hostData.getLabel(),
                    hostData.getIcon(),
                    hostData.getAddress());

            // Resolution order: the name as an OsModelType constant, then as a SupportedOS
            // constant mapped to its OsModelType, else none. valueOf is case-sensitive, so a name
            // matching neither constant exactly ends as none.
            if (!TextUtils.isEmpty(hostData.getOsName())) {
                try {
                    hostDBModel.setmOsModelType(OsModelType.valueOf(hostData.getOsName()));
                } catch (IllegalArgumentException exc) {
                    try {
                        hostDBModel.setmOsModelType(SupportedOS.valueOf(hostData.getOsName()).getOsModelType());
                    } catch (IllegalArgumentException innerExc) {
                        hostDBModel.setmOsModelType(OsModelType.none);
                    }
                }
            } else {
                hostDBModel.setmOsModelType(OsModelType.none);
            }

            // With no reference the config link is reset. A reference with no local match leaves
            // the constructor's default untouched.
            if (sshConfigId != null) {
                sshCongigModel = mSshConfigDBAdapter.getItemByRemoteId(sshConfigId.getId());
                if (sshCongigModel != null) {
                    hostDBModel.setSshConfigId(sshCongigModel.getIdInDatabase());
                }
            } else {
                hostDBModel.resetSshConfigId();
            }
            // Same pattern for the group: reset when absent, unchanged when the server id has no
            // local group.
            if (hostGroupId != null) {
                GroupDBModel groupModel = mGroupDBAdapter.getItemByRemoteId(hostGroupId.getId());
                if (groupModel != null) {
                    hostDBModel.setGroupId(groupModel.getIdInDatabase());
                }
            } else {
                hostDBModel.resetGroupId();
            }
            hostDBModel.setIdOnServer(hostData.getId());
            hostDBModel.setUpdatedAtTime(hostData.getUpdatedAt());
            // Stored with status 0, the value every merge class in this package writes for
            // server-sourced rows.
            hostDBModel.setStatus(0);
            // Without a local id the row is matched by server id. Otherwise the local id is set on
            // the model and used as the key.
            if (hostData.getLocalId() == null) {
                mHostsDBAdapter.editByRemoteId(hostData.getId(), hostDBModel);
            } else {
                hostDBModel.setIdInDatabase(hostData.getLocalId());
                mHostsDBAdapter.editByLocalId(hostData.getLocalId(), hostDBModel);
            }
        }
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Each server id in the delete set removes the matching local host.
        for (Long id : deleteSet.hosts) {
            mHostsDBAdapter.removeItemByRemoteId(id);
        }
    }

}
