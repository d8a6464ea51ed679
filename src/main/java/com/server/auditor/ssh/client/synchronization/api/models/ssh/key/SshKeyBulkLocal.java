/*
 * Bulk key entry that also carries the row's local database id, serialized as local_id. The bulk
 * adapter uses BULK_CREATOR to turn SshKeyDBModel rows into these entries. mId has no getter, so
 * its value reaches the output only through Gson.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter.BulkItemCreator;

public class SshKeyBulkLocal extends SshKeyBulk {

    public static final BulkItemCreator<SshKeyBulk, SshKeyDBModel> BULK_CREATOR = new SshKeyBulkLocalCreator();

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public SshKeyBulkLocal(String label, String passphrase, String privateKey, String publicKey, Long id, String updatedAt) {
        super(label, passphrase, privateKey, publicKey, updatedAt);
        mId = id;
    }
}
