/*
 * Adapts BaseEncryption's remote string encryption to the RealCryptor interface.
 */
package com.server.auditor.ssh.client.encryption;

import com.server.auditor.ssh.client.encryption.interfaces.RealCryptor;

public class RemoteCryptor extends BaseEncryption implements RealCryptor {

    @Override
    public String encrypt(String decryptedData) {
        return super.encryptStringForRemote(decryptedData);
    }

    @Override
    public String decrypt(String encryptedData) {
        try {
            // A NullPointerException here is printed and turned into a null result, so callers
            // must handle null; other exceptions still propagate.
            return super.decryptStringForRemote(encryptedData);
        } catch (NullPointerException e){
            e.printStackTrace();
            return null;
        }
    }
}
