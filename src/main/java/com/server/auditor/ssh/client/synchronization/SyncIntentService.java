/*
 * Runs the app's sync and account requests on the IntentService worker thread: each intent's
 * action and extras become at most one RequestRunner, which is queued and then executed. Account
 * actions build their request directly. Bulk sync actions assemble or fetch a BulkModel through
 * the SAFactory adapters. Any other action is looked up in a static table that maps action names
 * to response class, HTTP type and URI. Outgoing payloads are encrypted field by field with
 * EncryptByAnnotation before Gson serializes them, and results go to an optional ResultReceiver.
 */
package com.server.auditor.ssh.client.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.server.auditor.ssh.client.annotations.SkipGsonField;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.encryption.EncryptByAnnotation;
import com.server.auditor.ssh.client.encryption.RemoteCryptor;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUserName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.SASettingsFullData;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.identity.SshIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.Tag;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.user.RegistrationBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserProfile;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserSubscrioption;
import com.server.auditor.ssh.client.synchronization.restclient.RequestBuilder;
import com.server.auditor.ssh.client.synchronization.restclient.RequestBuilder.RequestType;
import com.server.auditor.ssh.client.synchronization.restclient.RequestGetter;
import com.server.auditor.ssh.client.synchronization.restclient.RequestRunner;
import com.server.auditor.ssh.client.synchronization.restclient.RequestRunnerBuilder;
import com.server.auditor.ssh.client.synchronization.restclient.RequestSpecContainer;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The IntentService base class delivers intents one at a time to onHandleIntent on a single worker
 * thread, so the instance fields below are never touched by two intents at once.
 */
public class SyncIntentService extends IntentService {

    private static final String sNameSyncIntentService = "SyncIntentService";

    public static final String TAG_SYNC = "Synchronization";
    /**
     * Set at the start of every onHandleIntent call, before any helper that reads the last-synced
     * time runs.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Only assigned when the extras carry bundle_api_key; otherwise it keeps the value from an
     * earlier intent handled by this instance, or null.
     */
    private ApiKey mApiKey;

    private String mAction;
    /**
     * Filled by the action branches and drained by executeRequestRunners. Every branch enqueues at
     * most one runner, so one intent normally runs one request.
     */
    private BlockingQueue<RequestRunner> queueRequestRunners;
    /**
     * Table used by the default branch and the bulk helpers; it has seven entries. Each entry
     * gives the response class and HTTP type, and the bulk entries also give the URI prefix.
     */
    private static final Map<String, RequestSpecContainer> mUriMap = new HashMap<String, RequestSpecContainer>();
    private ResultReceiver mResultReceiver;
    static {
        mUriMap.put("action_get_settings",
                new RequestSpecContainer(SASettingsFullData.class, RequestType.GET));
        mUriMap.put("action_put_settings",
                new RequestSpecContainer(SASettings.class, RequestType.PUT));

        mUriMap.put("action_regenerate_crypto_specs",
                new RequestSpecContainer(CryptoSpec.class, RequestType.GET));

        // All four bulk entries share this prefix. The last-synced entry appends the query start,
        // so the timestamp can be concatenated straight onto its URI.
        String prefix = "/api/v2/terminal/bulk/";
        mUriMap.put("action_put_bulk",
                new RequestSpecContainer(BulkModel.class, RequestType.POST, prefix));
        mUriMap.put("action_get_bulk",
                new RequestSpecContainer(BulkModelFullData.class, RequestType.GET, prefix));
        mUriMap.put("action_get_first_bulk",
                                new RequestSpecContainer(BulkModelFullData.class, RequestType.GET, prefix));
        mUriMap.put("action_get_bulk_with_last_synced",
                new RequestSpecContainer(BulkModelFullData.class, RequestType.GET, prefix + "?last_synced__gte="));

    }


    /**
     * The no-argument constructor is the one the platform uses to create the service; the name
     * only labels the worker thread.
     */
    public SyncIntentService() {
        super(SyncIntentService.sNameSyncIntentService);
        queueRequestRunners = new LinkedBlockingQueue<RequestRunner>();
    }

    public SyncIntentService(String name) {
        super(name);
        queueRequestRunners = new LinkedBlockingQueue<RequestRunner>();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without extras there is nothing to act on, so the intent is dropped and the receiver is
        // not notified.
        Bundle data = null;
        if (intent != null)
            data = intent.getExtras();
        if (data == null) {
            Logger.e(sNameSyncIntentService, "Bundle is null");
            return;
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The receiver can be absent; every send checks for null.
        mResultReceiver = (ResultReceiver) intent.getParcelableExtra("bundle_result_receiver");
        // The action selects the branch below by string comparison, so it must be set on every
        // intent that carries extras.
        mAction = intent.getAction();
        RequestBuilder builder = new RequestBuilder();
        RequestRunnerBuilder runnerBuilder = new RequestRunnerBuilder();
        RequestRunner rr;

        /*****Get data from the bundle*******/

        String json = null;
        String entity = null;
        Integer detailId = null;
        Integer idInDB = null;
        // Each extra is optional and read only when present. The id and json values are used only
        // by the generic table-driven branch.
        if (data.containsKey("bundle_api_key"))
            mApiKey = data.getParcelable("bundle_api_key");

        if (data.containsKey("bundle_id_on_server"))
            detailId = data.getInt("bundle_id_on_server");

        if (data.containsKey("bundle_id_in_database"))
            idInDB = data.getInt("bundle_id_in_database");

        // The payload is serialized here, before dispatch, so it is encrypted or not depending on
        // the action (see makeJson).
        if (data.containsKey("bundle_json"))
            json = makeJson(mAction, data.getParcelable("bundle_json"));

        if (data.containsKey("bundle_entity"))
            entity = data.getString("bundle_entity");

        if (mAction.equals("action_login") ||
                mAction.equals("action_relogin")) {
            // User reads its credentials from the same extras. Login and relogin share one token
            // request and expect an ApiKey in the response.
            User user = new User(data);
            rr = new RequestRunner(mAction, ApiKey.class,
                    RequestGetter.getAuthenticationRequest("/api/v1/token/auth/",
                            user.getUsername(), user.getPassword2(), user.getPushToken()));
            queueRequestRunners.add(rr);
        } else if (mAction.equals("action_check_username")) {
            // The entity string is appended to the query unchanged, so it must already be in
            // URL-safe form.
            rr = new RequestRunner(mAction, CheckUserName.class,
                    RequestGetter.getGETRequest("/api/v1/check_username/?username=" + entity));
            queueRequestRunners.add(rr);
        } else if (mAction.equals("action_registration")) {
            // The entity is the request body. Its response class is RegistrationBadRequest, so the
            // parsed body describes validation errors.
            rr = new RequestRunner(mAction, RegistrationBadRequest.class,
                    RequestGetter.getRegistrationRequest("/api/v2/user/",
                            entity));
            queueRequestRunners.add(rr);
        } else if (mAction.equals("action_get_user_profile")) {
            rr = new RequestRunner(mAction, UserProfile.class,
                    RequestGetter.getGETRequest("/api/v1/account/profile/", mApiKey));
            queueRequestRunners.add(rr);
        } else if (mAction.equals("action_activate_current_mobile_device")  ||
                   mAction.equals("action_deactivate_current_mobile_device")) {
                   sendDeviceRequest(mAction);
        } else if (mAction.equals("action_get_user_subscription_info")) {
            getSubscription();
        } else if (mAction.equals("action_change_password")) {
            // A null response class means the runner is built without a model type to parse the
            // response into.
            rr = new RequestRunner(mAction, null,
                    RequestGetter.getPOSTRequest("/api/v2/user_change_password/", mApiKey, entity));
            queueRequestRunners.add(rr);
        } else if (mAction.equals("action_reset_password")) {
            rr = new RequestRunner(mAction, null,
                    RequestGetter.getPOSTRequest("/api/v2/password_reset/", mApiKey, entity));
            queueRequestRunners.add(rr);
        } else if (mAction.equals("action_get_bulk_with_last_synced")) {
            // Code 1000 is sent with the original extras before the request runs. The receiver
            // therefore gets two callbacks: this one, then the final result from
            // executeRequestRunners.
            if (mResultReceiver != null)
                mResultReceiver.send(1000, data);
            sendBulkGetWithLastSynced();
        } else if (mAction.equals("action_first_sync")) {
            startFirstSync(data);
        }  else if (mAction.equals("action_full_sync")) {
            if (mResultReceiver != null)
                mResultReceiver.send(1000, data);
            try {
                sendBulkPut(true);
            } catch (NullPointerException e) {
                // Without the sync keys nothing can be encrypted, so nothing is sent; the rows
                // stay marked for the next sync.
                Logger.e(TAG_SYNC, "Bulk is not sent: " + e.getMessage());
            }
        } else if (mAction.equals("action_reload_all_data")) {
            reloadAllData(data);
        } else if (mAction.equals("action_verify_email")) {
            rr = new RequestRunner(mAction, null, RequestGetter.getGETRequest("/api/v2/account/email/confirm/", mApiKey));
            queueRequestRunners.add(rr);
        } else if (mAction.equals("action_change_username")) {
            rr = new RequestRunner(mAction, null, RequestGetter.getPOSTRequest("/api/v2/username/change/", mApiKey, entity));
            queueRequestRunners.add(rr);
        } else {
            // Only actions that are keys of mUriMap can reach this point safely; the spec supplies
            // the URI, type and response class, and the ids and json read above complete the
            // request.
            RequestSpecContainer requestSpecContainer = mUriMap.get(mAction);
            builder.setApiKey(mApiKey).setRequestSpec(requestSpecContainer).setDetailId(detailId).setJSON(json);
            runnerBuilder.setAction(mAction).setIdInDatabase(idInDB).setResponceClass(requestSpecContainer.getResponceClass());
            rr = runnerBuilder.setRequest(builder.build()).build();
            queueRequestRunners.add(rr);
        }

        // Runs even when a branch enqueued nothing, for example when sendBulkPut threw or no
        // last-synced time exists. The receiver then still gets a callback, with result 0.
        executeRequestRunners();
    }

    /**
     * The parameter only decides the body. The runner is tagged with mAction, which is the same
     * value when called from onHandleIntent.
     */
    private void sendDeviceRequest(String _mAction) {

        RequestRunner rr;
        RequestBuilder builder = new RequestBuilder();
        builder.setApiKey(mApiKey).setListUri("/api/v2/mobile_device/current/").setType(RequestType.PUT);
        if(_mAction.equals("action_activate_current_mobile_device")){
            builder.setJSON("{\"is_active\": true}");
        }
        else{
            builder.setJSON("{\"is_active\": false}");
        }
        rr = new RequestRunner(mAction, MobileDevice.class, builder.build());
        queueRequestRunners.add(rr);
    }

    /**
     * The progress callback carries the incoming data. The request itself uses the
     * action_get_first_bulk spec, while the final callback is still labelled with mAction.
     */
    private void startFirstSync(Bundle data){
        Bundle bundle = new Bundle();
        bundle.putString("bundle_action", mAction);
        if (mResultReceiver != null)
            mResultReceiver.send(1000, data);

        sendBulkGet("action_get_first_bulk");
    }

    /**
     * Runs queued requests in FIFO order. Every runner writes into the same bundle through
     * handleResult, so the final callback holds the combined output plus bundle_action.
     */
    private void executeRequestRunners() {
        // Stays 0 when the queue is empty, and that 0 is then what the receiver gets.
        int result = 0;
        RequestRunner requestRunner;
        Bundle bundle = new Bundle();
        while (!queueRequestRunners.isEmpty()) {
            requestRunner = queueRequestRunners.poll();
            // The runner needs the service as its context before run is called.
            requestRunner.setContext(this);
            requestRunner.run();
            result = requestRunner.handleResult(bundle);
            // stop processing the queue on a -1 result or an HTTP 401 response
            if (result == -1 || result == 401)
                break;
        }
        if (mResultReceiver != null){
            // bundle_action is the intent's action, not the runner's. For a first sync it reads
            // action_first_sync even though action_get_first_bulk was the request sent.
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(result, bundle);
        }
    }

    private void getSubscription() {
        RequestRunner rr;
        rr = new RequestRunner("action_get_user_subscription_info", UserSubscrioption.class,
                RequestGetter.getGETRequest("/api/v1/last_subscription/", mApiKey));
        queueRequestRunners.add(rr);
    }

    private String makeJson(String action, Object obj) {
        String result;
        if (obj == null)
            result = null;
        else {
            Gson instance;
            if (action.equals("action_registration") ||
                    action.equals("action_put_settings")) {
                instance = new Gson();
            } else {
                obj = new EncryptByAnnotation(new RemoteCryptor()).encrypt(obj, obj.getClass());
                instance = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
            }
            result = instance.toJson(obj);
        }
        return result;
    }

    /**
     * Builds the upload of local changes. It gathers changed rows from nine bulk adapters,
     * encrypts them, adds the remote ids of deleted rows, and queues a POST to the bulk URI. The
     * stored last-synced time, or an empty string, goes into the body so the server can tell what
     * the client last saw.
     */
    private void sendBulkPut(boolean isFullSync) {
        SAFactory factory = SAFactory.getInstance();
        String lastSyncedTime = mSharedPreferences.getString("Last Synced Time for bulk", "");
        //get updated Models
        List<SshKeyBulk> updatedSshKeyBulk = factory.getSshKeyBulkApiAdapter().getUpdateModels();
        List<SshIdentityBulk> updatedSshIdentityBulk = factory.getSshIdentityBulkApiAdapter().getUpdateModels();
        List<HostBulk> updatedHostBulk = factory.getHostBulkApiAdapter().getUpdateModels();
        List<SshConfigBulk> updatedSshConfigBulk = factory.getSshConfigBulkApiAdapter().getUpdateModels();
        List<SnippetBulk> updatedSnippetBulk = factory.getSnippetBulkApiAdapter().getUpdateModels();
        List<Tag> updatedTags = factory.getTagBulkApiAdapter().getUpdateModels();
        List<TagHostBulk> updatedTagHostBulks = factory.getTagHostBulkApiAdapter().getUpdateModels();
        List<RuleBulk> updatedRuleBulks = factory.getPFRuleBulkApiAdapter().getUpdateModels();
        List<GroupBulk> updatedGroupBulks = factory.getGroupBulkApiAdapter().getUpdateModels();


        // While identities are not synced, changed keys and identities are dropped from the
        // upload. IdentityExclusionStrategy then also hides their annotated fields in other
        // models.
        if(!SyncServiceHelper.isIdentitySynced()) {
            updatedSshIdentityBulk.clear();
            updatedSshKeyBulk.clear();
        }
        //encrypt Models
        encryptBulkModel(updatedSnippetBulk);
        encryptBulkModel(updatedSshKeyBulk);
        encryptBulkModel(updatedSshIdentityBulk);
        encryptBulkModel(updatedSshConfigBulk);
        encryptBulkModel(updatedHostBulk);
        encryptBulkModel(updatedRuleBulks);
        encryptBulkModel(updatedTagHostBulks);
        encryptBulkModel(updatedTags);
        encryptBulkModel(updatedGroupBulks);

        // Create an deleteSet
        DeleteSet deleteSet = new DeleteSet(
                factory.getSshKeyDBAdapter().getDeletedRemoteId(),
                factory.getTagHostDBAdapter().getDeletedRemoteId(),
                factory.getSshIdentityDBAdapter().getDeletedRemoteId(),
                factory.getHostDBAdapter().getDeletedRemoteId(),
                factory.getSshConfigDBAdapter().getDeletedRemoteId(),
                factory.getSnippetDBAdapter().getDeletedRemoteId(),
                factory.getPFRulesDBAdapter().getDeletedRemoteId(),
                factory.getGroupDBAdapter().getDeletedRemoteId(),
                factory.getTagDBAdapter().getDeletedRemoteId());

        // Create a bulk object
        BulkModel bulkObj = new BulkModel(isFullSync,
                updatedHostBulk,
                updatedSshConfigBulk,
                updatedSnippetBulk,
                updatedSshKeyBulk,
                updatedGroupBulks,
                updatedTags,
                updatedTagHostBulks,
                updatedRuleBulks,
                updatedSshIdentityBulk,
                deleteSet,
                lastSyncedTime);

        // the exclusion strategy skips identity fields while identities are not synced
        Gson gson = new GsonBuilder().setExclusionStrategies(new IdentityExclusionStrategy()).excludeFieldsWithoutExposeAnnotation().serializeNulls().create();

        String json = gson.toJson(bulkObj);
        Logger.i(TAG_SYNC, String.format("Date send = %s", lastSyncedTime));
        Logger.i(TAG_SYNC, "Send Bulk Put Json = " + json);
        // send
        RequestBuilder builder = new RequestBuilder();
        RequestRunnerBuilder runnerBuilder = new RequestRunnerBuilder();

        // Uses the same table entry as the generic branch, so the bulk POST has the same URI, type
        // and response class whichever path queues it.
        RequestSpecContainer requestSpecContainer = mUriMap.get("action_put_bulk");
        builder.setApiKey(mApiKey).setRequestSpec(requestSpecContainer).setJSON(json);
        runnerBuilder.setAction("action_put_bulk").setResponceClass(requestSpecContainer.getResponceClass());
        RequestRunner rr = runnerBuilder.setRequest(builder.build()).build();
        queueRequestRunners.add(rr);
    }

    class IdentityExclusionStrategy implements ExclusionStrategy{

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return (!SyncServiceHelper.isIdentitySynced() && f.getAnnotation(SkipGsonField.class) != null);
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    /**
     * Queues a plain GET for a bulk table entry. No detail id or body is set, so the request goes
     * to the bare prefix URI.
     */
    private void sendBulkGet(String action) {
        Logger.i(TAG_SYNC,"sendBulkGet");
        RequestBuilder builder = new RequestBuilder();
        RequestRunnerBuilder runnerBuilder = new RequestRunnerBuilder();
        RequestSpecContainer requestSpecContainer = mUriMap.get(action);
        builder.setApiKey(mApiKey).setRequestSpec(requestSpecContainer);
        runnerBuilder.setAction(action).setResponceClass(requestSpecContainer.getResponceClass());
        RequestRunner rr = runnerBuilder.setRequest(builder.build()).build();
        queueRequestRunners.add(rr);
    }

    /**
     * Queues an incremental download, or nothing if no sync time has been stored yet. Spaces in
     * the stored time become T to form an ISO-8601 style timestamp. A stored value "d h" therefore
     * yields "/api/v2/terminal/bulk/?last_synced__gte=dTh".
     */
    private void sendBulkGetWithLastSynced() {
        Logger.i(TAG_SYNC,"sendBulkGet");
        String lastSynced = mSharedPreferences.getString("Last Synced Time for bulk", "");
        if (!lastSynced.isEmpty()) {
            RequestBuilder builder = new RequestBuilder();
            RequestRunnerBuilder runnerBuilder = new RequestRunnerBuilder();
            RequestSpecContainer requestSpecContainer = mUriMap.get("action_get_bulk_with_last_synced");
            builder.setApiKey(mApiKey).setListUri(requestSpecContainer.getUri() + lastSynced.replace(" ", "T")).setType(requestSpecContainer.getType());
            runnerBuilder.setAction("action_get_bulk_with_last_synced").setResponceClass(requestSpecContainer.getResponceClass());
            RequestRunner rr = runnerBuilder.setRequest(builder.build()).build();
            queueRequestRunners.add(rr);
        }
    }

    /**
     * Calls remove(null) on seven DB adapters, then runs the same first-sync download so the
     * tables are refilled from the server response.
     */
    private void reloadAllData(Bundle bundle) {
        SAFactory factory = SAFactory.getInstance();
        factory.getSshKeyDBAdapter().remove(null);
        factory.getSshIdentityDBAdapter().remove(null);
        factory.getSshConfigDBAdapter().remove(null);
        factory.getHostDBAdapter().remove(null);
        factory.getGroupDBAdapter().remove(null);
        factory.getTagDBAdapter().remove(null);
        factory.getTagHostDBAdapter().remove(null);
        startFirstSync(bundle);
    }

    /**
     * Creates a fresh EncryptByAnnotation and RemoteCryptor for each model. An empty list does
     * nothing.
     */
    private void encryptBulkModel(List<?> models) {
        for (Object obj : models) {
            new EncryptByAnnotation(new RemoteCryptor()).encrypt(obj, obj.getClass());
        }
    }

}
