/*
 * Holds the credentials for an SSH connection, a password and a stored key, and derives an
 * AuthType from which of them are present. Each constructor and setter ends by calling checkType,
 * so the type stays in step with the fields. Parceling writes only the password and key, and the
 * type is recomputed when the object is read back.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class Authentication implements Parcelable {

    public enum AuthType {
        Password {
            @Override
            public String toString() { return "using password"; }
        }, Key {
            @Override
            public String toString() { return "using ssh-Key"; }
        }, PasswordAndKey {
            @Override
            public String toString() { return "using password and ssh-key"; }
        }, WithoutAuth {
            @Override
            public String toString() { return ""; }
        }
    }

    private String mPassword;
    private SshKeyDBModel mKey;
    private AuthType mType;

    /**
     * Starts with no password and no key, which is the same state checkType would map to
     * WithoutAuth.
     */
    Authentication() {
        mPassword = null;
        mKey = null;
        mType = AuthType.WithoutAuth;
    }

    public Authentication(String password, SshKeyDBModel key) {
        mPassword = password;
        mKey = key;
        checkType();
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
        checkType();
    }

    public SshKeyDBModel getSshKey() {
        return mKey;
    }

    public void setSshKey(SshKeyDBModel key) {
        mKey = key;
        checkType();
    }

    public AuthType getType() {
        return mType;
    }

    /**
     * The four conditions are mutually exclusive, so exactly one assignment runs.
     * TextUtils.isEmpty treats both null and "" as no password. Example: password "" with a key
     * gives Key, and password "pw" with no key gives Password.
     */
    public void checkType() {
        if (TextUtils.isEmpty(mPassword) && mKey == null) {
            mType = AuthType.WithoutAuth;
        }
        if (!TextUtils.isEmpty(mPassword) && mKey == null) {
            mType = AuthType.Password;
        }
        if (TextUtils.isEmpty(mPassword) && mKey != null) {
            mType = AuthType.Key;
        }
        if (!TextUtils.isEmpty(mPassword) && mKey != null) {
            mType = AuthType.PasswordAndKey;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is not written. The Parcel constructor reads the password and then the key in
        // this same order, and rebuilds the type with checkType.
        dest.writeString(this.mPassword);
        dest.writeValue(this.mKey);
    }

    protected Authentication(Parcel in) {
        this.mPassword = in.readString();
        this.mKey = (SshKeyDBModel) in.readValue(SshKeyDBModel.class.getClassLoader());
        checkType();
    }

    public static final Creator<Authentication> CREATOR = new AuthenticationCreator();

    @Override
    public boolean equals(Object o) {

        // Requires another Authentication with the same type. The password and key are compared
        // only when this object's own value is non-null, so a null password or key here matches
        // any value on the other side.
        boolean result = false;

        if (o != null && o instanceof Authentication) result = true;

        if (result && getType() != null) result = getType().equals(((Authentication) o).getType());

        if (result && getPassword() != null)
            result = getPassword().equals(((Authentication) o).getPassword());

        if (result && getSshKey() != null)
            result = getSshKey().equals(((Authentication) o).getSshKey());

        return result;
    }
}
