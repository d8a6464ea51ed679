/*
 * Group-side IOnChangeItemState that turns local group ids into GroupDBModel objects via the group
 * database adapter. It hands them to the abstract onEdit(GroupDBModel) and onDelete(List, Long)
 * that subclasses implement. Connect, clone and add-connection callbacks do nothing here.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.interfaces.IOnChangeItemState;
import com.server.auditor.ssh.client.models.SshConnection;

import java.util.ArrayList;
import java.util.List;

public abstract class OnGroupItemStateListener implements IOnChangeItemState{


    public abstract void onEdit(GroupDBModel model);

    @Override
    public void onEdit(long idGroup) {
        GroupDBModel groupDBModel = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(idGroup);
        onEdit(groupDBModel);
    }


    @Override
    public void onChangeAndConnect(SshConnection host) {
    }

    @Override
    public void onDelete(long idGroup) {
        GroupDBModel groupDBModel = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(idGroup);
        Long parentLocalId = groupDBModel.getParentGroupId();
        List<GroupDBModel> deleteGroups = new ArrayList<GroupDBModel>();
        deleteGroups.add(groupDBModel);

        onDelete(deleteGroups, parentLocalId);
    }

    public abstract void onDelete(List<GroupDBModel> deleteGroups, Long parentLocalId);


    @Override
    public void onDelete(long[] deleteGroupsId) {
        Long parentLocal = null;
        List<GroupDBModel> deleteGroups = new ArrayList<GroupDBModel>();
        for(long idGroupDB: deleteGroupsId){
            if(idGroupDB > 0){
                GroupDBModel model = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(idGroupDB);
                deleteGroups.add(model);
                parentLocal = parentLocal == null ? model.getParentGroupId() : parentLocal;
            }
        }
        if(deleteGroups.size() > 0){
            onDelete(deleteGroups, parentLocal);
        }
    }

    @Override
    public void onClone(SshConnection host) {
    }

    @Override
    public void onConnectToSelect(SshConnection companion, long selectedGroupId) {
    }

    @Override
    public void onAddConnectionToHost(SshConnection uriFromSshConnectionFragment) {
        // реализовано на хостах
    }
}
