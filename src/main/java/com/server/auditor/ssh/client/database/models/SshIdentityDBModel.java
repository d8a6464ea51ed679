/*
 * Maps an ssh identity between a database row, a Parcel and the app's SshIdentity object. The
 * Cursor constructor decrypts the password with LocaleCryptor and toContentValues encrypts it
 * again, so the field holds plain text between a read and a write. SyncableModel supplies the sync
 * columns, and its constructor and writeToParcel run before this class adds its own fields. The
 * row stores a local key id. getSshIdentityDBModelWithExternalReferences swaps it for the key's
 * server id before upload, and convertToSshIdnetity looks the key up by that local id.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.encryption.LocaleCryptor;
import com.server.auditor.ssh.client.models.SshIdentity;

/**
 * Username, password and optional key. A visible identity is shared and listed; a hidden one
 * belongs to a single ssh config. The password is plain text here and encrypted in the row.
 */
public class SshIdentityDBModel extends SyncableModel {

    private String mUsername;
    private String mPassword;
    private String mTitle;
    /**
     * Null means the identity has no key; toContentValues then writes SQL NULL, and the Cursor
     * constructor restores null from it.
     */
    private Long mSshKeyId = null;
    private boolean mIsVisible;

    /**
     * Keeps the SyncableModel defaults: no local row, not on the server, and marked as changed
     * locally.
     */
    public SshIdentityDBModel() {
        super();
    }

    public SshIdentityDBModel(String username, String password, String title, boolean visible) {
        mUsername = username;
        mPassword = password;
        mTitle = title;
        mIsVisible = visible;
    }

    public SshIdentityDBModel(String username, String password, String title, Long sshKeyId, boolean visible) {
        this(username, password, title, visible);
        mSshKeyId = sshKeyId;
    }

    /**
     * Built from server data, so the key id stays null and the advanced sync ids are left unset.
     */
    public SshIdentityDBModel(String username, String password, String title, long idOnServer, int status,
                              String updatedAt, boolean visible) {
        super(idOnServer, null, status);
        mUsername = username;
        mPassword = password;
        mTitle = title;
        mUpdatedAt = updatedAt;
        mIsVisible = visible;
    }

    public SshIdentityDBModel(Cursor cursor) {
        super(cursor);
        // The index is looked up once because it is used twice: for the null check and for the
        // read.
        int sshKeyIdIndex = cursor.getColumnIndex(Column.SSH_KEY_ID);
        mUsername = cursor.getString(cursor.getColumnIndex(Column.USERNAME));
        mPassword = new LocaleCryptor().decrypt(cursor.getString(cursor.getColumnIndex(Column.PASSWORD)));
        mTitle = cursor.getString(cursor.getColumnIndex(Column.TITLE));
        // Without this check a NULL column would not come back as null, and "no key" could not be
        // told apart from a real key id.
        if (!cursor.isNull(sshKeyIdIndex)) {
            mSshKeyId = cursor.getLong(sshKeyIdIndex);
        }
        // The flag is stored as an integer, and any value other than 1 reads as hidden.
        mIsVisible = cursor.getInt(cursor.getColumnIndex(Column.IS_VISIBLE)) == 1;
    }

    /**
     * Loads the row and, for sending to the server, replaces the local key id with the key's
     * server id where it has one.
     */
    public static SshIdentityDBModel getSshIdentityDBModelWithExternalReferences(Cursor cursor) {
        SshIdentityDBModel sshIdentityDBModel = new SshIdentityDBModel(cursor);
        // An identity without a key has nothing to translate.
        if (sshIdentityDBModel.mSshKeyId != null) {
            SshKeyDBModel sshKeyDBModel = SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(sshIdentityDBModel.mSshKeyId);
            // A key that is missing, or not yet on the server (-1), keeps its local id. Example:
            // local key 5 with server id 120 becomes 120, while local key 7 with server id -1
            // stays 7.
            if (sshKeyDBModel != null && sshKeyDBModel.mIdOnServer != -1L) {
                sshIdentityDBModel.mSshKeyId = sshKeyDBModel.mIdOnServer;
            }
        }
        return sshIdentityDBModel;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put(Column.USERNAME, mUsername);
        // Encryption happens on every write, so callers hand over and read back plain text only.
        contentValues.put(Column.PASSWORD, new LocaleCryptor().encrypt(mPassword));
        contentValues.put(Column.TITLE, mTitle);
        contentValues.put(Column.SSH_KEY_ID, mSshKeyId);
        // SQLite stores the boolean as 1 or 0, which matches the == 1 test in the Cursor
        // constructor.
        contentValues.put(Column.IS_VISIBLE, mIsVisible);
        return contentValues;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getTitle() {
        return mTitle;
    }

    public Long getSshKeyId() {
        return mSshKeyId;
    }

    /**
     * Should be a local key id whenever the model is converted, because convertToSshIdnetity
     * resolves it with getItemByLocalId.
     */
    public void setSshKeyId(Long sshKeyId) {
        mSshKeyId = sshKeyId;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    /**
     * The key is looked up by its local id; a missing key row gives an identity without key.
     */
    public SshIdentity convertToSshIdnetity() {
        SshKeyDBModel sshKeyDBModel = null;
        if (mSshKeyId != null) {
            sshKeyDBModel = SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(mSshKeyId);
        }
        // mId passes on the local row id, which is -1 for a model that was never stored.
        return new SshIdentity(mTitle, mUsername, mPassword, sshKeyDBModel, mId, mIsVisible);
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    public SshIdentityDBModel(Parcel in) {
        super(in);
        mUsername = in.readString();
        mPassword = in.readString();
        mTitle = in.readString();
        // readValue with the Long class loader can restore a null key id, which readLong could
        // not.
        mSshKeyId = (Long) in.readValue(Long.class.getClassLoader());
        mIsVisible = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base sync fields go first, and the Parcel constructor reads them back first through
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeString(mTitle);
        dest.writeValue(mSshKeyId);
        dest.writeInt(mIsVisible ? 1 : 0);
    }

    /**
     * Android uses this to rebuild identities from a Parcel, calling the Parcel constructor.
     */
    public static final Parcelable.Creator<SshIdentityDBModel> CREATOR = new Parcelable.Creator<SshIdentityDBModel>() {
        @Override
        public SshIdentityDBModel createFromParcel(Parcel source) {
            return new SshIdentityDBModel(source);
        }

        @Override
        public SshIdentityDBModel[] newArray(int size) {
            return new SshIdentityDBModel[size];
        }
    };
}
