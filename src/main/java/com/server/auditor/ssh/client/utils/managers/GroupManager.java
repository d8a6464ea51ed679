/*
 * Saves and deletes host groups, keeping each group's SSH configuration in step and sending writes
 * through the group API adapter. saveGroupToDataBase picks add or update by local id, then
 * refreshes the parent group's host list and starts a full sync. deleteGroups asks for
 * confirmation and then removes each group depth first with its hosts, subgroups and
 * configuration. Adapters come from the SAFactory singleton, including the host, SSH config and
 * identity fields inherited from HostManager, and saving or deleting also needs the listener and
 * sync helper from the three-argument constructor.
 */
package com.server.auditor.ssh.client.utils.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.OnHostItemStateListener;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.utils.dialogs.AlertDialogBuilderUtils;

import java.util.List;

public class GroupManager extends HostManager {

    private Context mContext;

    private GroupDBAdapter mGroupDBAdapter;
    private GroupApiAdapter mGroupApiAdapter;

    /**
     * Told which group's contents changed so the visible list can refresh; null unless the
     * three-argument constructor is used.
     */
    OnHostItemStateListener.NotifyHostsChanger mNotifyHostsChanger;

    SyncServiceHelper mSyncServiceHelper;

    /**
     * Leaves the context, every adapter and both listeners null.
     */
    public GroupManager() { }

    public GroupManager(Context context) {
        mContext = context;

        // Initialise database and Api
        mGroupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();

        // These fields are declared in HostManager and are set here so inherited methods such as
        // deleteHost have adapters to work with.
        mHostsDBAdapter = SAFactory.getInstance().getHostDBAdapter();
        mSshConfigDbAdapter = SAFactory.getInstance().getSshConfigDBAdapter();
        mSshIdentityDBAdapter = SAFactory.getInstance().getSshIdentityDBAdapter();

        mGroupApiAdapter = SAFactory.getInstance().getGroupApiAdapter();

        mHostsApiAdapter = SAFactory.getInstance().getHostsApiAdapter();
        mSshConfigApiAdapter = SAFactory.getInstance().getSshConfigApiAdapter();
        mSshIdentityApiAdapter = SAFactory.getInstance().getSshIdentityApiAdapter();
    }

    public GroupManager(Context context, OnHostItemStateListener.NotifyHostsChanger notifyHostsChanger, SyncServiceHelper syncServiceHelper) {
        this(context);

        this.mNotifyHostsChanger = notifyHostsChanger;
        this.mSyncServiceHelper = syncServiceHelper;
    }

    public long saveGroupToDataBase(GroupDBModel groupDBModel) {
        long result;

        // A positive local id marks a group already stored, so 7 goes to updateGroup, while 0 or
        // less is treated as new.
        if (groupDBModel.getIdInDatabase() > 0) {
            result = updateGroup(groupDBModel);
        } else {
            result = addGroup(groupDBModel);
        }

        // Uses the parent group id, which may be null, so the list showing that parent refreshes.
        mNotifyHostsChanger.notifyHostsChanged(groupDBModel.getParentGroupId());
        mSyncServiceHelper.startFullSync();

        // For a new group this is whatever postItem returned; for an update it is the local id.
        return result;
    }

    //////////////////////////////////////////////////
    //              CREATING GROUP
    //////////////////////////////////////////////////

    private long addGroup(GroupDBModel groupDBModel) {
        // Adding SSH config and setting its id
        Long newSshConfigId = SshConfigManager.addSshConfig(groupDBModel.getSshConfig());
        // The config is stored first so the group can reference its new id.
        groupDBModel.setSshConfigId(newSshConfigId);


        // Takes the parent id from the parent model when one is set, otherwise null for a
        // top-level group.
        groupDBModel.setParentGroupId(groupDBModel.getParentGroupDBModel() == null
                ? null :
                groupDBModel.getParentGroupDBModel().getIdInDatabase());

        // Adding to server
        return mGroupApiAdapter.postItem(groupDBModel);
    }


    private Long updateGroup(GroupDBModel groupDBModel) {
        long id = groupDBModel.getIdInDatabase();

        // The stored row supplies the server id and update time, which are copied so the put
        // carries the same server identity as before.
        GroupDBModel model = mGroupDBAdapter.getItemByLocalId(id);

        groupDBModel.setIdOnServer(model.getIdOnServer());
        groupDBModel.setUpdatedAtTime(model.getUpdatedAtTime());

        // Update SSH configuration if the stored group has one
        if (model.getSshConfigId() != null) {
            // Remove it if the new model has none, otherwise update it
            if (groupDBModel.getSshConfig() == null) {
                groupDBModel.setSshConfigId(null);
                SshConfigManager.deleteSshConfig(model.getSshConfigId());
            } else {
                // The id returned by updateSshConfig replaces the group's reference.
                Long newSshConfigId = SshConfigManager.updateSshConfig(model.getSshConfigId(), groupDBModel.getSshConfig());
                groupDBModel.setSshConfigId(newSshConfigId);
            }
        // If SSH configuration doesn't exists then add new if it needed
        } else {
            Long sshConfigId = groupDBModel.getSshConfig() != null ?
                    SshConfigManager.addSshConfig(groupDBModel.getSshConfig()) : null;
            groupDBModel.setSshConfigId(sshConfigId);
        }

        mGroupApiAdapter.putItem(groupDBModel);
        mSyncServiceHelper.startFullSync();

        // Returning ID in database
        return groupDBModel.getIdInDatabase();
    }

    //////////////////////////////////////////////////
    //              DELETE GROUP
    //////////////////////////////////////////////////

    public void deleteGroups(final List<GroupDBModel> groups, final Long parentId) {
        // AlertDialogBuilderUtils presets the builder with the delete prompt; Yes and No share one
        // listener that switches on the button id.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AlertDialogBuilderUtils alertDialogBuilderUtils = new AlertDialogBuilderUtils(builder);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Each selected group is deleted with its whole subtree before a single
                        // sync and a single refresh of the parent list.
                        for (GroupDBModel group : groups) {
                            deleteGroupRecoursive(group);
                        }
                        mSyncServiceHelper.startFullSync();
                        mNotifyHostsChanger.notifyHostsChanged(parentId);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
                // Runs for both buttons, so the dialog closes whether or not anything was deleted.
                dialog.cancel();
                dialog.dismiss();
            }
        };

        alertDialogBuilderUtils.buildPromtDeleteGroupDialog()
                .setPositiveButton(android.R.string.yes, onClickListener)
                .setNegativeButton(android.R.string.no, onClickListener)
                .create().show();
    }

    /**
     * Deletes depth first so children go before their parent: group A holding host h1 and subgroup
     * B holding host h2 is removed in the order h1, h2, B's config, B, A's config, A.
     */
    final void deleteGroupRecoursive(GroupDBModel group) {

        // Hosts are looked up by this group's local id and removed through the inherited
        // deleteHost.
        List<HostDBModel> hosts = mHostsDBAdapter.getItemsListByGroupId(group.getIdInDatabase());
        for (HostDBModel host : hosts) {
            deleteHost(host.getIdInDatabase());
        }


        List<GroupDBModel> groups = mGroupDBAdapter.getItemsListByGroupId(group.getIdInDatabase());
        for (GroupDBModel groupToDelete : groups) {
            deleteGroupRecoursive(groupToDelete);
        }

        // A group without its own config skips this step.
        if (group.getSshConfigId() != null) {
            SshConfigManager.deleteSshConfig(group.getSshConfigId());
        }

        mGroupApiAdapter.deleteItem(group);
    }
}
