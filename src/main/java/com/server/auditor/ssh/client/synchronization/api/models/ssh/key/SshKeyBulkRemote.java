/*
 * Builds the SSH key sync item that names a key by its server id, which Gson writes under "id"
 * next to the SshKeyBulk fields. BULK_CREATOR hands the mapping from a database model to
 * SshKeyBulkRemoteCreator.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter.BulkItemCreator;

/**
 * Bulk entry for a key the server already knows; id carries its server id.
 */
public class SshKeyBulkRemote extends SshKeyBulk {

    /**
     * One shared instance serves every call, since the creator has no fields.
     */
    public static final BulkItemCreator<SshKeyBulk, SshKeyDBModel> BULK_CREATOR = new SshKeyBulkRemoteCreator();

    @Expose
    @SerializedName("id")
    private Long mId;

    public SshKeyBulkRemote(String label, String passphrase, String privateKey, String publicKey, Long id, String updatedAt) {
        super(label, passphrase, privateKey, publicKey, updatedAt);
        mId = id;
    }
}
