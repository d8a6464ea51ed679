/*
 * The change runs as a chain of SyncIntentService requests, and their results come back through
 * one ResultReceiver. onClick saves the current salts and keys and asks for new crypto specs. A
 * 200 reply leads generateNewKeys to derive both sync keys, and once both are stored,
 * sendReEncryptedObjects uploads every server-side object re-encrypted. A 200 or 201 reply to that
 * upload makes the new salts permanent in finishChange, and any other reply at either step
 * restores the saved state in failChange. The logout path never builds the screen and finishes at
 * once.
 */
package com.server.auditor.ssh.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.encryption.EncryptByAnnotation;
import com.server.auditor.ssh.client.encryption.EncryptionKeyGenerator;
import com.server.auditor.ssh.client.encryption.EncryptionKeyStorage;
import com.server.auditor.ssh.client.encryption.EncryptionKeyStorage.KeyTypes;
import com.server.auditor.ssh.client.encryption.EncryptionUtil;
import com.server.auditor.ssh.client.encryption.MasterPasswordUtil;
import com.server.auditor.ssh.client.encryption.RemoteCryptor;
import com.server.auditor.ssh.client.encryption.interfaces.IOnKeyStored;
import com.server.auditor.ssh.client.encryption.listeners.GenerationKeyListener;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.identity.SshIdentityChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagChangePasswordModel;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

/**
 * Account actions that change the credentials: "logout_action" forgets the account on this device,
 * "change_password_action" asks for the current and a new password and re-encrypts the synced data
 * under keys derived from the new one.
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    /**
     * Intent actions read in onCreate; only ACTION_LOGOUT is tested, so any other action, or none,
     * opens the password form.
     */
    public static final String ACTION_LOGOUT = "logout_action";
    public static final String ACTION_CHANGE_PASSWORD = "change_password_action";

    /**
     * Objects that have a server id; only those exist on the server to be re-encrypted.
     */
    private static final String SELECTION_ON_SERVER = String.format("%s>?", Column.ID_ON_SERVER);
    /**
     * Bound to the single '?' in SELECTION_ON_SERVER, so only rows whose server id is above zero
     * are chosen, and rows never uploaded are left as they are.
     */
    private static final String[] SELECTION_ON_SERVER_ARGS = {"0"};

    /**
     * Snippet resource path: a snippet with server id 42 gets the resource_uri
     * "/api/v2/terminal/snippet/42/".
     */
    private static final String SNIPPET_URI_RESOURCE = "/api/v2/terminal/snippet/";

    private SharedPreferences mSharedPrefs;
    /**
     * Reads and writes the stored sync key strings in mSharedPrefs; both fields are set in
     * onCreate before either path uses them.
     */
    private EncryptionKeyStorage mKeyStorage;

    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;

    /**
     * Read from the form on each click and kept in fields because key generation and the upload
     * run later, from service callbacks.
     */
    private String mOldPassword;
    private String mNewPassword;

    /**
     * The salts and keys in use before the change; put back if the server refuses it.
     */
    private String mPreviousSalt;
    private String mPreviousHMacSalt;
    private String mPreviousKey;
    private String mPreviousHMacKey;
    /**
     * In-memory keys, as opposed to the stored key strings above; failChange restores both kinds.
     */
    private SecretKey mPreviousSecretKey;
    private SecretKey mPreviousHMacSecretKey;

    /**
     * Created only on the form path and null on the logout path, so createServiceIntent adds no
     * receiver there and the deactivation reports nothing back.
     */
    private ResultReceiver mResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mKeyStorage = new EncryptionKeyStorage(mSharedPrefs);

        // Logout finishes before setContentView, so no form and no receiver are ever built on that
        // path.
        if (ACTION_LOGOUT.equals(getIntent().getAction())) {
            logout();
            setResult(RESULT_OK);
            finish();
            return;
        }

        setContentView(R.layout.activity_change_password);
        setTitle(R.string.change_password);
        mOldPasswordEditText = (EditText) findViewById(R.id.change_password_old);
        mNewPasswordEditText = (EditText) findViewById(R.id.change_password_new);
        findViewById(R.id.change_password_button).setOnClickListener(this);
        // The main-looper Handler makes onReceiveResult run on the UI thread, where finishChange
        // and failChange show toasts and touch the button.
        mResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                onServiceCallback(resultCode, resultData);
            }
        };
    }

    /**
     * Tells the server this device is no longer in use, then drops the account, its keys and its
     * synced data here. The request carries the key itself, so it can be dropped at once.
     */
    final void logout() {
        ServerAuditorStorage storage = ServerAuditorStorage.getInstance();
        if (!storage.isEmptyApiKey()) {
            startService(createServiceIntent("action_deactivate_current_mobile_device"));
        }

        // commit() writes synchronously, so the removals are in place before initFromPreferences
        // reads the preferences back below.
        mSharedPrefs.edit()
                .remove("SA_USERNAME").remove("SA_KEY").remove("SA_SALT").remove("SA_HMAC_SALT")
                .remove("SA_SUB_VALID").remove("SA_SERV_TIME")
                .remove("master_password_hash")
                .remove("Last Synced Time for bulk").remove("last_sync_datetime")
                .commit();
        mKeyStorage.removeSecretKey(KeyTypes.ENCRIPTION);
        mKeyStorage.removeSecretKey(KeyTypes.HMAC);

        storage.setEncryptionKeySync(null);
        storage.setHMacKeySync(null);
        // Rereads the account from the preferences just cleared, so the in-memory ApiKey and salts
        // follow them.
        storage.initFromPreferences(mSharedPrefs);
        storage.setLogined(false);
        storage.setProModeActive(false);
        storage.setEmailVerified(false);
        mSharedPrefs.edit().putBoolean("is_widget_enabled", false).commit();

        SAFactory factory = SAFactory.getInstance();
        factory.getTagHostDBAdapter().remove(null);
        factory.getTagDBAdapter().remove(null);
        factory.getPFRulesDBAdapter().remove(null);
        factory.getHostDBAdapter().remove(null);
        factory.getGroupDBAdapter().remove(null);
        factory.getSshConfigDBAdapter().remove(null);
        factory.getSnippetDBAdapter().remove(null);
        factory.getSshIdentityDBAdapter().remove(null);
        factory.getSshKeyDBAdapter().remove(null);

        sendBroadcast(new Intent("action_send_connections"));
    }

    @Override
    public void onClick(View v) {
        mOldPassword = mOldPasswordEditText.getText().toString();
        mNewPassword = mNewPasswordEditText.getText().toString();
        // Empty input stops here with a toast, and the button stays enabled.
        if (TextUtils.isEmpty(mOldPassword) || TextUtils.isEmpty(mNewPassword)) {
            Toast.makeText(this, R.string.warning_password_not_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so a second tap cannot start another change while one is running. Only
        // failChange enables it again, because success finishes the screen.
        v.setEnabled(false);
        ServerAuditorStorage storage = ServerAuditorStorage.getInstance();
        // Snapshot taken before any request: the regenerate handler replaces the salts and
        // generateNewKeys removes the stored keys, and failChange needs these values to put them
        // back.
        mPreviousSalt = storage.getBase64Salt();
        mPreviousHMacSalt = storage.getBase64HMacSalt();
        mPreviousKey = mKeyStorage.loadSecretKey(KeyTypes.ENCRIPTION);
        mPreviousHMacKey = mKeyStorage.loadSecretKey(KeyTypes.HMAC);
        // The Safely getters load a key from the preferences when it is not in memory, so the
        // snapshot holds the stored keys even if none were loaded this session, or null if none
        // are stored.
        mPreviousSecretKey = storage.getEncryptionKeySyncSafely();
        mPreviousHMacSecretKey = storage.getHMacKeySyncSafely();
        // The handler of this request puts the new salts into the storage.
        startService(createServiceIntent("action_regenerate_crypto_specs"));
    }

    final void onServiceCallback(int resultCode, Bundle resultData) {
        // A reply without a bundle, or with any other action, matches neither branch and is
        // ignored.
        String action = resultData == null ? null : resultData.getString("bundle_action");
        if ("action_regenerate_crypto_specs".equals(action)) {
            // Example: a 500 reply to the regenerate request goes to failChange before any key has
            // been removed or derived.
            if (resultCode == 200) {
                generateNewKeys();
            } else {
                failChange();
            }
        } else if ("action_change_password".equals(action)) {
            // The upload accepts 200 or 201. Anything else, such as 400, undoes the change
            // locally.
            if (resultCode == 200 || resultCode == 201) {
                finishChange();
            } else {
                failChange();
            }
        }
    }

    /**
     * Derives both sync keys from the new password and the new salts; the upload starts once both
     * are stored.
     */
    private void generateNewKeys() {
        // Shared by both generators' listeners; each listener calls it after storing its own key.
        IOnKeyStored onKeyStored = new IOnKeyStored() {
            @Override
            public void onKeyStored() {
                if (mKeyStorage.isAllSyncKeysNotEmpty()) {
                    sendReEncryptedObjects();
                }
            }
        };
        EncryptionKeyGenerator keyGenerator = new EncryptionKeyGenerator();
        EncryptionKeyGenerator hMacKeyGenerator = new EncryptionKeyGenerator();
        keyGenerator.setOnKeyGenerationListener(new GenerationKeyListener(KeyTypes.ENCRIPTION, mKeyStorage, onKeyStored));
        hMacKeyGenerator.setOnKeyGenerationListener(new GenerationKeyListener(KeyTypes.HMAC, mKeyStorage, onKeyStored));
        // Both old keys go first, so the check above passes only when both new ones are stored.
        mKeyStorage.removeSecretKey(KeyTypes.ENCRIPTION);
        mKeyStorage.removeSecretKey(KeyTypes.HMAC);
        // The encryption key is asked for first, but the shared callback does not depend on which
        // key finishes first.
        keyGenerator.generateKeyForRemote(mNewPassword);
        hMacKeyGenerator.generateHMacKeyForRemote(mNewPassword);
    }

    /**
     * Every synced object with encrypted fields, encrypted under the new keys, goes to the server
     * with both password hashes and the new salts.
     */
    final void sendReEncryptedObjects() {
        SAFactory factory = SAFactory.getInstance();
        // Models of every type go into one list because all of them are encrypted and serialized
        // the same way below.
        List<Object> objects = new ArrayList<Object>();
        for (HostDBModel host : factory.getHostDBAdapter().getItemList(SELECTION_ON_SERVER, SELECTION_ON_SERVER_ARGS)) {
            // A host without an OS type sends null in that field.
            objects.add(new HostChangePasswordModel(host.getAddress(), host.getTitle(),
                    host.getOsModelType() == null ? null : host.getOsModelType().name(), host.getIcon(),
                    host.getIdOnServer()));
        }
        for (GroupDBModel group : factory.getGroupDBAdapter().getItemList(SELECTION_ON_SERVER, SELECTION_ON_SERVER_ARGS)) {
            objects.add(new GroupChangePasswordModel(group.getTitle(), group.getIdOnServer()));
        }
        for (SshIdentityDBModel identity : factory.getSshIdentityDBAdapter().getItemList(SELECTION_ON_SERVER, SELECTION_ON_SERVER_ARGS)) {
            objects.add(new SshIdentityChangePasswordModel(identity.getUsername(), identity.getTitle(),
                    identity.getPassword(), identity.getIdOnServer()));
        }
        for (SshKeyDBModel key : factory.getSshKeyDBAdapter().getItemList(SELECTION_ON_SERVER, SELECTION_ON_SERVER_ARGS)) {
            objects.add(new SshKeyChangePasswordModel(key, key.getIdOnServer()));
        }
        for (RuleDBModel rule : factory.getPFRulesDBAdapter().getItemList(SELECTION_ON_SERVER, SELECTION_ON_SERVER_ARGS)) {
            objects.add(new RuleChangePasswordModel(rule, rule.getIdOnServer()));
        }
        for (TagDBModel tag : factory.getTagDBAdapter().getItemList(SELECTION_ON_SERVER, SELECTION_ON_SERVER_ARGS)) {
            // The tag's server id is narrowed to int for this model.
            objects.add(new TagChangePasswordModel(tag, (int) tag.getIdOnServer()));
        }

        // Each object is sent with its exposed fields only; the model itself is plain JSON.
        Gson exposedOnly = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
        EncryptByAnnotation encryptor = new EncryptByAnnotation(new RemoteCryptor());
        List<Object> encryptedObjects = new ArrayList<Object>();
        for (Object object : objects) {
            // Added as a JSON tree rather than a string, so the final Gson call nests each one as
            // an object inside the request body.
            encryptedObjects.add(exposedOnly.toJsonTree(encryptor.encrypt(object, object.getClass())));
        }
        // Snippets have no change-password model; their bulk form is sent with its resource URI.
        for (SnippetDBModel snippet : factory.getSnippetDBAdapter().getItemList(SELECTION_ON_SERVER, SELECTION_ON_SERVER_ARGS)) {
            // Snippets are converted to their bulk model first. The URI is then added to the
            // serialized JSON, not to the model.
            SnippetBulk item = SnippetBulkRemote.BULK_CREATOR.createItem(snippet);
            JsonObject json = exposedOnly.toJsonTree(encryptor.encrypt(item, item.getClass())).getAsJsonObject();
            json.addProperty("resource_uri", String.format("%s%s/", SNIPPET_URI_RESOURCE, snippet.getIdOnServer()));
            encryptedObjects.add(json);
        }
        ServerAuditorStorage storage = ServerAuditorStorage.getInstance();
        // Argument order is the new hash, then the old hash, the objects, and the two salts that
        // the regenerate reply put in storage. The passwords reach this model only as SHA-256
        // hashes.
        ChangePasswordModel model = new ChangePasswordModel(EncryptionUtil.getSHA256(mNewPassword),
                EncryptionUtil.getSHA256(mOldPassword), encryptedObjects,
                storage.getBase64Salt(), storage.getBase64HMacSalt());

        Intent intent = createServiceIntent("action_change_password");
        // A plain Gson, unlike exposedOnly, writes every field of the model and leaves out null
        // ones by default.
        intent.putExtra("bundle_entity", new Gson().toJson(model));
        startService(intent);
    }

    /**
     * The new salts become the account's, so the next start derives and checks against them.
     */
    private void finishChange() {
        ServerAuditorStorage storage = ServerAuditorStorage.getInstance();
        // Only the salts change; the username and key are copied from the current ApiKey.
        ApiKey apiKey = storage.getApiKey();
        new ApiKey(apiKey.getUsername(), apiKey.getKey(), storage.getBase64Salt(), storage.getBase64HMacSalt())
                .saveToPreferences(mSharedPrefs.edit()).commit();
        // Reloads storage from what was just committed, so memory and the preferences hold the
        // same salts.
        storage.initFromPreferences(mSharedPrefs);
        new MasterPasswordUtil(this).storeLocalHashMasterPass(mNewPassword);
        Toast.makeText(this, R.string.password_changed_sync, Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The server kept the old password, so the old salts and keys are put back.
     */
    private void failChange() {
        ServerAuditorStorage storage = ServerAuditorStorage.getInstance();
        // The preferences were never written during the change, so restoring memory and the stored
        // key strings is enough to return to the old state.
        storage.setHMacSalt(mPreviousHMacSalt).setSalt(mPreviousSalt);
        mKeyStorage.storeSecretKey(KeyTypes.ENCRIPTION, mPreviousKey);
        mKeyStorage.storeSecretKey(KeyTypes.HMAC, mPreviousHMacKey);
        storage.setEncryptionKeySync(mPreviousSecretKey);
        storage.setHMacKeySync(mPreviousHMacSecretKey);
        Toast.makeText(this, R.string.toast_message_an_error_has_occured, Toast.LENGTH_LONG).show();
        // Re-enabled so the user can try again; the entered passwords are still in the form.
        findViewById(R.id.change_password_button).setEnabled(true);
    }

    private Intent createServiceIntent(String action) {
        // Every request goes to SyncIntentService with the current ApiKey under "bundle_api_key".
        Intent intent = new Intent(this, SyncIntentService.class);
        intent.setAction(action);
        intent.putExtra("bundle_api_key", ServerAuditorStorage.getInstance().getApiKey());
        if (mResultReceiver != null) {
            intent.putExtra("bundle_result_receiver", mResultReceiver);
        }
        return intent;
    }
}
