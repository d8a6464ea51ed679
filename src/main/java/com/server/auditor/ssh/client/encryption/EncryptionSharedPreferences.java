/*
 * Stores string preferences encrypted with the local key, appending "encryption" to every caller
 * key so the stored name differs from the plain one. setEncryptionString and getDecryptionString
 * form a write and read pair. removeEncryptionPrefs deletes using the same suffix.
 */
package com.server.auditor.ssh.client.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class EncryptionSharedPreferences extends BaseEncryption {

    private static final String ADDITION_FOR_URI = "encryption";

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    public EncryptionSharedPreferences(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Leaves the context null, and decryption passes this null context to the local key lookup;
     * encryption always uses the application context instead.
     */
    public EncryptionSharedPreferences(SharedPreferences sharedPreferences) {
        mContext = null;
        mSharedPreferences = sharedPreferences;
    }

    public boolean setEncryptionString(String key, String value) {
        String cryptedValue = encryptStringForLocal(value);
        return mSharedPreferences.edit().putString(key + ADDITION_FOR_URI, cryptedValue).commit();
    }

    /**
     * oldValue is the default when nothing is stored. An empty result is returned as is, but a
     * non-empty default is decrypted like stored data.
     */
    public String getDecryptionString(String key, String oldValue) {
        String cryptedValue = mSharedPreferences.getString(key + ADDITION_FOR_URI, oldValue);
        if (!TextUtils.isEmpty(cryptedValue)) {
            return decryptStringForLocal(cryptedValue, mContext);
        }
        return cryptedValue;
    }

    public boolean removeEncryptionPrefs(String key){
        return mSharedPreferences.edit().remove(key + ADDITION_FOR_URI).commit();
    }


}
