/*
 * Bulk identity item that adds the identity's server id, sent under id. BULK_CREATOR builds one
 * from a SshIdentityDBModel using getIdOnServer, and the superclass constructor resolves the SSH
 * key reference against the local key table. It differs from the local variant only in which id it
 * carries and its JSON name. The id is parceled after all the SshIdentityBulk data and read back
 * in that place.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class SshIdentityBulkRemote extends SshIdentityBulk implements Parcelable {

    /**
     * Sent as id, where the local variant uses local_id; both constructors set it from a primitive
     * long.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    public SshIdentityBulkRemote(String username, String title, String password, Long sshKeyId, long remoteId, String updatedAt, boolean isVisible) {
        super(username, title, password, sshKeyId, updatedAt, isVisible);
        mId = remoteId;
    }

    public SshIdentityBulkRemote(Parcel in) {
        super(in);
        // Read after super(in) to match writeToParcel, which writes the id after the superclass
        // fields.
        mId = in.readLong();
    }

    public static final Creator<SshIdentityBulkRemote> CREATOR = new Creator<SshIdentityBulkRemote>() {
        @Override
        public SshIdentityBulkRemote createFromParcel(Parcel in) {
            return new SshIdentityBulkRemote(in);
        }

        @Override
        public SshIdentityBulkRemote[] newArray(int size) {
            return new SshIdentityBulkRemote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mId);
    }

    /**
     * Converts a stored identity row into a request item keyed by its server id; Validate.notNull
     * throws NullPointerException for a null model before any getter runs.
     */
    public static final BulkApiAdapter.BulkItemCreator<SshIdentityBulk, SshIdentityDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SshIdentityBulk, SshIdentityDBModel>() {
        @Override
        public SshIdentityBulk createItem(SshIdentityDBModel identityDBModel) {
            Validate.notNull(identityDBModel);
            return new SshIdentityBulkRemote(identityDBModel.getUsername(), identityDBModel.getTitle(),
                                             identityDBModel.getPassword(), identityDBModel.getSshKeyId(),
                                             identityDBModel.getIdOnServer(), identityDBModel.getUpdatedAtTime(),
                                             identityDBModel.isVisible());
        }
    };

}
