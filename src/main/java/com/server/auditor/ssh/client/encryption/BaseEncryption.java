/*
 * Encrypts strings into a binary container holding AES-CBC ciphertext and an HMAC-SHA256 tag, and
 * decrypts them back, using either the sync keys and salts for remote data or a single local key
 * and salt. The four protected string methods fetch keys from ServerAuditorStorage and Base64-wrap
 * the container. They return null or empty input unchanged. cryptString and decryptString put the
 * given keys into two fields that encryptData and decryptData then read, so those fields hold the
 * keys of the latest call. Failures go to the caught-exception callback: encryption then throws,
 * while decryptString returns null.
 */
package com.server.auditor.ssh.client.encryption;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.app.ServerauditorApplication;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.Validate;
import org.cryptonode.jncryptor.AES256v2Ciphertext;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.InvalidDataException;

public abstract class BaseEncryption {

    /**
     * CBC needs a 16-byte IV, and PKCS5 padding adds 1 to 16 bytes, so a 5-byte text gives 16
     * ciphertext bytes and a 16-byte text gives 32.
     */
    private final static String AES_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String HMAC_ALGORITHM = "HmacSHA256";

    /**
     * One static SecureRandom is shared by all instances and supplies each fresh IV.
     */
    private static final Random sSecureRandom = new SecureRandom();

    /**
     * Set by cryptString or decryptString just before encryptData or decryptData reads it;
     * encryptData takes no key parameter, so calling it directly relies on a key left by an
     * earlier call.
     */
    private SecretKey mSecretKey;
    private SecretKey mHMacSecretKey;

    /**
     * The notNull checks throw NullPointerException with the given message. The HMAC key is not
     * among them. A CryptorException from encryptData is reported and rethrown as a
     * NullPointerException carrying its message, so callers face no checked exception.
     */
    public byte[] cryptString(String text, SecretKey key, SecretKey keyHMac, byte[] salt, byte[] hMacSalt, byte[] iv) {
        Validate.notNull(key, "Secret Key is null");
        Validate.notNull(iv, "iv is null");
        Validate.notNull(salt, "salt is null");
        Validate.notNull(hMacSalt, "hmac salt is null");

        mSecretKey = key;
        mHMacSecretKey = keyHMac;

        // getBytes uses the platform default charset, and decryptString rebuilds the text with new
        // String, which uses the same default, so both sides must run with matching charsets.
        byte[] raw = text.getBytes();

        try {
            return encryptData(raw, salt, hMacSalt, iv);
        } catch (CryptorException e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
            e.printStackTrace();
            throw new NullPointerException(e.getMessage());
        }

    }

    /**
     * Encrypts with the sync key, the sync HMAC key, both sync salts and a new 16-byte random IV,
     * then Base64-encodes the container.
     */
    protected String encryptStringForRemote(String text) {
        if (!TextUtils.isEmpty(text)) {
            ServerAuditorStorage instance = ServerAuditorStorage.getInstance();


            // When any sync parameter is missing, an analytics event lists which ones are empty
            // along with app version, device model and OS release. Encryption still goes ahead
            // afterwards, so a null encryption key or salt then makes cryptString throw.
            if (null == instance.getSalt() || null == instance.getHMacSalt()
                    || null == instance.getHMacKeySyncSafely() || null == instance.getEncryptionKeySyncSafely()) {

                // Report which of the sync encryption parameters are missing
                EasyTracker easyTracker = instance.getEasyTracker();
                StringBuilder builder = new StringBuilder();
                builder.append("Secret Key is ")
                        .append(instance.getEncryptionKeySyncSafely() == null ? "empty, " : "not empty, ")
                        .append("HMac Secret Key is ")
                        .append(instance.getHMacKeySyncSafely() == null ? "empty, " : "not empty, ")
                        .append("Salt is ")
                        .append(instance.getSalt() == null ? "empty, " : "not empty, ")
                        .append("HMac Salt is ")
                        .append(instance.getHMacSalt() == null ? "empty, " : "not empty, ")
                        .append("App Version is ")
                        .append(SAFactory.getInstance().getVersionName())
                        .append(", Android Device is ")
                        .append(Build.MODEL).append(", Android OS is Android ")
                        .append(android.os.Build.VERSION.RELEASE);

                // The event's label is the username of the stored API key.
                easyTracker.sendEvent(
                        "EncryptionIssue",
                        instance.getApiKey().getUsername(),
                        builder.toString(),
                        0L);
            }

            // A fresh IV per call means the same text encrypts differently each time; the IV
            // travels inside the container, which is why decryption can pass a null IV.
            String result = Base64.encodeToString(
                    cryptString(
                            text,
                            instance.getEncryptionKeySyncSafely(),
                            instance.getHMacKeySyncSafely(),
                            instance.getSalt(),
                            instance.getHMacSalt(),
                            EncryptionUtil.getRandomBytes(sSecureRandom, 16)),
                    Base64.DEFAULT);
            return result;
        }
        return text;
    }

    /**
     * Uses the one local key as both the AES key and the HMAC key, and puts the local salt in both
     * salt slots of the container.
     */
    protected String encryptStringForLocal(String text) {
        if (!TextUtils.isEmpty(text)) {
            ServerAuditorStorage instance = ServerAuditorStorage.getInstance();
            String result = Base64.encodeToString(
                    cryptString(
                            text,
                            instance.getEncryptionKeyLocal(ServerauditorApplication.getServerAuditorAppContext()),
                            instance.getEncryptionKeyLocal(ServerauditorApplication.getServerAuditorAppContext()),
                            instance.getLocalSalt(),
                            instance.getLocalSalt(),
                            EncryptionUtil.getRandomBytes(sSecureRandom, 16)),
                    Base64.DEFAULT);
            return result;
        }
        return text;
    }

    /**
     * Passes a null IV so the IV stored in the container is used. Malformed Base64 makes
     * Base64.decode throw here, before decryptString's catch is reached.
     */
    protected String decryptStringForRemote(String cryptedText) {
        if (!TextUtils.isEmpty(cryptedText)) {
            ServerAuditorStorage instance = ServerAuditorStorage.getInstance();
            String result = decryptString(
                    Base64.decode(cryptedText, Base64.DEFAULT),
                    instance.getEncryptionKeySyncSafely(),
                    instance.getHMacKeySyncSafely(),
                    null);
            return result;
        }
        return cryptedText;
    }

    /**
     * Mirrors encryptStringForLocal: the same local key, looked up with the caller's context,
     * serves as both AES key and HMAC key.
     */
    protected String decryptStringForLocal(String cryptedText, Context context) {
        if (!TextUtils.isEmpty(cryptedText)) {
            ServerAuditorStorage instance = ServerAuditorStorage.getInstance();
            String result = decryptString(
                    Base64.decode(cryptedText, Base64.DEFAULT),
                    instance.getEncryptionKeyLocal(context),
                    instance.getEncryptionKeyLocal(context),
                    null);
            return result;
        }
        return cryptedText;
    }

    /**
     * Stores the keys, unpacks and verifies the container, and decodes the plaintext with the
     * default charset. Any exception is reported and yields null, including an HMAC mismatch, a
     * wrong key or a container without salts, so callers must treat null as failure.
     */
    public String decryptString(byte[] rawCipher, SecretKey key, SecretKey keyHMac, byte[] iv) {

        Validate.notNull(key, "Secret Key is null");

        mSecretKey = key;
        mHMacSecretKey = keyHMac;

        String cipherText = null;


        try {

            byte[] raw = decryptData(rawCipher, iv);
            cipherText = new String(raw);

        } catch (Exception e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e, "Decrypt String");
            e.printStackTrace();
        }

        return cipherText;
    }

    /**
     * Encrypts with the stored AES key and the given IV, then wraps salts, IV and ciphertext in an
     * AES256v2Ciphertext container. It signs the container's HMAC input with the stored HMAC key
     * and attaches the tag. The keys are already derived, so the salts are only recorded in the
     * container and do not affect this encryption.
     */
    byte[] encryptData(byte[] plaintextBytes, byte[] salt, byte[] hMacSalt, byte[] iv) throws CryptorException {
        try {

            //the Cipher encrypts the text
            Cipher c = Cipher.getInstance(AES_CIPHER_ALGORITHM);

            //initiate the Cipher, with key and parameters
            c.init(Cipher.ENCRYPT_MODE, mSecretKey, new IvParameterSpec(iv));

            // Generate ciphertext using AES
            byte[] ciphertextBytes = c.doFinal(plaintextBytes);

            AES256v2Ciphertext ciphertextContainer = new AES256v2Ciphertext(salt, hMacSalt, iv, ciphertextBytes);

            // HMAC the salts and ciphertext
            Mac hmac = Mac.getInstance(HMAC_ALGORITHM);
            hmac.init(mHMacSecretKey);
            byte[] hmacBytes = hmac.doFinal(ciphertextContainer.getDataToHMAC());
            // The tag is computed over getDataToHMAC first and only then set, so the serialized
            // container carries a tag covering the rest of its bytes.
            ciphertextContainer.setHmac(hmacBytes);

            // Return the raw ciphertext.
            return ciphertextContainer.getRawData();

        } catch (GeneralSecurityException e) {
            // Builds a report of the message, the stack trace and the encoded key length (32 for a
            // 256-bit key). It sends the report as an analytics event, then wraps the failure in a
            // CryptorException.
            StringBuilder stringBuilder = new StringBuilder("Stack Trace:");
            stringBuilder.append(e.getMessage());
            stringBuilder.append(e.getLocalizedMessage());
            for (StackTraceElement element : e.getStackTrace()) {
                stringBuilder.append("\r\n");
                stringBuilder.append(element.toString());
            }
            stringBuilder.append(String.format("Key Length = %d", mSecretKey.getEncoded().length));
            EasyTracker easyTracker = EasyTracker.getTracker();
            easyTracker.sendEvent("BUG_SEARCH", "encrypt_data_stack_trace", stringBuilder.toString(), 0l);
            throw new CryptorException("Failed to generate ciphertext.", e);
        }
    }

    /**
     * Bytes that do not parse as a container become a CryptorException. A container that is not
     * password-based is refused with IllegalArgumentException, which decryptString's catch also
     * absorbs.
     */
    private byte[] decryptData(byte[] ciphertextBytes, byte[] iv) throws CryptorException {
        Validate.notNull(ciphertextBytes, "Ciphertext cannot be null.");

        try {
            AES256v2Ciphertext ciphertextContainer = new AES256v2Ciphertext(ciphertextBytes);

            if (!ciphertextContainer.isPasswordBased())
                throw new IllegalArgumentException("Ciphertext was not encrypted with a password.");
            return decryptData(ciphertextContainer, mSecretKey, mHMacSecretKey, iv);
        } catch (InvalidDataException e) {
            throw new CryptorException("Unable to parse ciphertext.", e);
        }
    }

    /**
     * Checks the HMAC before decrypting, so a changed container or a wrong HMAC key fails without
     * running AES.
     */
    private byte[] decryptData(AES256v2Ciphertext ciphertextContainer, SecretKey key,
                               SecretKey keyHMAC, byte[] iv) throws CryptorException {


        // Without an explicit IV, the one stored in the container is used
        byte[] trueIV = iv != null ? iv : ciphertextContainer.getIv();

        try {

            // Verify the HMAC.
            Mac hmac = Mac.getInstance(HMAC_ALGORITHM);
            hmac.init(keyHMAC);
            byte[] hmacBytes = hmac.doFinal(ciphertextContainer.getDataToHMAC());
            byte[] containerHmac = ciphertextContainer.getHmac();

            // On mismatch the exception message includes the whole container, Base64-encoded.
            if (!Arrays.equals(hmacBytes, containerHmac))
                throw new CryptorException(String.format("Failed to decrypt message. HMAC Mismatch for text:\n%s",
                        Base64.encodeToString(ciphertextContainer.getRawData(), Base64.DEFAULT)));

            //the Cipher decrypts the text
            Cipher c = Cipher.getInstance(AES_CIPHER_ALGORITHM);
            //initiate the Cipher, with key and parameters
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(trueIV));
            // Decrypt the ciphertext and return
            byte[] text = c.doFinal(ciphertextContainer.getCiphertext());
            return text;
        } catch (GeneralSecurityException e) {
            throw new CryptorException("Failed to decrypt message.", e);
        }
    }

}
