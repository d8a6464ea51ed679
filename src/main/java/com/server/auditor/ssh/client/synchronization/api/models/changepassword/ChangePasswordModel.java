/*
 * Holds the request body for a password change: the new and old passwords, a list of objects to
 * re-encrypt, and two Base64 salt strings, keyed for Gson by their SerializedName values. The full
 * constructor fills every field, while the empty constructor and the setters let Gson or a caller
 * build one step by step. Parcelable support passes the passwords and the list between Android
 * components.
 */
package com.server.auditor.ssh.client.synchronization.api.models.changepassword;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordModel implements Parcelable {

    @SerializedName("new_password")
    private String mNewPassword;
    @SerializedName("old_password")
    private String mOldPassword;
    @SerializedName("objects")
    private List<Object> mListReEncryptionObject;
    @SerializedName("salt")
    private String mBase64Salt;
    @SerializedName("hmac_salt")
    private String mBase64HMacSalt;

    public ChangePasswordModel(String newPassword, String oldPassword, List<Object> listReEncryptionObject,
                               String base64Salt, String base64HMacSalt) {
        mNewPassword = newPassword;
        mOldPassword = oldPassword;
        // The salts go through their setters while the other fields are assigned directly, but
        // each setter is a plain assignment, so the result is the same.
        setmBase64Salt(base64Salt);
        setmBase64HMacSalt(base64HMacSalt);
        mListReEncryptionObject = listReEncryptionObject;
    }

    //region Empty constructor for POJO compatibility
    public ChangePasswordModel() {
    }
    //endregion

    public void setNewPassword(String password) {
        mNewPassword = password;
    }

    public void setOldPassword(String password) {
        mOldPassword = password;
    }

    public void setReEncryptionList(List<Object> list) {
        mListReEncryptionObject = list;
    }

    //region Implementation of Parcelable interface
    public static final Creator<ChangePasswordModel> CREATOR = new Creator<ChangePasswordModel>() {
        public ChangePasswordModel createFromParcel(Parcel source) {
            return new ChangePasswordModel(source);
        }

        public ChangePasswordModel[] newArray(int size) {
            return new ChangePasswordModel[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them (new password, old password,
     * list); changing one side alone would shift every later value.
     */
    public ChangePasswordModel(Parcel src) {
        mNewPassword = src.readString();
        mOldPassword = src.readString();
        // readList appends into an existing list, so an empty one is created first.
        mListReEncryptionObject = new ArrayList<>();
        src.readList(mListReEncryptionObject, ChangePasswordModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNewPassword);
        dest.writeString(mOldPassword);
        // writeList writes each element with writeValue, so every element must be a type Parcel
        // can write, such as a String, a boxed number or a Parcelable.
        dest.writeList(mListReEncryptionObject);
    }
    //endregion

    public String getmBase64Salt() {
        return mBase64Salt;
    }

    public void setmBase64Salt(String mBase64Salt) {
        this.mBase64Salt = mBase64Salt;
    }

    public String getmBase64HMacSalt() {
        return mBase64HMacSalt;
    }

    public void setmBase64HMacSalt(String mBase64HMacSalt) {
        this.mBase64HMacSalt = mBase64HMacSalt;
    }
}
