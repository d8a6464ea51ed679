package com.server.auditor.ssh.client.navigation;

import android.view.View;

class SshNavigationDrawerActivity$5 implements View.OnClickListener {
    final SshNavigationDrawerActivity this$0;

    SshNavigationDrawerActivity$5(SshNavigationDrawerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        // The snippet back stack is cleared first so quick connect does not open on top of it.
        this.this$0.clearBackStackFromSnippet();
        this.this$0.mNavigationDrawerFragmentManager.showQuickConnectFragment();
    }
}
