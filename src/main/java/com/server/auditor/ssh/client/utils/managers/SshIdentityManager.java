/*
 * Creates, links, updates and deletes SSH identity rows used by SSH configs. An identity with a
 * positive id is treated as already stored and linked by that id. Any other identity is built into
 * a new row with username, password, title and an optional key id, then posted through the
 * identity API adapter. The visible flag decides what may be removed or rewritten: only
 * non-visible identities are deleted or overwritten, while a visible one is linked by its own id.
 */
package com.server.auditor.ssh.client.utils.managers;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;

public class SshIdentityManager {

    /**
     * Returns null for null input and the existing id when it is positive. Otherwise returns the
     * id of a newly posted row, copying the key id when a key is set.
     */
    public static Long addSshIdentity(SshIdentity sshIdentity) {
        Long sshIdentityId;
        if (sshIdentity == null) {
            sshIdentityId = null;
        } else {
            if (sshIdentity.getId() > 0) {
                sshIdentityId = sshIdentity.getId();
            } else {
                SshIdentityDBModel sshIdentityDBModel = new SshIdentityDBModel(
                        sshIdentity.getUsername(),
                        sshIdentity.getPassword(),
                        sshIdentity.getTitle(),
                        false
                );
                if (sshIdentity.getSshKey() != null) {
                    sshIdentityDBModel.setSshKeyId(sshIdentity.getSshKey().getIdInDatabase());
                }
                sshIdentityId = SAFactory.getInstance().getSshIdentityApiAdapter().postItem(sshIdentityDBModel);
            }
        }
        return sshIdentityId;
    }

    /**
     * The host row must exist. Makes sure the host has an SSH config, then points that config at
     * the identity: an existing one by id, or a newly posted one.
     */
    public static void addIdentityToHost(long connectionDBId, SshIdentity sshIdentity) {
        HostDBModel hostDBModel = SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(connectionDBId);
        SshConfigDBModel sshConfigDBModel;
        // add to ssh config
        if (hostDBModel.getSshConfigId() == null) {
            sshConfigDBModel = new SshConfigDBModel();
            // The empty config is inserted straight through the DB adapter. Its returned id is
            // stored on the model so the host link and the later putItem both refer to that row.
            sshConfigDBModel.setIdInDatabase(SAFactory.getInstance().getSshConfigDBAdapter().add(sshConfigDBModel));
            // register new SshConfig in db
            hostDBModel.setSshConfigId(sshConfigDBModel.getIdInDatabase());
            SAFactory.getInstance().getHostsApiAdapter().putItem(hostDBModel);
        } else {
            sshConfigDBModel = SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(hostDBModel.getSshConfigId());
        }

        if (sshIdentity.getId() > 0) {
            sshConfigDBModel.setSshIdentityId(sshIdentity.getId());
            SAFactory.getInstance().getSshConfigApiAdapter().putItem(sshConfigDBModel);
        } else {
            SshIdentityDBModel sshIdentityDBModel = new SshIdentityDBModel(
                    sshIdentity.getUsername(),
                    sshIdentity.getPassword(),
                    sshIdentity.getTitle(),
                    sshIdentity.getSshKey() == null ? null : sshIdentity.getSshKey().getIdInDatabase(),
                    sshIdentity.isVisible()
            );

            Long identity = SAFactory.getInstance().getSshIdentityApiAdapter().postItem(sshIdentityDBModel);
            // link the host's SshConfig to the new SshIdentity
            sshConfigDBModel.setSshIdentityId(identity);
            SAFactory.getInstance().getSshConfigApiAdapter().putItem(sshConfigDBModel);
        }
    }

    /**
     * Returns the id the config should link to. A visible identity gives its own id; a non-visible
     * one overwrites the old row and gives oldSshIdentityId. No identity gives null and deletes
     * the old row if it is non-visible. The old row must exist unless the new identity is visible.
     */
    public static Long updateSshIdentity(long oldSshIdentityId, SshConfig sshConfig) {
        Long sshIdentityId = null;
        SshIdentityDBModel oldDBModel = SAFactory.getInstance().getSshIdentityDBAdapter().getItemByLocalId(oldSshIdentityId);
        if (sshConfig != null && sshConfig.getSshIdentity() != null) {
            SshIdentity sshIdentity = sshConfig.getSshIdentity();
            if (sshConfig.getSshIdentity().isVisible()) {
                sshIdentityId = sshIdentity.getId();
            } else {
                SshIdentityDBModel sshIdentityDBModel = new SshIdentityDBModel(
                        sshIdentity.getUsername(),
                        sshIdentity.getPassword(),
                        sshIdentity.getTitle(),
                        sshIdentity.getSshKey() != null ? Long.valueOf(sshIdentity.getSshKey().getIdInDatabase()) : sshIdentityId,
                        sshIdentity.isVisible()
                );
                // Timestamp, local id and server id come from the stored row, so the rewritten row
                // keeps the old row's ids on the device and the server.
                sshIdentityDBModel.setUpdatedAtTime(oldDBModel.getUpdatedAtTime());
                sshIdentityDBModel.setIdInDatabase(oldSshIdentityId);
                sshIdentityDBModel.setIdOnServer(oldDBModel.getIdOnServer());
                SAFactory.getInstance().getSshIdentityApiAdapter().putItem(sshIdentityDBModel);
                // if input ssh_config has SshIdentity, from this function send old SshIdentity.id
                sshIdentityId = oldSshIdentityId;
            }
        } else {
            if (!oldDBModel.isVisible()) {
                SshIdentityManager.deleteSshIdentity(oldSshIdentityId);
            }
        }

        return sshIdentityId;
    }

    /**
     * Loads the row by local id and deletes it through the API adapter; the row must exist.
     */
    public static void deleteSshIdentity(long id) {
        SshIdentityDBModel sshIdentityDBModel = SAFactory.getInstance().getSshIdentityDBAdapter().getItemByLocalId(id);
        SAFactory.getInstance().getSshIdentityApiAdapter().deleteItem(sshIdentityDBModel);
    }
}
