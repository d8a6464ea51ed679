/*
 * Moves data left by an earlier app into this one, then gets the app ready to start. mergeOldData
 * is the only entry point. It first sets the shared static context and preferences that every
 * other method reads, so nothing else may run before it. Preferences and database rows are copied
 * only once, guarded by a stored flag, while the known hosts file is checked on every call.
 * startLoading then either restores a signed-in profile or makes sure a local encryption key
 * exists.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.encryption.EncryptionKeyGenerator;
import com.server.auditor.ssh.client.encryption.EncryptionKeyStorage;
import com.server.auditor.ssh.client.encryption.EncryptionKeyStorage.KeyTypes;
import com.server.auditor.ssh.client.encryption.EncryptionUtil;
import com.server.auditor.ssh.client.encryption.interfaces.IOnKeyStored;
import com.server.auditor.ssh.client.encryption.listeners.GenerationKeyListener;
import com.server.auditor.ssh.client.utils.MigrationUtils;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.crypto.SecretKey;

public final class DataLoadingHelper {

    /**
     * Static state filled by mergeOldData and read by all the private steps.
     */
    private static Context mContext;
    private static SharedPreferences mSharedPreferences;
    private static final String sPrefsOldAppName = "backup_shared_prefs";
    private static final String sPrefsNewAppNae = "new_app_shared_prefs";
    private static final String sPrefsAllDataShared = "backup_data_sharing_finished";
    /**
     * Set only after the database copy succeeds, so a failed run is retried on the next call.
     */
    private static final String sKeyAlreadyPatched = "users_data_already_loaded";

    private static final String sOldPackageName = "com.valmenex.gloria";

    /**
     * Built only in mergeOldData, so generateSecretKeyForLocalStorage depends on mergeOldData
     * having run first.
     */
    private static EncryptionKeyStorage mKeyStorage;

    /**
     * Content addresses of the earlier app's tables, read by loadDataBaseOldApp.
     */
    private static final Uri sUris = Uri.parse("content://com.valmenex.gloria.DataBase/uris");
    private static final Uri sHosts = Uri.parse("content://com.valmenex.gloria.DataBase/hosts");
    private static final Uri sAuthentication = Uri.parse("content://com.valmenex.gloria.DataBase/authentication");
    private static final Uri sPort_forwarding = Uri.parse("content://com.valmenex.gloria.DataBase/port_forwarding");
    private static final Uri sSsh_connections = Uri.parse("content://com.valmenex.gloria.DataBase/ssh_connections");
    private static final Uri sUsers_keys = Uri.parse("content://com.valmenex.gloria.DataBase/users_keys");

    /**
     * All members are static, so this class is never instantiated.
     */
    private DataLoadingHelper(Context ctx){
    }

    public static void mergeOldData(Context context){
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Migration must finish before startLoading, because the pro-mode check reads keys that
        // the copied preferences may bring in.
        loadUsersDataFromPreviousApp();
        mKeyStorage = new EncryptionKeyStorage(mSharedPreferences);

        startLoading();
    }

    private static void loadUsersDataFromPreviousApp(){
        // The result of the preference copy is ignored, so only the database result decides
        // whether the flag is set. A failed database copy therefore repeats the preference copy on
        // the next call as well.
        if (!mSharedPreferences.getBoolean(sKeyAlreadyPatched, false)) {
            loadSharedPrefsOldApp();
            if (loadDataBaseOldApp()) {
                mSharedPreferences.edit().putBoolean(sKeyAlreadyPatched, true).commit();
                // Records the finish in a second, separately named preferences file as well as in
                // the default one.
                mContext.getSharedPreferences(sPrefsNewAppNae, Context.MODE_WORLD_READABLE).edit()
                        .putBoolean(sPrefsAllDataShared, true).commit();

            }
        }

        // Runs on every call, whatever the flag says.
        loadKnownHostsFile();
    }

    /**
     * Copies every int, String, boolean, long and float entry from the earlier app's preferences
     * into the default preferences. Any other value type is skipped. Gives false when the earlier
     * package is not installed.
     */
    private static boolean loadSharedPrefsOldApp(){
        boolean success = false;
        try {
            // Throws NameNotFoundException when that package is not installed, which ends the copy
            // before anything is written.
            Context mOldContext = mContext.createPackageContext(sOldPackageName, 0);
            Map<String, ?> serverAuditorAppData = mOldContext.getSharedPreferences(sPrefsOldAppName, Context.MODE_PRIVATE)
                    .getAll();
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            Object mValueObj;
            String mKeyString;
            // Entries with the same key overwrite values already held here.
            for (String key : serverAuditorAppData.keySet()){
                mValueObj = serverAuditorAppData.get(key);
                mKeyString = key;
                if (mValueObj instanceof Integer){
                    mEditor.putInt(mKeyString, (Integer) mValueObj);
                    continue;
                }
                if (mValueObj instanceof String){
                    mEditor.putString(mKeyString, (String) mValueObj);
                    continue;
                }
                if (mValueObj instanceof Boolean){
                    mEditor.putBoolean(mKeyString, (Boolean) mValueObj);
                    continue;
                }
                if (mValueObj instanceof Long){
                    mEditor.putLong(mKeyString, (Long) mValueObj);
                    continue;
                }
                if (mValueObj instanceof Float){
                    mEditor.putFloat(mKeyString, (Float) mValueObj);
                }

            }

            mEditor.commit();

            success = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("Not data shared", e.toString());
        }
        return success;
    }

    /**
     * Reads all six old tables and hands them to OldDataSchemeLoader. Any exception, including one
     * from a query or a migrate step, is logged and gives false, so the done flag stays unset.
     */
    private static boolean loadDataBaseOldApp(){
        boolean success = false;
        try {
            Cursor mUrisCursor = mContext.getContentResolver().query(sUris, null, null, null, null);
            Cursor mHostsCursor = mContext.getContentResolver().query(sHosts, null, null, null, null);
            Cursor mSshConnectionsCursor = mContext.getContentResolver().query(sSsh_connections, null, null, null, null);
            Cursor mAuthenticationCursor = mContext.getContentResolver().query(sAuthentication, null, null, null, null);
            Cursor mPortForwardingCursor = mContext.getContentResolver().query(sPort_forwarding, null, null, null, null);
            Cursor mUsersKeysCursor = mContext.getContentResolver().query(sUsers_keys, null, null, null, null);

            OldDataSchemeLoader oldDataSchemeLoader = new OldDataSchemeLoader(mContext.getApplicationContext(),
                    mUrisCursor, mHostsCursor, mSshConnectionsCursor, mAuthenticationCursor, mPortForwardingCursor, mUsersKeysCursor);

            // The migrate steps always run in this fixed order on the same cursors.
            oldDataSchemeLoader.migrateSshKey();
            oldDataSchemeLoader.migrateHosts();
            oldDataSchemeLoader.migrateHistory();
            oldDataSchemeLoader.migratePortForwarding();
            oldDataSchemeLoader.migrateUserKeysTable();

            mHostsCursor.close();
            mSshConnectionsCursor.close();
            mAuthenticationCursor.close();
            mPortForwardingCursor.close();

            mUsersKeysCursor.close();

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    // Copies the known hosts file left on external storage into place, then removes the temporary copy.
    private static boolean loadKnownHostsFile() {
        // success starts as true, so a missing temp file still gives true; only an exception while
        // copying gives false.
        boolean success = true;
        File knownHostsFile = SAFactory.getInstance().getKnownHostsFile();

        // The temp copy is looked for under external storage at SA_temp, with the same file name
        // as the target.
        File sa_temp = new File(Environment.getExternalStorageDirectory()+ "/SA_temp/" + knownHostsFile.getName());

        try{
            if (!sa_temp.exists())
                Logger.e("Not Data Shared", "Free database file is missing");
            else {
                InputStream databaseInputStream = new FileInputStream(sa_temp);

                // createNewFile does nothing if the file already exists, and FileOutputStream then
                // empties it, so the old content is replaced.
                knownHostsFile.createNewFile();
                OutputStream databaseOutputStream = new FileOutputStream(knownHostsFile);

                byte[] buffer = new byte[2048];
                int length;
                // Copies 2048 bytes at a time until read gives -1 at the end of the file.
                while((length = databaseInputStream.read(buffer))>0){
                    databaseOutputStream.write(buffer, 0, length);
                }
                databaseInputStream.close();
                databaseOutputStream.close();
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }finally {
            // Runs even after a failure: it deletes the temp file and then its folder, and the
            // folder delete only works if the folder is left empty.
            File mParentFile = sa_temp.getParentFile();
            sa_temp.delete();
            mParentFile.delete();
        }
        return success;
    }

    private static void startLoading() {
        // Runs before any key is loaded, in both branches.
        EncryptionUtil.migrateToNewHexByteConvertation(mContext);

        if (isLocalProModeActive()) {
            ServerAuditorStorage.getInstance().setLogined(true);
            initializeUserProfile();
        } else {
            // Without saved credentials, the widget, pro mode and signed-in flags are turned off
            // and a local key is made ready.
            mSharedPreferences.edit().putBoolean("is_widget_enabled", false).commit();
            ServerAuditorStorage.getInstance().setProModeActive(false);
            ServerAuditorStorage.getInstance().setLogined(false);
            generateSecretKeyForLocalStorage(false);
        }

        // Runs after either branch.
        MigrationUtils.prepareDataMigration(mContext);
    }

    /**
     * Uses the stored local salt when there is one; if not, it makes a new key from the device id.
     * The listener stores the new key and then calls afterKeyGenerated. A loaded key is used only
     * if it encodes to 32 bytes. For example, a 16-byte key sends the event "Secret Key Length =
     * 16" and is made again.
     */
    private static void generateSecretKeyForLocalStorage(final boolean logout) {
        EncryptionKeyGenerator keyGenerator = new EncryptionKeyGenerator();
        String saltKey = mKeyStorage.loadSecretKey(KeyTypes.LOCAL);
        // ANDROID_ID is the input when a new local key is made.
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(saltKey)) {
            keyGenerator.setOnKeyGenerationListener(new GenerationKeyListener(KeyTypes.LOCAL,
                    mKeyStorage, new IOnKeyStored() {

                @Override
                public void onKeyStored() {
                    afterKeyGenerated(logout);
                }
            }));
            keyGenerator.generateKeyForLocal(deviceId);
        } else {
            Logger.i("SplashScreen", "local key loaded");
            SecretKey mKey = keyGenerator.loadKey(saltKey);
            if (mKey != null && mKey.getEncoded().length == 32) {
                ServerAuditorStorage.getInstance().setEncryptionKeyLocal(mKey);
                afterKeyGenerated(logout);
            } else {
                EasyTracker.getTracker().sendEvent("BUG_SEARCH", "Loading from Splash Screen",
                        String.format("Secret Key Length = %d", mKey == null ? 0 : mKey.getEncoded().length ), 0L);

                keyGenerator.setOnKeyGenerationListener(new GenerationKeyListener(KeyTypes.LOCAL,
                        mKeyStorage, new IOnKeyStored() {

                    @Override
                    public void onKeyStored() {
                        afterKeyGenerated(logout);
                    }
                }));
                keyGenerator.generateKeyForLocal(deviceId);
            }
        }
    }

    private static void initializeUserProfile() {
        // Settings must be loaded from preferences before the profile request is sent.
        ServerAuditorStorage.getInstance().initFromPreferences(mSharedPreferences);
        SAFactory.getInstance().getSyncServiceHelper().getUserProfile();
    }

    /**
     * Called once a local key is ready, either directly or from the key-stored callback; it only
     * writes a log line.
     */
    static void afterKeyGenerated(boolean local) {
        Logger.i("DataLoadingHelper", "Key was generated");
    }

    /**
     * True only when both SA_KEY and SA_USERNAME are non-empty; a username with an empty key gives
     * false.
     */
    private static boolean isLocalProModeActive() {
        return !TextUtils.isEmpty(mSharedPreferences.getString("SA_KEY", ""))
                && !TextUtils.isEmpty(mSharedPreferences.getString("SA_USERNAME", ""));
    }


}
