/*
 * Dialog button listener that creates a group from the group model and editor fragment captured
 * when the listener was built. It never checks which, so every button it is attached to leads to
 * createGroup.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.editors.EditGroupFragment;

class SshNavigationDrawerActivity$10 implements DialogInterface.OnClickListener {
    final SshNavigationDrawerActivity activity;

    final EditGroupFragment editGroupFragment;

    /**
     * Group model captured at construction; createGroup receives this same reference on click.
     */
    final GroupDBModel finalItem;

    SshNavigationDrawerActivity$10(SshNavigationDrawerActivity activity, GroupDBModel groupDBModel, EditGroupFragment editGroupFragment) {
        this.activity = activity;
        this.finalItem = groupDBModel;
        this.editGroupFragment = editGroupFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.createGroup(this.finalItem, this.editGroupFragment);
    }
}
