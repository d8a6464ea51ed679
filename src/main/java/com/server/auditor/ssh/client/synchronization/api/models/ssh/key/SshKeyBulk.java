/*
 * Adds an updated_at timestamp string to the key fields, so Gson writes it next to the label,
 * passphrase and keys. It does not override writeToParcel, so the timestamp is not part of the
 * Parcel form.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SshKeyBulk extends SshKey {

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public SshKeyBulk(String label, String passphrase, String privateKey, String publicKey, String updatedAt) {
        super(label, passphrase, privateKey, publicKey);
        mUpdatedAt = updatedAt;
    }
}
