/*
 * Builds one SshKeyBulkLocal from a database row, taking label, passphrase, both keys, the local
 * database id and the updated-at time straight from the model.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

final class SshKeyBulkLocalCreator implements BulkApiAdapter.BulkItemCreator<SshKeyBulk, SshKeyDBModel> {

    @Override
    public SshKeyBulk createItem(SshKeyDBModel source) {
        // Throws NullPointerException for a null row before any getter runs. Unlike SshKey's model
        // constructor, null field values pass through unchanged and are not replaced with empty
        // strings.
        Validate.notNull(source);

        return new SshKeyBulkLocal(source.getLabel(),
                source.getPassphrase(),
                source.getPrivateKey(),
                source.getPublicKey(),
                source.getIdInDatabase(),
                source.getUpdatedAtTime());
    }
}
