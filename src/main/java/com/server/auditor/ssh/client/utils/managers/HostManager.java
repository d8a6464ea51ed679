/*
 * Creates, edits and removes hosts together with the SSH config, SSH identity and group rows they
 * point to. Dependents are written before the host row that stores their ids: host edits hand
 * config work to SshConfigManager, which hands identity work to SshIdentityManager. Writes go
 * through API adapters taken from SAFactory. Adding or updating a host then starts a full sync,
 * while password changes and deletes do not. getHostTitle is a static display helper that uses no
 * stored state.
 */
package com.server.auditor.ssh.client.utils.managers;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.exceptions.EditConnectionException;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshIdentityApiAdapter;

public class HostManager {

    /**
     * Helper that addHost and updateHost ask for a full sync; the second constructor replaces it.
     */
    private SyncServiceHelper mSyncServiceHelper;

    /**
     * These fields are filled from the SAFactory singleton before any constructor body runs. DB
     * adapters are used for reads and API adapters for every insert, update and delete.
     */
    protected HostsDBAdapter mHostsDBAdapter = SAFactory.getInstance().getHostDBAdapter();
    protected HostsApiAdapter mHostsApiAdapter = SAFactory.getInstance().getHostsApiAdapter();

    protected SshConfigDBAdapter mSshConfigDbAdapter = SAFactory.getInstance().getSshConfigDBAdapter();
    protected SshConfigApiAdapter mSshConfigApiAdapter = SAFactory.getInstance().getSshConfigApiAdapter();

    protected SshIdentityDBAdapter mSshIdentityDBAdapter = SAFactory.getInstance().getSshIdentityDBAdapter();
    protected SshIdentityApiAdapter mSshIdentityApiAdapter = SAFactory.getInstance().getSshIdentityApiAdapter();

    public HostManager() {
        mSyncServiceHelper = SAFactory.getInstance().getSyncServiceHelper();
    }

    /**
     * Uses the given sync helper instead of the factory's one.
     */
    public HostManager(SyncServiceHelper syncServiceHelper) {
        // Runs the default constructor first so every field is set, then overwrites the factory's
        // helper with the given one.
        this();
        mSyncServiceHelper = syncServiceHelper;
    }

    /**
     * The SSH config is saved first; a null config yields a null id. The group is resolved next,
     * then the host row is posted with both ids. Returns the new local id narrowed to int.
     */
    public int addHost(Host newHost) {
        final Long sshConfigId = SshConfigManager.addSshConfig(newHost.getSshConfig());
        Long connectionGroupId = null;
        if (newHost.getGroup() != null) {
            connectionGroupId = newHost.getGroup().getIdInDatabase();
            // A group id of zero or less marks an unsaved group, so it is inserted and its new id
            // is used instead.
            if (connectionGroupId <= 0) {
                connectionGroupId = SAFactory.getInstance().getGroupDBAdapter().add(newHost.getGroup());
            }
        }

        HostDBModel hostDBModel = newHost.createDBModel(sshConfigId, connectionGroupId);
        Long hostLocalId = mHostsApiAdapter.postItem(hostDBModel);
        mSyncServiceHelper.startFullSync();
        return hostLocalId.intValue();
    }

    /**
     * Throws EditConnectionException when no row exists for oldHostId. Otherwise patches the
     * stored row with the edited host, settles its SSH config and writes it back.
     */
    public boolean updateHost(long oldHostId, Host host) throws EditConnectionException {
        HostDBModel oldHostDBItem = mHostsDBAdapter.getItemByLocalId(oldHostId);
        if (oldHostDBItem == null) {
            throw new EditConnectionException("Old Host DB is not found");
        }
        // The edited host takes the old local id before the stored row is patched.
        host.setId(oldHostId);
        HostDBModel newHostDBItem = host.patchHostDBModel(oldHostDBItem);
        // Config cases: had one and now none, so delete it and clear the link; had one and still
        // has one, so update it and keep the id returned; had none, so add the new config or leave
        // the link null.
        if (oldHostDBItem.hasSshConfig()) {
            if (host.getSshConfig() == null) {
                SshConfigManager.deleteSshConfig(oldHostDBItem.getSshConfigId());
                newHostDBItem.setSshConfigId(null);
            } else {
                newHostDBItem.setSshConfigId(SshConfigManager.updateSshConfig(oldHostDBItem.getSshConfigId(), host.getSshConfig()));
            }
        } else {
            newHostDBItem.setSshConfigId(host.getSshConfig() != null ? SshConfigManager.addSshConfig(host.getSshConfig()) : null);
        }
        long hostDBModelId = mHostsApiAdapter.putItem(newHostDBItem);
        mSyncServiceHelper.startFullSync();
        // Reports success only when putItem returned exactly 1.
        return hostDBModelId == 1;
    }

    /**
     * Follows the host's identity to its stored identity row and writes the new password there.
     * Returns false when the host, its identity or the identity row is missing.
     */
    public boolean updatePassword(long identityIdInDatabase, String newPassword) {
        Host hostDB = mHostsDBAdapter.getApplicationModel(identityIdInDatabase);
        if (hostDB != null && hostDB.getSshIdentity() != null) {
            final long sshIdentityIdDB = hostDB.getSshIdentity().getId();
            SshIdentityDBModel sshIdentityDB = mSshIdentityDBAdapter.getItemByLocalId(sshIdentityIdDB);
            if (sshIdentityDB != null) {
                sshIdentityDB.setPassword(newPassword);
                mSshIdentityApiAdapter.putItem(sshIdentityDB);
                return true;
            }
        }

        return false;
    }

    /**
     * The row for dbId must exist, since its config id is read directly. The config is removed
     * first, which also drops a non-visible identity, and then the host row.
     */
    public void deleteHost(long dbId) {
        HostDBModel dbModel = mHostsDBAdapter.getItemByLocalId(dbId);
        if (dbModel.getSshConfigId() != null) {
            SshConfigManager.deleteSshConfig(dbModel.getSshConfigId());
        }
        mHostsApiAdapter.deleteItem(dbModel);
    }

    public static String getHostTitle(Host host) {
        String connectionTitle;
        if (!TextUtils.isEmpty(host.getAlias())) {
            connectionTitle = host.getAlias();
        } else if (!TextUtils.isEmpty(host.getUser())) {
            if (host.getPort() != null && host.getPort() != 0) {
                connectionTitle = String.format("%s@%s:%d", host.getUser(), host.getHost(), host.getPort());
            } else {
                connectionTitle = String.format("%s@%s", host.getUser(), host.getHost());
            }
        } else {
            connectionTitle = host.getHost();
        }
        return connectionTitle;
    }
}
