/*
 * Turns one SshKeyDBModel into an SshKeyBulkRemote, copying the label, passphrase, both keys,
 * server id and update time; it is package-private and exposed as SshKeyBulkRemote.BULK_CREATOR.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

/**
 * Maps a database key model that has a server id to its bulk entry.
 */
final class SshKeyBulkRemoteCreator implements BulkApiAdapter.BulkItemCreator<SshKeyBulk, SshKeyDBModel> {

    @Override
    public SshKeyBulk createItem(SshKeyDBModel source) {
        // A null model fails here with NullPointerException rather than inside a getter.
        Validate.notNull(source);

        return new SshKeyBulkRemote(source.getLabel(),
                source.getPassphrase(),
                source.getPrivateKey(),
                source.getPublicKey(),
                source.getIdOnServer(),
                source.getUpdatedAtTime());
    }
}
