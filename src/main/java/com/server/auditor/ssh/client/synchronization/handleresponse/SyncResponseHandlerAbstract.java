/*
 * Base for handlers that turn a synchronization HTTP response into local changes. Each instance
 * holds the action name, response, item id, model class, context and a result bundle, while the
 * database adapters and preferences are static and shared by all handlers. Subclasses call
 * handleResponse first to get the status code, then getJson for the body and getObject to parse it
 * into a model. getObject reports and rethrows on malformed JSON.
 */
package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HistoryDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.encryption.EncryptByAnnotation;
import com.server.auditor.ssh.client.encryption.RemoteCryptor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public abstract class SyncResponseHandlerAbstract {
    protected final String mAction;
    protected final HttpResponse mResponse;
    protected final Integer mItemId;
    protected final Class<? extends Parcelable> mClass;
    protected final Context mContext;
    protected final Bundle mBundleResult;

    /**
     * These are looked up once from the SAFactory singleton when this class is first initialized,
     * so the factory must be ready before any handler is created.
     */
    protected static final SshKeyDBAdapter mSshKeyDBAdapter;
    protected static final PFRulesDBAdapter mPfDbAdapter;
    protected static final HostsDBAdapter mHostsDbAdapter;
    protected static final SshConfigDBAdapter mSshConfigDBAdapter;
    protected static final SshIdentityDBAdapter mSshIdentityDBAdapter;
    protected static final GroupDBAdapter mGroupDBAdapter;
    protected static final SnippetDBAdapter mSnippetDBAdapter;
    protected static final TagDBAdapter mTagDBAdapter;
    protected static final TagHostDBAdapter mTagHostDBAdapter;
    protected static final HistoryDBAdapter mHistoryDBAdapter;
    protected static final SharedPreferences mSharedPreferences;

    /**
     * Shared encryptor built around a RemoteCryptor, available to subclasses.
     */
    protected static final EncryptByAnnotation mRemoteEncryptor = new EncryptByAnnotation(new RemoteCryptor());

    /**
     * Passed to the bulk merges: FirstMerge for the first bulk download action, DefaultMerge
     * otherwise.
     */
    public enum MergeType {
        FirstMerge,
        DefaultMerge
    }

    public SyncResponseHandlerAbstract(String action,
                                       HttpResponse response,
                                       Integer itemId,
                                       Class<? extends Parcelable> clazz,
                                       Context context,
                                       Bundle resultBundle) {
        super();

        mAction = action;
        mResponse = response;
        mItemId = itemId;
        mClass = clazz;
        mContext = context;
        mBundleResult = resultBundle;
    }

    static {
        SAFactory factory = SAFactory.getInstance();

        mSshKeyDBAdapter = factory.getSshKeyDBAdapter();
        mPfDbAdapter = factory.getPFRulesDBAdapter();
        mHostsDbAdapter = factory.getHostDBAdapter();
        mSshConfigDBAdapter = factory.getSshConfigDBAdapter();
        mSshIdentityDBAdapter = factory.getSshIdentityDBAdapter();
        mGroupDBAdapter = factory.getGroupDBAdapter();
        mSnippetDBAdapter = factory.getSnippetDBAdapter();
        mSharedPreferences = factory.getSharedPreference();
        mTagDBAdapter = factory.getTagDBAdapter();
        mTagHostDBAdapter = factory.getTagHostDBAdapter();
        mHistoryDBAdapter = factory.getHistoryDBAdapter();
    }

    /**
     * Returns the HTTP status code, or -1 when there was no response.
     */
    public int handleResponse() {
        int statusCode = -1;

        if (mResponse != null) {
            statusCode = mResponse.getStatusLine().getStatusCode();
        } else {
            // When a user profile request got no response, pro mode is set to match whether the
            // user is logged in.
            if (mAction.equals("action_get_user_profile")) {
                ServerAuditorStorage.getInstance().setProModeActive(ServerAuditorStorage.getInstance().isLogined());
            }
        }

        return statusCode;
    }

    /**
     * Reads the whole response body as a string. Any failure, including a missing response or
     * entity, is swallowed and yields null.
     */
    protected String getJson() {
        String json = null;
        try {
            HttpEntity entity = mResponse.getEntity();
            json = EntityUtils.toString(entity);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Parses json into tclass with a fresh Gson. A null json yields null, so callers still check
     * the result.
     */
    protected static <T extends Parcelable> T getObject(String json, Class<T> tclass) {
        Gson gson = new Gson();
        T object = null;
        try {
            object = gson.fromJson(json, tclass);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();

            EasyTracker.getTracker().sendEvent("BUG_SEARCH", "Get Object",
                    "getObject: json = " + json + ";   name of expected class = " + tclass.getName(),
                    0L);

            throw new RuntimeException("getObject: json = " + json + ";   name of expected class = " + tclass.getName());
        }
        return object;
    }
}
