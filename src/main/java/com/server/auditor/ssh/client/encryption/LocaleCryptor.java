/*
 * Adapts BaseEncryption's local string encryption to RealCryptor; decryption is given the
 * application context, encryption needs none.
 */
package com.server.auditor.ssh.client.encryption;

import com.server.auditor.ssh.client.app.ServerauditorApplication;
import com.server.auditor.ssh.client.encryption.interfaces.RealCryptor;

public class LocaleCryptor extends BaseEncryption implements RealCryptor {

    @Override
    public String encrypt(String decryptedData) {
        return super.encryptStringForLocal(decryptedData);
    }

    @Override
    public String decrypt(String encryptedData) {
        return super.decryptStringForLocal(encryptedData, ServerauditorApplication.getServerAuditorAppContext());
    }
}
