/*
 * Click listener that first clears the back stack from the snippet screen and then shows the quick
 * connect fragment.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

class SshNavigationDrawerActivity$5 implements View.OnClickListener {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$5(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clearing comes first, so quick connect opens on the trimmed stack.
        this.activity.clearBackStackFromSnippet();
        this.activity.mNavigationDrawerFragmentManager.showQuickConnectFragment();
    }
}
