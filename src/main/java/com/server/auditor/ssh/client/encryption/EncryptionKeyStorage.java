/*
 * Keeps three secret keys as strings in SharedPreferences, each enum type mapped to a fixed
 * preference name. Writes use commit, so they finish before the method returns, and a missing
 * entry reads back as the empty string.
 */
package com.server.auditor.ssh.client.encryption;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.EnumMap;
import java.util.Map;

import javax.crypto.SecretKey;

public class EncryptionKeyStorage {

    public enum KeyTypes {LOCAL, ENCRIPTION, HMAC;}

    private final static String
            LOCAL_SECRET_KEY = "local_secret_key",
            REMOTE_SECRET_KEY = "remote_secret_key",
            REMOTE_HMAC_SECRET_KEY = "remote_hmac_secret_key";
    /**
     * Every KeyTypes value has an entry, so lookups for the three types never give null.
     */
    private static final Map<KeyTypes, String> sKeys;

    static {
        sKeys = new EnumMap<>(KeyTypes.class);
        sKeys.put(KeyTypes.LOCAL, LOCAL_SECRET_KEY);
        sKeys.put(KeyTypes.ENCRIPTION, REMOTE_SECRET_KEY);
        sKeys.put(KeyTypes.HMAC, REMOTE_HMAC_SECRET_KEY);
    }

    private SharedPreferences mPreferences;


    public EncryptionKeyStorage(SharedPreferences sharedPreferences) {
        mPreferences = sharedPreferences;
    }

    public void storeSecretKey(KeyTypes keyTypes, SecretKey secretKey) {
        String key = sKeys.get(keyTypes);
        String value = EncryptionUtil.secretKeyToString(secretKey);
        storeSecretKeyString(key, value);
    }

    public void storeSecretKey(KeyTypes keyTypes, String value) {
        String key = sKeys.get(keyTypes);
        storeSecretKeyString(key, value);
    }

    private void storeSecretKeyString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public String loadSecretKey(KeyTypes keyTypes) {
        String key = sKeys.get(keyTypes);
        String keyValue = mPreferences.getString(key, "");
        return keyValue;
    }

    public void removeSecretKey(KeyTypes keyTypes) {
        String key = sKeys.get(keyTypes);
        mPreferences.edit().remove(key).commit();
    }

    /**
     * Checks only the two sync keys and ignores the local one. Missing entries load as empty
     * strings, so absent and blank keys both make it return false.
     */
    public boolean isAllSyncKeysNotEmpty() {
        return !(TextUtils.isEmpty(loadSecretKey(KeyTypes.ENCRIPTION))
                || TextUtils.isEmpty(loadSecretKey(KeyTypes.HMAC)));
    }
}
