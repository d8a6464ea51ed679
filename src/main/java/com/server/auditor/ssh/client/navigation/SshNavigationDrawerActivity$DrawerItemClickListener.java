/*
 * Handles taps on drawer list rows. It ends any action mode of the selected floating-button
 * fragment and makes a tapped fragment row the new, checked selection. Other rows leave the
 * selection unchanged. Finally it closes the drawer and unchecks the sync panel.
 */
package com.server.auditor.ssh.client.navigation;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.server.auditor.ssh.client.fragments.containers.BaseFloatingButtonFragment;

class SshNavigationDrawerActivity$DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$DrawerItemClickListener(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The action mode belongs to the screen being left, so it is finished before the selection
        // can change.
        if (this.activity.mSelectedFragment instanceof BaseFloatingButtonFragment) {
            ((BaseFloatingButtonFragment) this.activity.mSelectedFragment).finishActionMode();
        }
        Object fragmentObject = parent.getItemAtPosition(position);
        // Rows whose item is not a Fragment are unchecked and leave mSelectedFragment as it was,
        // so they queue no screen change.
        if (fragmentObject instanceof Fragment) {
            this.activity.mSelectedFragment = (Fragment) fragmentObject;
            ((ListView) parent).setItemChecked(position, true);
        } else {
            ((ListView) parent).setItemChecked(position, false);
        }
        this.activity.mDrawerLayout.closeDrawer(this.activity.mDrawerLeftLayout);
        // Unchecked here, whereas the account panel listener checks it.
        this.activity.mSyncPanelHelper.setChecked(false);
    }
}
