/*
 * Holds an SSH key's label, passphrase, private key and public key as four public strings. Gson
 * reads and writes them under the JSON names on each field, and Android Parcels carry them between
 * components. Instances come from explicit values, from a database model with nulls turned into
 * empty strings, or from a Parcel read in the same field order writeToParcel uses. Subclasses in
 * this package call the Parcel constructor and writeToParcel first, then add their own fields
 * after these four.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.CryptField;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKey implements Parcelable {

    @CryptField
    @Expose
    @SerializedName("label")
    public String mLabel;

    @CryptField
    @Expose
    @SerializedName("passphrase")
    public String mPassphrase;

    @CryptField
    @Expose
    @SerializedName("private_key")
    public String mPrivateKey;

    @CryptField
    @Expose
    @SerializedName("public_key")
    public String mPublicKey;

    public SshKey() {
    }

    public SshKey(String label, String passphrase, String privateKey, String publicKey) {
        mLabel = label;
        mPassphrase = passphrase;
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
    }

    /**
     * Copies each of the four values from the database model and stores an empty string where the
     * model returns null, so a key built this way never holds null in these fields.
     */
    public SshKey(SshKeyDBModel sshKey) {
        if (sshKey.getLabel() != null) {
            mLabel = sshKey.getLabel();
        } else {
            mLabel = "";
        }

        if (sshKey.getPassphrase() != null) {
            mPassphrase = sshKey.getPassphrase();
        } else {
            mPassphrase = "";
        }

        if (sshKey.getPrivateKey() != null) {
            mPrivateKey = sshKey.getPrivateKey();
        } else {
            mPrivateKey = "";
        }

        if (sshKey.getPublicKey() != null) {
            mPublicKey = sshKey.getPublicKey();
        } else {
            mPublicKey = "";
        }
    }

    /**
     * Reads the four strings in the exact order writeToParcel writes them. Reordering either side
     * shifts every value into the wrong field, both here and in subclasses that read after
     * super(in).
     */
    public SshKey(Parcel in) {
        mLabel = in.readString();
        mPassphrase = in.readString();
        mPrivateKey = in.readString();
        mPublicKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mLabel);
        dest.writeString(mPassphrase);
        dest.writeString(mPrivateKey);
        dest.writeString(mPublicKey);
    }

    /**
     * Android uses this to rebuild SshKey objects from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<SshKey> CREATOR = new SshKeyCreator();

    public String getLabel() {
        return mLabel;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public String getPublicKey() {
        return mPublicKey;
    }
}
