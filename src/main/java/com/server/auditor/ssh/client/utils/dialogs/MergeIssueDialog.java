/*
 * Shows an alert for one object rejected by a sync bulk request, naming its set and a readable
 * title looked up in the local database. Building that title also picks the database adapter for
 * the set and keeps it in mDbAdapterAbstract. The auto-resolve button uses that adapter to delete
 * the conflicting row and then starts a full sync. Both buttons send an analytics event labelled
 * with the set and the chosen mode; Cancel changes no data.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.utils.managers.HostManager;

import java.util.ArrayList;
import java.util.List;

public final class MergeIssueDialog {
	private Context mContext;
	private AlertDialog mDialog;
    private DbAdapterAbstract<?> mDbAdapterAbstract;
	private SyncServiceHelper mSyncServiceHelper;

    /**
     * Constant names equal the object type strings of BulkBadRequest and are compared through
     * toString().
     */
    private enum PossibleProblematicSets {
        group_set,
        host_set,
        sshconfig_set,
        sshidentity_set,
        sshkeycrypt_set,
        tag_set,
        taghost_set,
        pfrule_set,
        snippet_set
    }

    /**
     * Mode labels for the two buttons' analytics events; the category is GA_TRACKING_TAG and the
     * action is the current account's username.
     */
    private static final String GA_TRACKING_MODE_RESOLVE_MANUALLY = "Manually merge";
    private static final String GA_TRACKING_MODE_RESOLVE_AUTO = "Auto merge";
    private static final String GA_TRACKING_TAG = "Merge Issue";

	public MergeIssueDialog(Context context) {
		mContext = context;
	}
	
	public void initDialog(final BulkBadRequest request, SyncServiceHelper syncServiceHelper) {
		// A request arriving while this instance's dialog is visible is ignored rather than
		// stacked.
		if (mDialog == null || !mDialog.isShowing()) {
			// A request needs an error message and at least one id, since both the title lookup
			// and the deletion work from the ids.
			if (request == null
					|| (request.getLocalId() == null && request.getRemoteId() == null)
					|| request.getErrorMessage() == null) {
				return;
			}
			
			// Kept for startAutoFixMergeError, which starts a full sync after any deletion.
			mSyncServiceHelper = syncServiceHelper;

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// getObjectTitle runs while the message is built, and that call is what sets
			// mDbAdapterAbstract for the auto fix. The titles are inserted into the format string
			// before Html.fromHtml parses it.
			builder.setTitle(R.string.merge_error_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(Html.fromHtml(
							String.format(mContext.getString(R.string.merge_issue_message),
									getSetTitle(request.getObjectType()), getObjectTitle(
											request.getObjectType(),
											request.getLocalId(),
											request.getRemoteId()))))
					.setPositiveButton(R.string.option_resolve_auto,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EasyTracker mTracker = EasyTracker.getTracker();
									String username = ServerAuditorStorage.getInstance().getApiKey().getUsername();
									String gaLabel = String.format("Set: %s; mode merge: %s",
											request.getObjectType(), GA_TRACKING_MODE_RESOLVE_AUTO);
									mTracker.sendEvent(GA_TRACKING_TAG, username, gaLabel, (long) 0);

									// The dialog is cancelled before the deletion and sync start.
									dialog.cancel();
									startAutoFixMergeError(request);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EasyTracker mTracker = EasyTracker.getTracker();
									String username = ServerAuditorStorage.getInstance().getApiKey().getUsername();
									String gaLabel = String.format("Set: %s; mode merge: %s",
											request.getObjectType(), GA_TRACKING_MODE_RESOLVE_MANUALLY);
									mTracker.sendEvent(GA_TRACKING_TAG, username, gaLabel, (long) 0);
									dialog.cancel();
								}
							});

			mDialog = builder.create();
			mDialog.show();
		}
	}
	
	/**
	 * Keeps the text before the first underscore; for example, host_set becomes host and
	 * sshkeycrypt_set becomes sshkeycrypt. A type without an underscore is returned unchanged.
	 */
	private String getSetTitle(String set) {
		if (set.contains("_"))
			return set.split("_")[0];
		
		return set;
	}
	
	private String getObjectTitle(String set, Long localId, Long remoteId) {
		String objectTitle = "";
		// Cleared first so an adapter from an earlier request is never used to delete this
		// request's row.
		mDbAdapterAbstract = null;

		// An object type that matches no constant, such as snippet_set, gives an empty title and
		// leaves mDbAdapterAbstract null.
		if (set.equals(PossibleProblematicSets.group_set.toString())) {
            GroupDBAdapter groupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();
            mDbAdapterAbstract = groupDBAdapter;

            GroupDBModel group;

            // In every branch a local id takes priority, and the remote id is used only when no
            // local id was sent.
            if (localId != null) {
				group = groupDBAdapter.getItemByLocalId(localId);
			} else {
				group = groupDBAdapter.getItemByRemoteId(remoteId);
			}

			objectTitle = group.getTitle();

		} else if (set.equals(PossibleProblematicSets.host_set.toString())) {
            HostsDBAdapter hostDBAdapter = SAFactory.getInstance().getHostDBAdapter();
            mDbAdapterAbstract = hostDBAdapter;

			objectTitle = "";
			// Local hosts are titled through HostManager from the application model, and
			// remote-only ones by the stored title.
			if (localId != null) {
				Host host = hostDBAdapter.getApplicationModel(localId);
				if (host != null) {
					objectTitle = HostManager.getHostTitle(host);
				}
			} else {
				// A missing remote row leaves the title empty, as on the local path.
				HostDBModel hostModel = hostDBAdapter.getItemByRemoteId(remoteId);
				if (hostModel != null) {
					objectTitle = hostModel.getTitle();
				}
			}

		} else if (set.equals(PossibleProblematicSets.sshconfig_set.toString())) {
            // The adapter deletes the config itself, but the title comes from the first host whose
            // ssh_config_id equals the local id; for example, local id 7 queries ssh_config_id =
            // 7. A remote-only id or no linked host shows the without_host text.
            mDbAdapterAbstract = SAFactory.getInstance().getSshConfigDBAdapter();
			HostsDBAdapter hostsDBAdapter = SAFactory.getInstance().getHostDBAdapter();
			List<HostDBModel> sshConfigHosts = new ArrayList<HostDBModel>();

			if (localId != null) {
				sshConfigHosts = hostsDBAdapter.getItemList(String.format("%s = %d",
                        "ssh_config_id", localId));
			}
			
			objectTitle = sshConfigHosts.isEmpty() ? mContext
					.getString(R.string.without_host) : String.format(
					mContext.getString(R.string.ssh_config_host),
					sshConfigHosts.get(0).getAddress());

		} else if (set.equals(PossibleProblematicSets.sshidentity_set.toString())) {
			SshIdentityDBAdapter sshIdentityDBAdapter = SAFactory.getInstance().getSshIdentityDBAdapter();
            mDbAdapterAbstract = sshIdentityDBAdapter;

			SshIdentityDBModel sshIdentity = null;
			
			if (localId != null) {
				sshIdentity = sshIdentityDBAdapter.getItemByLocalId(localId);
			} else {
				sshIdentity = sshIdentityDBAdapter.getItemByRemoteId(remoteId);
			}
			
			// An identity with an empty title is shown by its username.
			objectTitle = TextUtils.isEmpty(sshIdentity.getTitle()) ? sshIdentity
					.getUsername() : sshIdentity.getTitle();

		} else if (set.equals(PossibleProblematicSets.sshkeycrypt_set.toString())) {
            SshKeyDBAdapter sshKeyDBAdapter = SAFactory.getInstance().getSshKeyDBAdapter();
            mDbAdapterAbstract = sshKeyDBAdapter;

			SshKeyDBModel sshKey = null;
			if (localId != null) {
				sshKey = sshKeyDBAdapter.getItemByLocalId(localId);
			} else {
				sshKey = sshKeyDBAdapter.getItemByRemoteId(remoteId);
			}
			
			objectTitle = sshKey.getLabel();

		} else if (set.equals(PossibleProblematicSets.tag_set.toString())) {
            TagDBAdapter tagDBAdapter = SAFactory.getInstance().getTagDBAdapter();
            mDbAdapterAbstract = tagDBAdapter;

			TagDBModel tagDBModel = null;
			if (localId != null) {
				tagDBModel = tagDBAdapter.getItemByLocalId(localId);
			} else {
				tagDBModel = tagDBAdapter.getItemByRemoteId(remoteId);
			}
			
			objectTitle = tagDBModel.getTitle();
			
		} else if (set.equals(PossibleProblematicSets.taghost_set.toString())) {
            TagHostDBAdapter tagHostDBAdapter = SAFactory.getInstance().getTagHostDBAdapter();
            mDbAdapterAbstract = tagHostDBAdapter;

			TagHostDBModel taghost = null;
			if (localId != null) {
				taghost = tagHostDBAdapter.getItemByLocalId(localId);
			} else {
				taghost = tagHostDBAdapter.getItemByRemoteId(remoteId);
			}
			
			// The link row holds local ids for its tag and host, so both are looked up by local id
			// and shown as host address and tag title.
			TagDBModel tag = SAFactory.getInstance().getTagDBAdapter()
					.getItemByLocalId(taghost.getTagId());
			
			HostDBModel host = SAFactory.getInstance().getHostDBAdapter()
				.getItemByLocalId(taghost.getHostId());
			
			objectTitle = String.format(mContext.getResources().getString(
					R.string.taghost_format), host.getAddress(), tag.getTitle());

		} else if (set.equals(PossibleProblematicSets.pfrule_set.toString())) {
            PFRulesDBAdapter pfRulesDBAdapter = SAFactory.getInstance().getPFRulesDBAdapter();
            mDbAdapterAbstract = pfRulesDBAdapter;

			RuleDBModel rule = null;
			if (localId != null) {
				rule = pfRulesDBAdapter.getItemByLocalId(localId);
			} else {
				rule = pfRulesDBAdapter.getItemByRemoteId(remoteId);
			}

			// Formatted from the rule's host, local port and remote port.
			objectTitle = String.format(mContext.getResources().getString(
					R.string.pfrule_format), rule.getHost(),
					rule.getLocalPort(), rule.getRemotePort());
		}
		
		return objectTitle;
	}
	
	/**
	 * Uses the adapter chosen by the last getObjectTitle call, so initDialog must have built the
	 * dialog for this same request. The local id is removed in preference to the remote id. With
	 * no adapter nothing is removed, but the full sync still starts.
	 */
	final void startAutoFixMergeError(final BulkBadRequest badRequest) {
		if (badRequest != null && mDbAdapterAbstract != null) {
			if (badRequest.getLocalId() != null) {
                mDbAdapterAbstract.removeItemByLocalId(badRequest.getLocalId());
			} else if (badRequest.getRemoteId() != null) {
				mDbAdapterAbstract.removeItemByRemoteId(badRequest.getRemoteId());
			}
		}
		
		mSyncServiceHelper.startFullSync();
	}

}
