/*
 * SSH identity list listener bound to the activity. The notifier and both adapters go unchanged to
 * the base listener. The only override passes an edit request, with the identity id and model, to
 * the activity's editSshIdentity.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.fragments.sshidentity.OnSshIdentityItemStateListener;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshIdentityApiAdapter;

class SshNavigationDrawerActivity$3 extends OnSshIdentityItemStateListener {
    /**
     * Used only by onEdit; every other identity action runs in the base class.
     */
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$3(SshNavigationDrawerActivity activity, OnSshIdentityItemStateListener.NotifySshIdentitiesChanger notifySshIdentitiesChanger, SshIdentityApiAdapter sshIdentityApiAdapter, SshIdentityDBAdapter sshIdentityDBAdapter) {
        super(notifySshIdentitiesChanger, sshIdentityApiAdapter, sshIdentityDBAdapter);
        this.activity = activity;
    }

    @Override
    public void onEdit(long sshIdentityId, SshIdentity sshIdentity) {
        this.activity.editSshIdentity(sshIdentityId, sshIdentity);
    }
}
