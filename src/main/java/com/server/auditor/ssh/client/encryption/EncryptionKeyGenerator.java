/*
 * Derives 256-bit AES keys from passwords with PBKDF2 (HMAC-SHA1, 10,000 iterations) using salts
 * from ServerAuditorStorage, and rebuilds stored keys from hex text. The three generate methods
 * run derivation on an AsyncTask and pass the key, or null on failure, to the registered listener
 * on the main thread. forceGenerateSecretKeyForLocal runs the same task but blocks for its result.
 * Salts reach the task as Base64 strings and are decoded in initEncryption.
 */
package com.server.auditor.ssh.client.encryption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.encryption.interfaces.IOnGenerationKeyListener;

import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutionException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

public class EncryptionKeyGenerator {

    private static final int PBKDF_ITERATIONS = 10000;
    private static final int AES_256_KEY_SIZE = 256;
    private final static String AES_NAME = "AES";
    private static final String KEY_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";

    /**
     * Set through setOnKeyGenerationListener and read by the task in onPostExecute; it receives
     * only the key, so it cannot tell which generate method produced it.
     */
    IOnGenerationKeyListener mOnGenerationKeyListener;

    /**
     * Base64-encodes the local salt so it fits the task's String parameters; initEncryption
     * decodes it again.
     */
    public void generateKeyForLocal(String localPassword) {
        GeneratingSecretKeyAsyncTask generatingKeyAsyncTask = new GeneratingSecretKeyAsyncTask(this);
        generatingKeyAsyncTask.execute(
                localPassword,
                Base64.encodeToString(ServerAuditorStorage.getInstance()
                        .getLocalSalt(),
                        Base64.DEFAULT));
    }

    /**
     * Blocks the calling thread in get until derivation ends; an interrupt or execution failure is
     * reported and yields null. The task's onPostExecute still notifies the listener as well.
     */
    public SecretKey forceGenerateSecretKeyForLocal(String localPassword) {
        GeneratingSecretKeyAsyncTask generatingKeyAsyncTask = new GeneratingSecretKeyAsyncTask(this);
        try {
            return generatingKeyAsyncTask.execute(
                    localPassword,
                    Base64.encodeToString(ServerAuditorStorage.getInstance()
                            .getLocalSalt(),
                            Base64.DEFAULT)).get();
        } catch (InterruptedException e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
            e.printStackTrace();
        } catch (ExecutionException e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The remote salt is passed as is, and initEncryption decodes it as Base64.
     */
    public void generateKeyForRemote(String userPassword) {
        GeneratingSecretKeyAsyncTask generatingKeyAsyncTask = new GeneratingSecretKeyAsyncTask(this);
        generatingKeyAsyncTask.execute(
                userPassword,
                ServerAuditorStorage.getInstance().getBase64Salt());
    }

    /**
     * Same as generateKeyForRemote but with the HMAC salt, so one password yields separate keys
     * for encryption and HMAC.
     */
    public void generateHMacKeyForRemote(String userPassword) {
        GeneratingSecretKeyAsyncTask generatingKeyAsyncTask = new GeneratingSecretKeyAsyncTask(this);
        generatingKeyAsyncTask.execute(
                userPassword,
                ServerAuditorStorage.getInstance().getBase64HMacSalt());
    }


    /**
     * Turns a hex string into an AES SecretKeySpec; null or empty text, or any parse failure,
     * gives null.
     */
    public SecretKey loadKey(String key) {
        SecretKeySpec resultKey = null;

        if (!TextUtils.isEmpty(key)) {

            try {
                byte[] keyBytes = EncryptionUtil.convertHexToByteArray(key, false);
                resultKey = new SecretKeySpec(keyBytes, AES_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultKey;
    }

    /**
     * Tries the platform's PBKDF2WithHmacSHA1 first. If the provider throws, the Bouncy Castle
     * generator, which uses SHA-1 by default, derives the key with the same salt, iteration count
     * and length.
     */
    private SecretKey keyForPassword(char[] password, byte[] salt) {
        SecretKeySpec secretKeySpec;
        try {
            PBEKeySpec keySpec = new PBEKeySpec(password, salt, PBKDF_ITERATIONS, AES_256_KEY_SIZE);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_DERIVATION_ALGORITHM);
            SecretKey key = factory.generateSecret(keySpec);

            secretKeySpec = new SecretKeySpec(key.getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();

            // Fall back to Bouncy Castle's PBKDF2 when the platform lacks the algorithm
            final PBEParametersGenerator generator = new PKCS5S2ParametersGenerator();
            generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt, PBKDF_ITERATIONS);
            // generateDerivedParameters takes the size in bits, so 256 yields a 32-byte key.
            final KeyParameter keyParam = (KeyParameter) generator.generateDerivedParameters(AES_256_KEY_SIZE);
            final byte[] generatedKey = keyParam.getKey();
            secretKeySpec = new SecretKeySpec(generatedKey, "AES");
        }

        return secretKeySpec;

    }

    /**
     * Catches every exception, so a null password or a bad Base64 salt is reported and returns
     * null instead of failing the task.
     */
    final SecretKey initEncryption(String passwordString, String base64Salt) {

        SecretKey secretKey = null;

        try {
            secretKey = keyForPassword(passwordString.toCharArray(), Base64.decode(base64Salt, Base64.DEFAULT));
        } catch (Exception e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e, "initEncryption");
            e.printStackTrace();
        }

        return secretKey;
    }

    public void setOnKeyGenerationListener(IOnGenerationKeyListener onGenerationKeyListener) {
        mOnGenerationKeyListener = onGenerationKeyListener;
    }

    private static final class GeneratingSecretKeyAsyncTask extends AsyncTask<String, Void, SecretKey> {

        final EncryptionKeyGenerator keyGenerator;

        GeneratingSecretKeyAsyncTask(EncryptionKeyGenerator keyGenerator) {
            super();
            this.keyGenerator = keyGenerator;
        }

        @Override
        protected SecretKey doInBackground(String... params) {
            return keyGenerator.initEncryption(params[0], params[1]);
        }

        /**
         * Runs on the main thread after doInBackground; a null key from a failed derivation is
         * handed to the listener unchanged.
         */
        @Override
        protected void onPostExecute(SecretKey secretKey) {
            if (keyGenerator.mOnGenerationKeyListener != null)
                keyGenerator.mOnGenerationKeyListener.onFinishGenerating(secretKey);
            super.onPostExecute(secretKey);
        }


    }
}
