/*
 * Single-method callback that receives a finished javax.crypto SecretKey.
 */
package com.server.auditor.ssh.client.encryption.interfaces;

import javax.crypto.SecretKey;

/**
 * Receives a key once its derivation has finished.
 */
public interface IOnGenerationKeyListener {
    void onFinishGenerating(SecretKey inputSecretKey);
}
