/*
 * Stores, updates and deletes SSH config rows, each linking to an SSH identity and a startup
 * snippet by id. addSshConfig creates or reuses the identity through SshIdentityManager before
 * posting the config. updateSshConfig copies the plain settings onto the stored row, settles the
 * identity and snippet links and writes the row back. deleteSshConfig removes a non-visible
 * identity together with the config. All methods are static and reach their adapters through
 * SAFactory.
 */
package com.server.auditor.ssh.client.utils.managers;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.models.SshConfig;

public class SshConfigManager {

    /**
     * Returns null for a null config, otherwise the id from postItem. The startup snippet is only
     * referenced by its id and is never created here.
     */
    public static Long addSshConfig(SshConfig sshConfig) {
        Long sshConfigInDBId = null;
        if (sshConfig != null) {
            Long sshIdentityId = SshIdentityManager.addSshIdentity(sshConfig.getSshIdentity());
            Long startupSnippetId = null;
            if (sshConfig.getStartupSnippet() != null) {
                startupSnippetId = sshConfig.getStartupSnippet().getId();
            }
            SshConfigDBModel sshConfigDBModel = sshConfig.createDBModel(sshIdentityId, startupSnippetId);
            sshConfigInDBId = SAFactory.getInstance().getSshConfigApiAdapter().postItem(sshConfigDBModel);
        }

        return sshConfigInDBId;
    }

    /**
     * localId must name a stored row, since its fields are read without a null check. Returns that
     * row's local id.
     */
    public static long updateSshConfig(long localId, SshConfig newSshConfig) {
        SshConfigDBModel oldSshConfigDBModel = SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(localId);
        // patchSshConfig changes and returns the same loaded object, so dbModel and
        // oldSshConfigDBModel are one instance. The identity and snippet ids read below are still
        // the stored values because the patch leaves them alone.
        SshConfigDBModel dbModel = patchSshConfig(oldSshConfigDBModel, newSshConfig);
        dbModel.setIdOnServer(oldSshConfigDBModel.getIdOnServer());
        // work with identity
        if (newSshConfig.getSshIdentity() != null && dbModel.getSshIdentityId() != null && newSshConfig.getSshIdentity().getId() == dbModel.getSshIdentityId()) {
            dbModel.setSshIdentityId(SshIdentityManager.updateSshIdentity(oldSshConfigDBModel.getSshIdentityId(), newSshConfig));
        } else if (newSshConfig.getSshIdentity() == null) {
            if (oldSshConfigDBModel.getSshIdentityId() != null) {
                dbModel.setSshIdentityId(SshIdentityManager.updateSshIdentity(oldSshConfigDBModel.getSshIdentityId(), newSshConfig));
            }
        } else {
            Long oldIdentityIdInDatabase = oldSshConfigDBModel.getSshIdentityId();
            if (oldIdentityIdInDatabase != null) { // если был SshIdentity
                SshIdentityDBModel identityDBModel = SAFactory.getInstance().getSshIdentityDBAdapter().getItemByLocalId(oldIdentityIdInDatabase);
                // Only identities not marked visible are deleted; visible ones stay stored.
                if (!identityDBModel.isVisible()) {
                    SshIdentityManager.deleteSshIdentity(oldIdentityIdInDatabase);
                }
            }
            dbModel.setSshIdentityId(SshIdentityManager.addSshIdentity(newSshConfig.getSshIdentity()));
        }
        // work with snippet
        if (newSshConfig.getStartupSnippet() != null && dbModel.getStartupSnippetId() != null && newSshConfig.getStartupSnippet().getId() != dbModel.getStartupSnippetId()) {
            dbModel.setStartupSnippetId(newSshConfig.getStartupSnippet().getId());
        } else if (newSshConfig.getStartupSnippet() == null) {
            dbModel.setStartupSnippetId(null);
        } else if (dbModel.getStartupSnippetId() == null) {
            dbModel.setStartupSnippetId(newSshConfig.getStartupSnippet().getId());
        }

        SAFactory.getInstance().getSshConfigApiAdapter().putItem(dbModel);
        return dbModel.getIdInDatabase();
    }

    /**
     * The row must exist. A linked non-visible identity is deleted before the config row; a
     * visible one is kept.
     */
    public static void deleteSshConfig(long id) {
        SshConfigDBModel sshConfigDBModel = SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(id);
        if (sshConfigDBModel.getSshIdentityId() != null) {
            SshIdentityDBModel identityDBModel = SAFactory.getInstance().getSshIdentityDBAdapter().getItemByLocalId(sshConfigDBModel.getSshIdentityId());
            if (!identityDBModel.isVisible()) {
                SAFactory.getInstance().getSshIdentityApiAdapter().deleteItem(identityDBModel);
            }
        }
        SAFactory.getInstance().getSshConfigApiAdapter().deleteItem(sshConfigDBModel);
    }

    /**
     * Copies only terminal and connection settings. The identity, snippet and server ids are left
     * for the caller, and the same object passed in is returned.
     */
    private static SshConfigDBModel patchSshConfig(SshConfigDBModel newDBModel, SshConfig sshConfig) {

        newDBModel.setCharset(sshConfig.getCharset());
        newDBModel.setColorScheme(sshConfig.getColorScheme());
        newDBModel.setFontSize(sshConfig.getFontSize());
        newDBModel.setIsCursorBlink(sshConfig.isIsCursorBlink());
        newDBModel.setIsPortForwarding(sshConfig.isIsPortForwarding());
        newDBModel.setPort(sshConfig.getPort());
        newDBModel.setKeepAlivePackages(sshConfig.getKeepAlivePackages());
        newDBModel.setStrictCheckHostKey(sshConfig.isStrictCheckHostKey());
        newDBModel.setTimeout(sshConfig.getTimeout());
        newDBModel.setUseSshKey(sshConfig.isUseSshKey());

        return newDBModel;
    }
}
