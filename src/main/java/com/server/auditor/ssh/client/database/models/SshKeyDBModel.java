/*
 * Maps a stored ssh key between a database row, a Parcel and the key data sent by the server. The
 * Cursor constructor decrypts the private key and passphrase with LocaleCryptor, and
 * toContentValues encrypts them again; the label and public key stay as they are. SyncableModel
 * handles the sync state, and its part of the values and of the Parcel comes first.
 * equalsByLabelPrivatePublicAndPassphrase compares a local key with server data, and setBackuped
 * renames a key and flags it for upload.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.encryption.LocaleCryptor;
import com.server.auditor.ssh.client.encryption.interfaces.RealCryptor;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.utils.CommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A stored ssh key. The model holds the key in plain text; the private key and the passphrase are
 * encrypted with the local key in the row.
 */
public class SshKeyDBModel extends SyncableModel {

    /**
     * Appended once per setBackuped call, so the label work becomes work (backup).
     */
    private static final String BACKUP_SUFFIX = " (backup)";

    private String mLabel;
    private String mPassphrase;
    private String mPrivateKey;
    private String mPublicKey;
    /**
     * Creation time as text. It is null for keys built without one, and toContentValues then
     * leaves its column out.
     */
    private String mDateTime;

    /**
     * No creation time is given, and the sync fields keep the SyncableModel defaults.
     */
    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey) {
        mLabel = label;
        mPassphrase = passphrase;
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
    }

    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey, String createdAt) {
        this(label, passphrase, privateKey, publicKey);
        mDateTime = createdAt;
    }

    /**
     * Built from server data with the server's id and status. The local id stays -1 until the row
     * is stored.
     */
    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey, String createdAt,
                         long idOnServer, int status) {
        super(idOnServer, null, status);
        mLabel = label;
        mPassphrase = passphrase;
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
        mDateTime = createdAt;
    }

    public SshKeyDBModel(Cursor cursor) {
        super(cursor);
        // One cryptor serves both decrypts of this row.
        RealCryptor cryptor = new LocaleCryptor();
        mLabel = cursor.getString(cursor.getColumnIndex(Column.TITLE));
        mPrivateKey = cryptor.decrypt(cursor.getString(cursor.getColumnIndex(Column.KEY_PRIVATE)));
        // The public key is stored without encryption, so it is read as is.
        mPublicKey = cursor.getString(cursor.getColumnIndex(Column.KEY_PUBLIC));
        mPassphrase = cryptor.decrypt(cursor.getString(cursor.getColumnIndex(Column.PASS_PHRASE)));
        mDateTime = cursor.getString(cursor.getColumnIndex(Column.DATETIME));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        // The same cryptor encrypts the private key and the passphrase, mirroring the Cursor
        // constructor.
        RealCryptor cryptor = new LocaleCryptor();
        contentValues.put(Column.TITLE, mLabel);
        contentValues.put(Column.KEY_PRIVATE, cryptor.encrypt(mPrivateKey));
        contentValues.put(Column.KEY_PUBLIC, mPublicKey);
        contentValues.put(Column.PASS_PHRASE, cryptor.encrypt(mPassphrase));
        // Left out when unset, so the column keeps its stored value or its default.
        if (mDateTime != null) {
            contentValues.put(Column.DATETIME, mDateTime);
        }
        return contentValues;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    public void setPassphrase(String passphrase) {
        mPassphrase = passphrase;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    /**
     * Renames a key kept beside a different local key of the same label, and marks it changed so
     * the new label goes to the server.
     */
    public void setBackuped() {
        // Each call appends the suffix again, so calling it twice gives two suffixes.
        mLabel = mLabel + BACKUP_SUFFIX;
        mStatus = 1;
    }

    /**
     * Null and empty text count as the same value.
     */
    public boolean equalsByLabelPrivatePublicAndPassphrase(SshKeyFullData sshKeyFullData) {
        // The comparison is case sensitive and covers only these four fields; ids and dates are
        // ignored. Example: a local null passphrase equals a server empty one, but labels Work and
        // work differ.
        return StringUtils.equals(CommonUtils.nullToEmptyString(mLabel), CommonUtils.nullToEmptyString(sshKeyFullData.getLabel()))
                && StringUtils.equals(CommonUtils.nullToEmptyString(mPrivateKey), CommonUtils.nullToEmptyString(sshKeyFullData.getPrivateKey()))
                && StringUtils.equals(CommonUtils.nullToEmptyString(mPublicKey), CommonUtils.nullToEmptyString(sshKeyFullData.getPublicKey()))
                && StringUtils.equals(CommonUtils.nullToEmptyString(mPassphrase), CommonUtils.nullToEmptyString(sshKeyFullData.getPassphrase()));
    }

    @Override
    public String toString() {
        // Returns the label as is, which may be null.
        return mLabel;
    }

    /**
     * Must read in the order writeToParcel writes: sync fields, label, passphrase, private key,
     * public key, date.
     */
    public SshKeyDBModel(Parcel in) {
        super(in);
        mLabel = in.readString();
        mPassphrase = in.readString();
        mPrivateKey = in.readString();
        mPublicKey = in.readString();
        mDateTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written first, matching the super(in) call in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(mLabel);
        dest.writeString(mPassphrase);
        dest.writeString(mPrivateKey);
        dest.writeString(mPublicKey);
        dest.writeString(mDateTime);
    }

    /**
     * Android uses this to rebuild keys from a Parcel, calling the Parcel constructor.
     */
    public static final Parcelable.Creator<SshKeyDBModel> CREATOR = new Parcelable.Creator<SshKeyDBModel>() {
        @Override
        public SshKeyDBModel createFromParcel(Parcel source) {
            return new SshKeyDBModel(source);
        }

        @Override
        public SshKeyDBModel[] newArray(int size) {
            return new SshKeyDBModel[size];
        }
    };
}
