package com.server.auditor.ssh.client.navigation;

import android.view.View;

class SshNavigationDrawerActivity$7 implements View.OnClickListener {
    final SshNavigationDrawerActivity this$0;

    SshNavigationDrawerActivity$7(SshNavigationDrawerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View view) {
        this.this$0.openInAppBillingFragment();
    }
}
