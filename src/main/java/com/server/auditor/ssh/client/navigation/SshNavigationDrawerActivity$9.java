/*
 * Click listener for the account panel in the drawer. It chooses the login fragment when signed
 * out, or the profile fragment when signed in, as the selected screen. It then checks list row 0,
 * closes the drawer and marks the sync panel as checked.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import com.server.auditor.ssh.client.app.ServerAuditorStorage;

class SshNavigationDrawerActivity$9 implements View.OnClickListener {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$9(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!ServerAuditorStorage.getInstance().isLogined()) {
            this.activity.mSelectedFragment = this.activity.mLoginFragment;
        } else {
            this.activity.mSelectedFragment = this.activity.mUserProfileFragment;
        }
        // Row 0 is checked for either choice, login or profile.
        this.activity.mDrawerList.setItemChecked(0, true);
        this.activity.mDrawerLayout.closeDrawer(this.activity.mDrawerLeftLayout);
        this.activity.mSyncPanelHelper.setChecked(true);
        // The adapter is told to refresh after the checked states change, so the rows redraw with
        // them.
        this.activity.mDrawerListAdapter.notifyDataSetChanged();
    }
}
