/*
 * Merges SSH config records from the server into the local config table, with first and default
 * merges handled identically. initDBModel converts each item. Numeric fields the server sent as 0
 * are stored as null and mark the row with status 1. The identity and startup snippet references
 * are resolved from server ids to local database ids. The row is then written by local id when the
 * item carries one, otherwise by server id. Deletions remove rows by server id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class BulkMergeConfigs extends BulkDataMergeService <SshConfigFullData> {

    /**
     * Each adapter is fetched once per instance from the SAFactory singleton.
     */
    private SnippetDBAdapter mSnippetDBAdapter = SAFactory.getInstance().getSnippetDBAdapter();
    private SshConfigDBAdapter mSshConfigDBAdapter = SAFactory.getInstance().getSshConfigDBAdapter();
    private SshIdentityDBAdapter mSshIdentityDBAdapter = SAFactory.getInstance().getSshIdentityDBAdapter();

    @Override
    public void mergeFirstTime(SshConfigFullData item) {
        // A first-time merge needs no extra handling here.
        mergeDefaultTime(item);
    }

    @Override
    public void mergeDefaultTime(SshConfigFullData sshConfigData) {
        if (sshConfigData != null) {
            SshConfigDBModel sshConfigDBModel = initDBModel(sshConfigData);
            // Items without a local id are matched by server id. With a local id, the model takes
            // that id so the edit targets the existing local row.
            if (sshConfigData.getLocalId() == null) {
                mSshConfigDBAdapter.editByRemoteId(sshConfigData.getId(), sshConfigDBModel);
            } else {
                sshConfigDBModel.setIdInDatabase(sshConfigData.getLocalId());
                mSshConfigDBAdapter.editByLocalId(sshConfigData.getLocalId(), sshConfigDBModel);
            }
        }
    }

    private SshConfigDBModel initDBModel(SshConfigFullData sshConfigData) {
        SshConfigDBModel result;

        WithRecourseId sshIdentityId = sshConfigData.getSshIdentityId();
        WithRecourseId startupSnippetId = sshConfigData.getStartupSnippetId();

        result = new SshConfigDBModel();
        // Status starts at 0. Any of the four numeric setters below may raise it to 1. For
        // example, port 0 with every other value set yields a null port and status 1.
        result.setStatus(0);
        setPort(sshConfigData, result);
        setFontSize(sshConfigData, result);
        // The four boolean options are not taken from the server data and are always written as
        // null.
        temporarySetBooleanFileds(result);
        setTimeot(sshConfigData, result);
        setKeepAlivePackages(sshConfigData, result);

        result.setColorScheme(VariablesConverter.convertFromApiColorScheme(sshConfigData.getColorScheme()));
        result.setCharset(sshConfigData.getCharset());
        result.setIdOnServer(sshConfigData.getId());
        result.setUpdatedAtTime(sshConfigData.getUpdatedAt());

        // When identities are synced, the reference is looked up by server id. An identity not yet
        // stored locally leaves the field unset.
        if (SyncServiceHelper.isIdentitySynced()) {
            if (sshIdentityId != null) {
                SshIdentityDBModel sshIdentityModel = mSshIdentityDBAdapter.getItemByRemoteId(sshIdentityId.getId());
                if (sshIdentityModel != null) {
                    result.setSshIdentityId(sshIdentityModel.getIdInDatabase());
                }
            }
        } else {
            // Otherwise the identity id already stored on the existing local row is carried over,
            // so the merge does not drop it. Items without a local id get none.
            if(sshConfigData.getLocalId()!=null) {
                SshConfigDBModel sshConfigDBModel = mSshConfigDBAdapter.getItemByLocalId(sshConfigData.getLocalId());
                if (sshConfigDBModel.getSshIdentityId() != null) {
                    result.setSshIdentityId(sshConfigDBModel.getSshIdentityId());
                }
            }
        }

        // This only finds snippets already present locally. An unknown snippet leaves the startup
        // snippet unset.
        if (startupSnippetId != null) {
            SnippetDBModel startupSnippetModel = mSnippetDBAdapter.getItemByRemoteId(startupSnippetId.getId());
            if (startupSnippetModel != null) {
                result.setStartupSnippetId(startupSnippetModel.getIdInDatabase());
            }
        }

        return result;
    }

    /**
     * Same rule as setPort.
     */
    private void setKeepAlivePackages(SshConfigFullData sshConfigData, SshConfigDBModel result) {
        Integer keepAlivePackages = sshConfigData.getKeepAlivePackages();
        if (keepAlivePackages != null && keepAlivePackages == 0) {
            result.setKeepAlivePackages(null);
            result.setStatus(1);
        } else {
            result.setKeepAlivePackages(keepAlivePackages);
        }
    }

    /**
     * Same rule as setPort, applied to the timeout.
     */
    private void setTimeot(SshConfigFullData sshConfigData, SshConfigDBModel result) {
        Integer timeout = sshConfigData.getTimeout();
        if (timeout != null && timeout == 0) {
            result.setTimeout(null);
            result.setStatus(1);
        } else {
            result.setTimeout(timeout);
        }
    }

    /** Resets the boolean fields to null. */
    private void temporarySetBooleanFileds(SshConfigDBModel result) {
        result.setStrictCheckHostKey(null);
        result.setUseSshKey(null);
        result.setIsPortForwarding(null);
        result.setIsCursorBlink(null);
    }

    /**
     * Same rule as setPort, applied to the font size.
     */
    private void setFontSize(SshConfigFullData sshConfigData, SshConfigDBModel result) {
        Integer fontSize = sshConfigData.getFontSize();
        if (fontSize != null && fontSize == 0) {
            result.setFontSize(null);
            result.setStatus(1);
        } else {
            result.setFontSize(fontSize);
        }
    }

    /**
     * null passes through and leaves status unchanged. 0 becomes null and sets status 1. Any other
     * value, for example 22, is copied as is.
     */
    private void setPort(SshConfigFullData sshConfigData, SshConfigDBModel result) {
        Integer port = sshConfigData.getPort();
        if (port != null && port == 0) {
            result.setPort(null);
            result.setStatus(1);
        } else {
            result.setPort(port);
        }
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Each server id listed in the delete set removes the matching local row.
        for (Long id : deleteSet.sshConfigs) {
            mSshConfigDBAdapter.removeItemByRemoteId(id);
        }
    }

}
