/*
 * Two-way string transform that the database models use to encrypt fields before writing them and
 * decrypt them after reading.
 */
package com.server.auditor.ssh.client.encryption.interfaces;

/**
 * One direction pair of string encryption, local or remote.
 */
public interface RealCryptor {
    String encrypt(String decryptedData);

    String decrypt(String encryptedData);
}
