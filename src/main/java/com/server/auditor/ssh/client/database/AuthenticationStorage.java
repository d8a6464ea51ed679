/*
 * Keeps the saved sign-in details for each host address, keyed by the address text. The key id
 * sits in the plain preferences under the address text plus "KeyId". The password sits in the
 * encrypted preferences under the address text alone.
 */
package com.server.auditor.ssh.client.database;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.encryption.EncryptionSharedPreferences;

import java.net.URI;

public class AuthenticationStorage {
    private EncryptionSharedPreferences mEncryptionSharedPreferences;
    private SharedPreferences mSharedPreferences;

    public AuthenticationStorage(EncryptionSharedPreferences encryptionSharedPreferences,
                                SharedPreferences sharedPreferences){
        mEncryptionSharedPreferences = encryptionSharedPreferences;
        mSharedPreferences = sharedPreferences;
    }

    /**
     * Gives 0 when no key id was saved for this address, so a missing entry looks the same as a
     * saved 0.
     */
    public int getKeyIdByUri(URI uri){
        return mSharedPreferences.getInt(uri.toString() + "KeyId", 0);
    }

    public boolean removeKeyByUri(URI uri){
        // commit writes at once and reports whether the write worked.
        return mSharedPreferences.edit().remove(uri.toString() + "KeyId").commit();
    }

    public boolean removePasswordByUri(URI uri) {
        return mEncryptionSharedPreferences.removeEncryptionPrefs(uri.toString());
    }

    public String getPasswordByUri(URI uri) {
        // Gives an empty string when no password was saved.
        return mEncryptionSharedPreferences.getDecryptionString(uri.toString(), "");
    }
}
