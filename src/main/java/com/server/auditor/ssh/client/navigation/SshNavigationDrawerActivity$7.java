/*
 * Click listener whose only action is to open the activity's in-app billing fragment.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

class SshNavigationDrawerActivity$7 implements View.OnClickListener {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$7(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openInAppBillingFragment();
    }
}
