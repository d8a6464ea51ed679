/*
 * Gives the bulk sync payload of SSH settings a local_id key holding the row's id in the local
 * database. BULK_CREATOR is the entry point: it reads every setting from an SshConfigDBModel and
 * passes them, with the linked identity and snippet ids and the update time, to the constructor,
 * where SshConfigBulk resolves the links. The parcel form appends the id after everything the
 * parent writes.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class SshConfigBulkLocal extends SshConfigBulk
        implements Parcelable {

    public static final BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshConfigDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshConfigDBModel>() {

        @Override
        public SshConfigBulk createItem(SshConfigDBModel dbItem) {
            // Validate.notNull throws NullPointerException at once for a null row, before any
            // getter is called.
            Validate.notNull(dbItem);
            // Argument order here follows this class's constructor, where cursor blink comes
            // before charset. The row's database id goes in, boxed, as the Long local id.
            return new SshConfigBulkLocal(dbItem.getColorScheme(),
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
                    Long.valueOf(dbItem.getIdInDatabase()),
                    dbItem.getUpdatedAtTime()
            );
        }
    };

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public SshConfigBulkLocal(String colorScheme, Integer port, Integer fontSize, Boolean isStrictCheckHostKey,
            Boolean isUseSshKey, Integer timeout, Boolean isPortForwarding, Integer keepAlivePackages,
            String charset, Boolean isCursorBlink, Long sshIdentityId, Long snippetId, Long id, String updatedAt) {
        super(colorScheme, port, fontSize, isStrictCheckHostKey, isUseSshKey, timeout, isPortForwarding,
                keepAlivePackages, isCursorBlink, charset,
                sshIdentityId, snippetId, updatedAt);
        // Serialized under local_id, which tells this payload apart from the remote variant's id
        // key.
        mId = id;
    }

    public SshConfigBulkLocal(Parcel in){
        super(in);
        // Read after all parent fields, the same place writeToParcel puts it, so the two must keep
        // that order.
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

    public static final Parcelable.Creator<SshConfigBulkLocal> CREATOR = new Parcelable.Creator<SshConfigBulkLocal>() {
        @Override
        public SshConfigBulkLocal createFromParcel(Parcel in) {
            return new SshConfigBulkLocal(in);
        }

        @Override
        public SshConfigBulkLocal[] newArray(int size) {
            return new SshConfigBulkLocal[size];
        }
    };
}
