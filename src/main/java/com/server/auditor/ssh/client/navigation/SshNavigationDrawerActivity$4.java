/*
 * Group list listener for the activity. Editing opens the group editor with the group's parent
 * loaded from the database. Deleting hands the groups and the parent id to the activity's group
 * manager.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.OnGroupItemStateListener;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.util.List;

class SshNavigationDrawerActivity$4 extends OnGroupItemStateListener {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$4(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEdit(GroupDBModel groupDBModel) {
        // A null group is logged and ignored, so no editor opens and the return state is left
        // unchanged.
        if (groupDBModel == null) {
            Logger.e("SshNavigationDrawer", "group is null");
            return;
        }
        // A group with no parent id gets a null parent. Otherwise the parent is loaded by its
        // local id, so a parent id of 7 loads the group whose local id is 7.
        GroupDBModel parentGroup = groupDBModel.getParentGroupId() != null ? SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupDBModel.getParentGroupId().longValue()) : null;
        this.activity.mNavigationDrawerFragmentManager.showGroupFragment(groupDBModel, parentGroup, StateFragmentNavigation.EditGroup);
        // Recorded after the editor is shown: Hosts is stored as the screen that preceded the
        // group editor.
        this.activity.mStateFragmentBeforeChoose = StateFragmentNavigation.Hosts;
    }

    @Override
    public void onDelete(List<GroupDBModel> groups, Long parentGroupId) {
        this.activity.mGroupManager.deleteGroups(groups, parentGroupId);
    }
}
