/*
 * Handles responses to bulk synchronization requests. On a 200 or 201 it parses the body into one
 * model holding every entity list plus a delete set. It stores the server's sync time in the
 * default shared preferences and runs one merge per entity type against the local database; after
 * an upload it also removes rows whose update failed. On a 400 it puts the parsed error into the
 * result bundle, or, when the body has the other error form, only records the server time. Other
 * status codes leave local data alone and are returned as they are.
 */
package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequestWithNow;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.identity.SshIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeConfigs;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeGroups;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeIdentities;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeRule;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSnippets;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSshKeys;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTagHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTags;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;

public class SyncResponseHandlerSpecificBulk extends SyncResponseHandlerAbstract {
    /**
     * This instance field shadows the static preferences of the base class. mContext is already
     * set here because field initializers run after the super constructor.
     */
    private SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    /**
     * The same pattern both parses and writes the stored sync time, so the stored value always has
     * this shape.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * This is the same bundle as mBundleResult; error models meant for the caller are put into it.
     */
    private Bundle mResponseBundle;

    public SyncResponseHandlerSpecificBulk(String action,
                                           HttpResponse response,
                                           Integer itemId,
                                           Class<? extends Parcelable> clazz,
                                           Context context,
                                           Bundle resultBundle) {

        super(action, response, itemId, clazz, context, resultBundle);
        mResponseBundle = resultBundle;
    }

    @Override
    public int handleResponse() {
        int statusCode = super.handleResponse();

        BulkModelFullData responseModel;

        // The body is read before the status check so it is logged for every outcome; with no
        // response it is null.
        String json = getJson();

        Logger.i("Synchronization", "Handle Response Bulk Json = " + json);

        if (statusCode == 200 || statusCode == 201) {
            // This may throw an unchecked exception on malformed JSON, and nothing on the success
            // path catches it.
            responseModel = getObject(json, BulkModelFullData.class);
            if (responseModel != null) {
                try {
                    // The server sends an ISO-style time with a T separator, and swapping it for a
                    // space lets the pattern match. parse ignores anything after the seconds, so
                    // yyyy-MM-ddTHH:mm:ss.ffffff is stored as yyyy-MM-dd HH:mm:ss. A parse failure
                    // only skips storing the time; the merges still run.
                    Date date = mSimpleDateFormat.parse(responseModel.lastSync.replace('T', ' '));
                    date.setTime(date.getTime());
                    Logger.i("Sync", String.format("Now: %s", responseModel.lastSync));

                    mSharedPreferences.edit().putString("Last Synced Time for bulk", mSimpleDateFormat.format(date)).commit();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                List<SshKeyFullData> sshKeys = responseModel.sshKeys;
                List<SshIdentityFullData> sshIdentities = responseModel.sshIdentities;
                List<SshConfigFullData> sshConfigs = responseModel.sshConfigs;
                List<GroupFullData> groups = responseModel.groups;
                List<HostFullData> hosts = responseModel.hosts;
                List<RuleFullData> pfRules = responseModel.pfRules;
                List<TagFullData> tags = responseModel.tags;
                List<TagHostFullData> tagHosts = responseModel.tagHosts;
                List<SnippetFullData> snippets = responseModel.snippets;
                DeleteSet deleteSet = responseModel.deleteSet;

                MergeType mergeType = MergeType.DefaultMerge;

                // Only the first-bulk action gets FirstMerge; the get and put actions, and any
                // other action, use DefaultMerge.
                if (mAction.equals("action_get_first_bulk")) {
                    mergeType = MergeType.FirstMerge;
                } else if (mAction.equals("action_get_bulk") || mAction.equals("action_put_bulk")) {
                    mergeType = MergeType.DefaultMerge;
                }

                // SSH keys and identities are merged only when identity sync is on; otherwise
                // their lists are ignored.
                if (SyncServiceHelper.isIdentitySynced()) {
                    new BulkMergeSshKeys().merge(sshKeys, deleteSet, mergeType);
                    new BulkMergeIdentities().merge(sshIdentities, deleteSet, mergeType);
                }

                // Each merge receives its own list and the same delete set, and the merges run one
                // after another in this order.
                BulkMergeSnippets bulkMergeSnippets = new BulkMergeSnippets();
                bulkMergeSnippets.merge(snippets, deleteSet, mergeType);

                BulkMergeConfigs bulkMergeConfigs = new BulkMergeConfigs();
                bulkMergeConfigs.merge(sshConfigs, deleteSet, mergeType);

                BulkMergeGroups bulkMergeGroups = new BulkMergeGroups();
                bulkMergeGroups.merge(groups, deleteSet, mergeType);

                BulkMergeHosts bulkMergeHosts = new BulkMergeHosts();
                bulkMergeHosts.merge(hosts, deleteSet, mergeType);

                BulkMergeRule bulkMergeRule = new BulkMergeRule();
                bulkMergeRule.merge(pfRules, deleteSet, mergeType);

                BulkMergeTags bulkMergeTags = new BulkMergeTags();
                bulkMergeTags.merge(tags, deleteSet, mergeType);

                BulkMergeTagHosts bulkMergeTagHosts = new BulkMergeTagHosts();
                bulkMergeTagHosts.merge(tagHosts, deleteSet, mergeType);

                // An upload sent every changed row; a row the server did not give back failed.
                if (mAction.equals("action_put_bulk")) {
                    cleanDataBaseAfterSync();
                }
            }
        } else if (statusCode == 400) {

            // Tries the plain error model first. getObject throws when the body does not fit it,
            // which sends control to the fallback.
            try {
                BulkBadRequest badRequest = getObject(json, BulkBadRequest.class);
                // The result bundle is shared with whoever created the handler, so the parsed
                // error reaches the caller through it.
                mResponseBundle.putParcelable("bad_request_error_model", badRequest);
            } catch (Exception e) {
                e.printStackTrace();

                // Fall back to the error form that carries the server time and store it as the last sync time.
                try {
                    // Any failure here, including an unparseable time, is printed and dropped,
                    // leaving the stored sync time unchanged.
                    BulkBadRequestWithNow badRequestWithNow = getObject(json, BulkBadRequestWithNow.class);

                    Date date = mSimpleDateFormat.parse(badRequestWithNow.mNow.replace('T', ' '));
                    date.setTime(date.getTime());
                    Logger.i("Sync", String.format("Now: %s", badRequestWithNow.mNow));

                    mSharedPreferences.edit().putString("Last Synced Time for bulk", mSimpleDateFormat.format(date)).commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
        // Returns the status unchanged, so callers also see -1 when there was no response.
        return statusCode;
    }

    /**
     * Removes update-failed rows from each adapter listed here. Keys and identities are again
     * gated on identity sync, matching the merge step.
     */
    private void cleanDataBaseAfterSync() {
        if (SyncServiceHelper.isIdentitySynced()) {
            mSshKeyDBAdapter.removeUpdateFailed();
            mSshIdentityDBAdapter.removeUpdateFailed();
        }
        mSshConfigDBAdapter.removeUpdateFailed();
        mHostsDbAdapter.removeUpdateFailed();
        mPfDbAdapter.removeUpdateFailed();
        mGroupDBAdapter.removeUpdateFailed();
        mTagDBAdapter.removeUpdateFailed();
        mTagHostDBAdapter.removeUpdateFailed();
    }
}
