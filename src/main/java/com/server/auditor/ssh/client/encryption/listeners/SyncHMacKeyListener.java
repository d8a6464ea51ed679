/*
 * Puts a generated sync HMAC key into the app-wide storage singleton; GenerationKeyListener
 * selects it for the HMAC key type.
 */
package com.server.auditor.ssh.client.encryption.listeners;

import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.encryption.interfaces.IOnGenerationKeyListener;

import javax.crypto.SecretKey;

public class SyncHMacKeyListener implements IOnGenerationKeyListener {
    @Override
    public void onFinishGenerating(SecretKey inputSecretKey) {
        ServerAuditorStorage.getInstance().setHMacKeySync(inputSecretKey);
    }
}
