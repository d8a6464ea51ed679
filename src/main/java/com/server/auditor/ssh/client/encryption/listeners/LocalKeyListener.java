/*
 * Puts a generated local key into the app-wide storage singleton, sending an analytics event first
 * when the encoded key is not 32 bytes long.
 */
package com.server.auditor.ssh.client.encryption.listeners;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.encryption.interfaces.IOnGenerationKeyListener;

import javax.crypto.SecretKey;

public class LocalKeyListener implements IOnGenerationKeyListener {
    @Override
    public void onFinishGenerating(SecretKey inputSecretKey) {
        // A null key skips the check; a 16-byte key sends "Secret Key Length = 16" and is still
        // stored below.
        if(inputSecretKey != null && inputSecretKey.getEncoded().length != 32) {
            EasyTracker.getTracker().sendEvent("BUG_SEARCH", "On Finish Local Key Generating", String
                    .format("Secret Key Length = %d", inputSecretKey.getEncoded().length), 0l);
        }

        ServerAuditorStorage.getInstance().setEncryptionKeyLocal(inputSecretKey);
    }
}
