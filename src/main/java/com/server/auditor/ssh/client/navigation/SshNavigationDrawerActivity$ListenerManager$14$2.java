/*
 * Click handler for the repeat dialog that saves the new identity anyway, by calling the parent
 * listener's createIdentity with the model captured when the dialog was shown.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;

class SshNavigationDrawerActivity$ListenerManager$14$2 implements DialogInterface.OnClickListener {
    final SshNavigationDrawerActivity$ListenerManager$14 identityListener;
    final SshIdentityDBModel identityModel;

    SshNavigationDrawerActivity$ListenerManager$14$2(SshNavigationDrawerActivity$ListenerManager$14 identityListener, SshIdentityDBModel sshIdentityDBModel) {
        this.identityListener = identityListener;
        this.identityModel = sshIdentityDBModel;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog and button index are ignored; the captured model is saved as it was.
        identityListener.createIdentity(this.identityModel);
    }

}
