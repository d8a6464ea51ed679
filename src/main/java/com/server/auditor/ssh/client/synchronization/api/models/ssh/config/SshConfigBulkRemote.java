/*
 * Gives the bulk sync payload of SSH settings an id key holding the row's server id. BULK_CREATOR
 * maps an SshConfigDBModel to this type, passing every setting, the linked identity and snippet
 * ids and the update time to the constructor. There SshConfigBulk resolves the links against the
 * local database. The parcel form appends the id after everything the parent writes.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class SshConfigBulkRemote extends SshConfigBulk
        implements Parcelable {

    public static final BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshConfigDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshConfigDBModel>() {

        @Override
        public SshConfigBulk createItem(SshConfigDBModel dbItem) {
            // A null row fails here with NullPointerException before any getter runs.
            Validate.notNull(dbItem);
            // Same argument list as the local variant except the last id, which is the server id
            // cast to long and boxed, so it is serialized under the id key.
            return new SshConfigBulkRemote(dbItem.getColorScheme(),
                    dbItem.getPort(),
                    dbItem.getFontSize(),
                    dbItem.isStrictCheckHostKey(),
                    dbItem.isUseSshKey(),
                    dbItem.getTimeout(),
                    dbItem.isIsPortForwarding(),
                    dbItem.getKeepAlivePackages(),
                    dbItem.getCharset(),
                    dbItem.isIsCursorBlink(),
                    dbItem.getSshIdentityId(),
                    dbItem.getStartupSnippetId(),
                    (long) dbItem.getIdOnServer(),
                    dbItem.getUpdatedAtTime()
            );
        }
    };

    @Expose
    @SerializedName("id")
    private Long mId;

    public SshConfigBulkRemote(String colorScheme, Integer port, Integer fontSize, Boolean isStrictCheckHostKey,
            Boolean isUseSshKey, Integer timeout, Boolean isPortForwarding, Integer keepAlivePackages,
            String charset, Boolean isCursorBlink, Long sshIdentityId, Long snippetId, Long id, String updatedAt) {
        super(colorScheme, port, fontSize, isStrictCheckHostKey, isUseSshKey, timeout, isPortForwarding,
                keepAlivePackages, isCursorBlink, charset,
                sshIdentityId, snippetId, updatedAt);
        mId = id;
    }

    public SshConfigBulkRemote(Parcel in){
        super(in);
        // This must stay the last read, mirroring writeToParcel, which writes the id after the
        // parent's fields.
        mId = in.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mId);
    }

    public static final Parcelable.Creator<SshConfigBulkRemote> CREATOR = new Parcelable.Creator<SshConfigBulkRemote>() {
        @Override
        public SshConfigBulkRemote createFromParcel(Parcel in) {
            return new SshConfigBulkRemote(in);
        }

        @Override
        public SshConfigBulkRemote[] newArray(int size) {
            return new SshConfigBulkRemote[size];
        }
    };
}
