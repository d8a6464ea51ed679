/*
 * One lazily made instance holds everything in memory. initFromPreferences fills in the API key
 * and salts, and the three keys are loaded on their first get and cached until a setter replaces
 * them. The local key's salt is made once and persisted, so every start derives the same local
 * key. ChangePasswordActivity changes salts and keys here and reads them back through this same
 * instance.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.encryption.EncryptionKeyGenerator;
import com.server.auditor.ssh.client.encryption.EncryptionKeyStorage;
import com.server.auditor.ssh.client.encryption.EncryptionUtil;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.security.SecureRandom;

import javax.crypto.SecretKey;

/**
 * Session state shared by the whole app: login, pro and e-mail state, the account's API key, the
 * salts of the sync keys and the keys themselves. Keys that are not in memory yet are loaded from
 * the preferences where EncryptionKeyStorage keeps them.
 */
public class ServerAuditorStorage {

    /**
     * Preference key of the local salt, stored as Base64 without line breaks.
     */
    private static final String LOCAL_SALT = "local_salt";
    private static final int LOCAL_SALT_SIZE = 8;

    /**
     * volatile, so a thread that skips the lock in getInstance sees a fully built instance.
     */
    private static volatile ServerAuditorStorage sInstance;

    private boolean mLogined;
    private boolean mProModeActive;
    private boolean mEmailVerified;
    /**
     * Starts as an empty ApiKey instead of null; initFromPreferences replaces it.
     */
    private ApiKey mApiKey = new ApiKey();

    private String mBase64Salt;
    private String mBase64HMacSalt;
    private byte[] mLocalSalt;

    private SecretKey mEncryptionKeySync;
    private SecretKey mHMacKeySync;
    private SecretKey mEncryptionKeyLocal;

    private ServerAuditorStorage() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from each making one.
     */
    public static ServerAuditorStorage getInstance() {
        if (sInstance == null) {
            synchronized (ServerAuditorStorage.class) {
                if (sInstance == null) {
                    sInstance = new ServerAuditorStorage();
                }
            }
        }
        return sInstance;
    }

    public boolean isLogined() {
        return mLogined;
    }

    public void setLogined(boolean logined) {
        mLogined = logined;
    }

    public boolean isProModeActive() {
        return mProModeActive;
    }

    public void setProModeActive(boolean proModeActive) {
        mProModeActive = proModeActive;
    }

    public boolean isEmailVerified() {
        return mEmailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        mEmailVerified = emailVerified;
    }

    public ApiKey getApiKey() {
        return mApiKey;
    }

    public boolean isEmptyApiKey() {
        // True for a null ApiKey or for one whose key string is null or empty.
        return mApiKey == null || TextUtils.isEmpty(mApiKey.getKey());
    }

    /**
     * Loads the API key and the two salts that ApiKey.saveToPreferences stored.
     */
    public void initFromPreferences(SharedPreferences preferences) {
        mApiKey = new ApiKey(preferences);
        // Both setters return this, so the two salts are set in one chain.
        setSalt(mApiKey.getSalt()).setHMacSalt(mApiKey.getHMacSalt());
    }

    /**
     * A saved state means the screen is being recreated, possibly in a new process that has lost
     * this storage, so the account is loaded again from the preferences when it is missing.
     */
    public void initFromSavedIntent(Bundle savedInstanceState) {
        if (savedInstanceState != null && isEmptyApiKey()) {
            initFromPreferences(PreferenceManager.getDefaultSharedPreferences(
                    ServerauditorApplication.getServerAuditorAppContext()));
        }
    }

    public ServerAuditorStorage setSalt(String base64Salt) {
        mBase64Salt = base64Salt;
        return this;
    }

    public ServerAuditorStorage setHMacSalt(String base64HMacSalt) {
        mBase64HMacSalt = base64HMacSalt;
        return this;
    }

    public String getBase64Salt() {
        return mBase64Salt;
    }

    public String getBase64HMacSalt() {
        return mBase64HMacSalt;
    }

    /**
     * Null while no salt is known.
     */
    public byte[] getSalt() {
        // Decoded on every call; an empty or null Base64 string gives null rather than an empty
        // array.
        return TextUtils.isEmpty(mBase64Salt) ? null : Base64.decode(mBase64Salt, Base64.DEFAULT);
    }

    public byte[] getHMacSalt() {
        return TextUtils.isEmpty(mBase64HMacSalt) ? null : Base64.decode(mBase64HMacSalt, Base64.DEFAULT);
    }

    /**
     * The salt of the local key: 8 random bytes made on first use and kept in the preferences, so
     * the same key is derived on every start.
     */
    public synchronized byte[] getLocalSalt() {
        // The method is synchronized, so concurrent first calls make and store only one salt.
        if (mLocalSalt == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                    ServerauditorApplication.getServerAuditorAppContext());
            String base64LocalSalt = preferences.getString(LOCAL_SALT, "");
            if (TextUtils.isEmpty(base64LocalSalt)) {
                // commit() stores the new salt before it is returned, so a restart reads back the
                // same bytes.
                mLocalSalt = EncryptionUtil.getRandomBytes(new SecureRandom(), LOCAL_SALT_SIZE);
                preferences.edit().putString(LOCAL_SALT, Base64.encodeToString(mLocalSalt, Base64.NO_WRAP)).commit();
            } else {
                mLocalSalt = Base64.decode(base64LocalSalt, Base64.NO_WRAP);
            }
        }
        return mLocalSalt;
    }

    /**
     * May return null: no key in memory and none stored.
     */
    public SecretKey getEncryptionKeySyncSafely() {
        // When nothing is stored the field stays null, and the load is tried again on the next
        // call.
        if (mEncryptionKeySync == null) {
            mEncryptionKeySync = loadKey(null, EncryptionKeyStorage.KeyTypes.ENCRIPTION);
        }
        return mEncryptionKeySync;
    }

    public SecretKey getHMacKeySyncSafely() {
        if (mHMacKeySync == null) {
            mHMacKeySync = loadKey(null, EncryptionKeyStorage.KeyTypes.HMAC);
        }
        return mHMacKeySync;
    }

    /**
     * Passing null makes the next getEncryptionKeySyncSafely call load from the preferences again.
     */
    public void setEncryptionKeySync(SecretKey encryptionKeySync) {
        mEncryptionKeySync = encryptionKeySync;
    }

    public void setHMacKeySync(SecretKey hMacKeySync) {
        mHMacKeySync = hMacKeySync;
    }

    /**
     * A null context means the application context.
     */
    public SecretKey getEncryptionKeyLocal(Context context) {
        // Cached after the first load; the context is used only for that load.
        if (mEncryptionKeyLocal == null) {
            mEncryptionKeyLocal = loadKey(context, EncryptionKeyStorage.KeyTypes.LOCAL);
        }
        return mEncryptionKeyLocal;
    }

    public void setEncryptionKeyLocal(SecretKey encryptionKeyLocal) {
        mEncryptionKeyLocal = encryptionKeyLocal;
    }

    public EasyTracker getEasyTracker() {
        return EasyTracker.getTracker();
    }

    private static SecretKey loadKey(Context context, EncryptionKeyStorage.KeyTypes keyType) {
        // The context only selects the preferences; each load makes a new EncryptionKeyStorage
        // over them.
        Context appContext = context != null ? context : ServerauditorApplication.getServerAuditorAppContext();
        EncryptionKeyStorage keyStorage = new EncryptionKeyStorage(PreferenceManager.getDefaultSharedPreferences(appContext));
        return new EncryptionKeyGenerator().loadKey(keyStorage.loadSecretKey(keyType));
    }
}
