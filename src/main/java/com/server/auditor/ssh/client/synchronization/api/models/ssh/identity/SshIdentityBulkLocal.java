/*
 * Bulk identity item that adds the local database row id, sent under local_id. BULK_CREATOR builds
 * one from a SshIdentityDBModel and passes the row id, while the superclass constructor resolves
 * the SSH key reference against the local key table. Parceling appends the id after all the
 * SshIdentityBulk data, so the Parcel constructor reads it last.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class SshIdentityBulkLocal extends SshIdentityBulk implements Parcelable {

    /**
     * Boxed, and Gson by default leaves a null field out, but both constructors set it from a
     * primitive long.
     */
    @Expose
    @SerializedName("local_id")
    private Long mId;

    public SshIdentityBulkLocal(String username, String title, String password, Long sshKeyId, long localId, String updatedAt, boolean isVisible) {
        super(username, title, password, sshKeyId, updatedAt, isVisible);
        mId = localId;
    }

    public SshIdentityBulkLocal(Parcel in) {
        super(in);
        // Must come after super(in) because writeToParcel writes the id after the superclass data;
        // reading it earlier would shift every following field.
        mId = in.readLong();
    }

    public static final Creator<SshIdentityBulkLocal> CREATOR = new Creator<SshIdentityBulkLocal>() {
        @Override
        public SshIdentityBulkLocal createFromParcel(Parcel in) {
            return new SshIdentityBulkLocal(in);
        }

        @Override
        public SshIdentityBulkLocal[] newArray(int size) {
            return new SshIdentityBulkLocal[size];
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
     * Converts a stored identity row into a request item; Validate.notNull throws
     * NullPointerException for a null model before any getter runs.
     */
    public static final BulkApiAdapter.BulkItemCreator<SshIdentityBulk, SshIdentityDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SshIdentityBulk, SshIdentityDBModel>() {
        @Override
        public SshIdentityBulk createItem(SshIdentityDBModel identityDBModel) {
            Validate.notNull(identityDBModel);
            return new SshIdentityBulkLocal(identityDBModel.getUsername(), identityDBModel.getTitle(),
                                            identityDBModel.getPassword(), identityDBModel.getSshKeyId(),
                                            identityDBModel.getIdInDatabase(), identityDBModel.getUpdatedAtTime(),
                                            identityDBModel.isVisible());
        }
    };


}
