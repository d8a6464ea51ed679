package com.server.auditor.ssh.client.navigation;

import android.view.View;

import com.server.auditor.ssh.client.app.ServerAuditorStorage;

class SshNavigationDrawerActivity$9 implements View.OnClickListener {
    final SshNavigationDrawerActivity this$0;

    SshNavigationDrawerActivity$9(SshNavigationDrawerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        // The account entry opens login when signed out and the user profile when signed in.
        if (!ServerAuditorStorage.getInstance().isLogined()) {
            this.this$0.mSelectedFragment = this.this$0.mLoginFragment;
        } else {
            this.this$0.mSelectedFragment = this.this$0.mUserProfileFragment;
        }
        // Row 0 is checked and the sync panel marked, and the fragment changes when the drawer
        // closes.
        this.this$0.mDrawerList.setItemChecked(0, true);
        this.this$0.mDrawerLayout.closeDrawer(this.this$0.mDrawerLeftLayout);
        this.this$0.mSyncPanelHelper.setChecked(true);
        this.this$0.mDrawerListAdapter.notifyDataSetChanged();
    }
}
