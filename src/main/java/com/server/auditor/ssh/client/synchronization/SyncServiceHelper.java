/*
 * Each public request builds an intent through createIntent, which sets the action and attaches
 * one shared ResultReceiver, then adds its payload. Account-less requests start the service
 * directly. The others go through sendWithApiKey, which drops the request when no key is stored.
 * Every result comes back through the shared receiver on the main thread and goes to all listeners
 * registered at that moment, so a listener added after a result has arrived misses it.
 */
package com.server.auditor.ssh.client.synchronization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.app.ServerauditorApplication;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the requests of SyncIntentService and hands its results to the listeners. Requests that
 * need the account send its API key; while no one is logged in there is none, and they send
 * nothing.
 */
public class SyncServiceHelper {

    /**
     * Boolean key in the default shared preferences.
     */
    private static final String USE_SYNC_KEYS_AND_PASSWORDS = "use_sync_keys_and_passwords";

    private final Context mContext;
    /**
     * Copy-on-write, so a listener may add or remove itself inside onServiceCallback. The loop in
     * the receiver keeps iterating the list as it was when the loop began, without a
     * ConcurrentModificationException.
     */
    private final List<SyncCallbackResultReceiver> mListeners = new CopyOnWriteArrayList<>();
    /**
     * One receiver serves every intent this helper sends. Each listener therefore sees the results
     * of all requests, not just its own.
     */
    private final ResultReceiver mResultReceiver;

    @Inject
    public SyncServiceHelper(Context context) {
        mContext = context;
        // Results arrive on the main thread and go to every listener.
        mResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                for (SyncCallbackResultReceiver listener : mListeners) {
                    listener.onServiceCallback(resultCode, resultData);
                }
            }
        };
    }

    /**
     * Whether keys and identities take part in the sync; on unless the user turned it off.
     */
    public static boolean isIdentitySynced() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                ServerauditorApplication.getServerAuditorAppContext());
        return preferences.getBoolean(USE_SYNC_KEYS_AND_PASSWORDS, true);
    }

    public void addListener(SyncCallbackResultReceiver listener) {
        // Stops duplicates, so no listener is called twice for one result. The check uses equals.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        // Removing a listener that isn't in the list does nothing.
        mListeners.remove(listener);
    }

    public void startLogin(String username, String passwordHash) {
        // The push token extra is still put, holding null.
        startLogin(username, passwordHash, null);
    }

    public void startLogin(String username, String passwordHash, String pushToken) {
        Intent intent = createIntent(SyncConstants.Actions.LOGIN);
        intent.putExtra(User.BUNDLE_USERNAME, username);
        intent.putExtra(User.BUNDLE_PASSWORD, passwordHash);
        intent.putExtra(User.BUNDLE_PUSH_TOKEN, pushToken);
        // Started without sendWithApiKey, so login goes even when no key is stored.
        mContext.startService(intent);
    }

    public void checkUserName(String username) {
        Intent intent = createIntent(SyncConstants.Actions.CHECK_USERNAME);
        // The bare username goes here, not a JSON object as in requestChangeUsername.
        intent.putExtra(SyncConstants.BundleKeys.ENTITY, username);
        mContext.startService(intent);
    }

    public void registration(User user) {
        Intent intent = createIntent(SyncConstants.Actions.REGISTRATION);
        // The user is turned into a JSON string here, so the service receives text, not the
        // object.
        intent.putExtra(SyncConstants.BundleKeys.ENTITY, new Gson().toJson(user));
        mContext.startService(intent);
    }

    /**
     * Sent without an account; the key goes along only if someone is logged in.
     */
    public void resetPassword(String email) {
        Intent intent = createIntent(SyncConstants.Actions.RESET_PASSWORD);
        intent.putExtra(SyncConstants.BundleKeys.ENTITY, jsonOf("email", email));
        if (!ServerAuditorStorage.getInstance().isEmptyApiKey()) {
            intent.putExtra(SyncConstants.BundleKeys.API_KEY, ServerAuditorStorage.getInstance().getApiKey());
        }
        mContext.startService(intent);
    }

    public void putSettings(SASettings settings) {
        // Settings travel as a Parcelable under JSON, not as a string under ENTITY.
        sendWithJson(SyncConstants.Actions.PUT_SETTINGS, settings);
    }

    /**
     * Used right after a registration, before the first sync; the request is the same.
     */
    public void putSettingsFirstly(SASettings settings) {
        sendWithJson(SyncConstants.Actions.PUT_SETTINGS, settings);
    }

    public void startFirstSync() {
        sendWithApiKey(createIntent(SyncConstants.Actions.FIRST_SYNC));
    }

    public void startFullSync() {
        sendWithApiKey(createIntent(SyncConstants.Actions.FULL_SYNC));
    }

    public void startPartialSync() {
        sendWithApiKey(createIntent(SyncConstants.Actions.GET_BULK_WITH_LAST_SYNCED));
    }

    public void reloadAllData() {
        sendWithApiKey(createIntent(SyncConstants.Actions.RELOAD_ALL_DATA));
    }

    public void getUserProfile() {
        sendWithApiKey(createIntent(SyncConstants.Actions.GET_USER_PROFILE));
    }

    public void getUSerSubscriptionInfo() {
        sendWithApiKey(createIntent(SyncConstants.Actions.GET_USER_SUBSCRIPTION_INFO));
    }

    public void activateDevice() {
        sendWithApiKey(createIntent(SyncConstants.Actions.ACTIVATE_CURRENT_MOBILE_DEVICE));
    }

    public void requestVerifyEmail() {
        sendWithApiKey(createIntent(SyncConstants.Actions.VERIFY_EMAIL));
    }

    public void requestChangeUsername(String username) {
        Intent intent = createIntent(SyncConstants.Actions.CHANGE_USERNAME);
        // The new name goes in ENTITY as {"username":"x"} for a value x. Unlike checkUserName,
        // this request needs a key.
        intent.putExtra(SyncConstants.BundleKeys.ENTITY, jsonOf("username", username));
        sendWithApiKey(intent);
    }

    /**
     * Both settings requests share this path: the Parcelable goes under JSON, and sending depends
     * on the API key.
     */
    private void sendWithJson(String action, Parcelable json) {
        Intent intent = createIntent(action);
        intent.putExtra(SyncConstants.BundleKeys.JSON, json);
        sendWithApiKey(intent);
    }

    /**
     * The intent goes only while there is an API key to send with it.
     */
    private void sendWithApiKey(Intent intent) {
        ServerAuditorStorage storage = ServerAuditorStorage.getInstance();
        // With no key the intent is dropped here. No service starts and no result arrives, so no
        // listener learns that the request was skipped.
        if (storage.isEmptyApiKey()) {
            return;
        }
        // The key is read when the request is sent, so each request carries the key stored at that
        // moment.
        intent.putExtra(SyncConstants.BundleKeys.API_KEY, storage.getApiKey());
        mContext.startService(intent);
    }

    /**
     * Every intent names its action under "bundle_action" too, so a result sent with the intent's
     * own extras (code 1000) still tells which request it belongs to.
     */
    private Intent createIntent(String action) {
        // An explicit intent, so it is delivered to SyncIntentService alone.
        Intent intent = new Intent(mContext, SyncIntentService.class);
        intent.setAction(action);
        intent.putExtra(SyncConstants.BundleKeys.ACTION, action);
        // The receiver travels inside the intent, and this is how the service's results get back
        // to this helper's listeners.
        intent.putExtra(SyncConstants.BundleKeys.RESULT_RECEIVER, mResultReceiver);
        return intent;
    }

    private static String jsonOf(String key, String value) {
        JsonObject jsonObject = new JsonObject();
        // JsonObject escapes the value when written out, so quotes inside it stay within the JSON
        // string. For example, jsonOf("email", "x") gives {"email":"x"}.
        jsonObject.addProperty(key, value);
        return jsonObject.toString();
    }
}
