/*
 * Callback run after an encryption key is stored. Only when the storage reports that all sync keys
 * are non-empty does it clear the activity's isRequestedNow flag and ask the sync service helper
 * for the user profile.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.encryption.EncryptionKeyStorage;
import com.server.auditor.ssh.client.encryption.interfaces.IOnKeyStored;

class SshNavigationDrawerActivity$14 implements IOnKeyStored {
    final SshNavigationDrawerActivity activity;

    final EncryptionKeyStorage keyStorage;

    SshNavigationDrawerActivity$14(SshNavigationDrawerActivity activity, EncryptionKeyStorage encryptionKeyStorage) {
        this.activity = activity;
        this.keyStorage = encryptionKeyStorage;
    }

    @Override
    public void onKeyStored() {
        // If any sync key is still empty nothing happens, so the flag stays set and no profile
        // request is made.
        if (this.keyStorage.isAllSyncKeysNotEmpty()) {
            this.activity.isRequestedNow = false;
            SAFactory.getInstance().getSyncServiceHelper().getUserProfile();
        }
    }
}
