/*
 * Stand-in for JNCryptor's ciphertext container of data format version 2 (RNCryptor v2): the served
 * jar (jncryptor 1.2.0) keeps it package-private. Layout:
 * version (0x02) | options (0x01 password based, 0x00 key based) | [encryption salt (8) |
 * HMAC salt (8)] | IV (16) | AES-256-CBC ciphertext | HMAC-SHA256 (32) over everything before it.
 * It only holds and parses the bytes; the caller encrypts and computes the HMAC.
 */
package org.cryptonode.jncryptor;

import java.util.Arrays;

/**
 * Holds the fields of a version-2 container and converts between them and its byte form. The first
 * constructor takes the parts of a password-based container, and the second splits raw bytes into
 * header, salts, IV, ciphertext and HMAC. getDataToHMAC and getRawData join the parts back
 * together, with the HMAC appended last. A container built from parts therefore needs setHmac
 * before getRawData.
 */
public class AES256v2Ciphertext {

    private static final int VERSION = 2;
    private static final int FLAG_PASSWORD = 0x01;
    private static final int SALT_LENGTH = 8;
    private static final int IV_LENGTH = 16;
    private static final int HMAC_SIZE = 32;
    private static final int HEADER_SIZE = 2;

    private final byte mOptions;
    private final byte[] mEncryptionSalt;
    private final byte[] mHmacSalt;
    private final byte[] mIv;
    private final byte[] mCiphertext;
    private byte[] mHmac;

    /**
     * A password-based container; the HMAC is set afterwards with setHmac.
     */
    public AES256v2Ciphertext(byte[] encryptionSalt, byte[] hmacSalt, byte[] iv, byte[] ciphertext) {
        checkLength(encryptionSalt, "encryption salt", SALT_LENGTH);
        checkLength(hmacSalt, "HMAC salt", SALT_LENGTH);
        checkLength(iv, "IV", IV_LENGTH);
        if (ciphertext == null) {
            throw new IllegalArgumentException("Ciphertext cannot be null.");
        }
        mOptions = FLAG_PASSWORD;
        mEncryptionSalt = encryptionSalt;
        mHmacSalt = hmacSalt;
        mIv = iv;
        mCiphertext = ciphertext;
    }

    /**
     * Parses raw container bytes.
     */
    public AES256v2Ciphertext(byte[] data) throws InvalidDataException {
        if (data == null || data.length < HEADER_SIZE) {
            throw new InvalidDataException("Not enough data for a header.");
        }
        if (data[0] != VERSION) {
            throw new InvalidDataException(String.format("Expected version %d but found %d.", VERSION, data[0]));
        }
        mOptions = data[1];
        boolean passwordBased = (mOptions & FLAG_PASSWORD) == FLAG_PASSWORD;
        int saltsLength = passwordBased ? 2 * SALT_LENGTH : 0;
        // Even an empty plaintext gives one AES block of ciphertext.
        if (data.length < HEADER_SIZE + saltsLength + IV_LENGTH + IV_LENGTH + HMAC_SIZE) {
            throw new InvalidDataException("Not enough data.");
        }
        int offset = HEADER_SIZE;
        if (passwordBased) {
            mEncryptionSalt = Arrays.copyOfRange(data, offset, offset + SALT_LENGTH);
            offset += SALT_LENGTH;
            mHmacSalt = Arrays.copyOfRange(data, offset, offset + SALT_LENGTH);
            offset += SALT_LENGTH;
        } else {
            mEncryptionSalt = null;
            mHmacSalt = null;
        }
        mIv = Arrays.copyOfRange(data, offset, offset + IV_LENGTH);
        offset += IV_LENGTH;
        mCiphertext = Arrays.copyOfRange(data, offset, data.length - HMAC_SIZE);
        mHmac = Arrays.copyOfRange(data, data.length - HMAC_SIZE, data.length);
    }

    private static void checkLength(byte[] value, String name, int length) {
        if (value == null || value.length != length) {
            throw new IllegalArgumentException(String.format("%s must be %d bytes.", name, length));
        }
    }

    /**
     * Header, salts, IV and ciphertext: the bytes the HMAC covers.
     */
    public byte[] getDataToHMAC() {
        int saltsLength = isPasswordBased() ? 2 * SALT_LENGTH : 0;
        byte[] result = new byte[HEADER_SIZE + saltsLength + mIv.length + mCiphertext.length];
        result[0] = VERSION;
        result[1] = mOptions;
        int offset = HEADER_SIZE;
        if (isPasswordBased()) {
            System.arraycopy(mEncryptionSalt, 0, result, offset, SALT_LENGTH);
            offset += SALT_LENGTH;
            System.arraycopy(mHmacSalt, 0, result, offset, SALT_LENGTH);
            offset += SALT_LENGTH;
        }
        System.arraycopy(mIv, 0, result, offset, mIv.length);
        offset += mIv.length;
        System.arraycopy(mCiphertext, 0, result, offset, mCiphertext.length);
        return result;
    }

    /**
     * The whole container; the HMAC must have been set.
     */
    public byte[] getRawData() {
        if (mHmac == null) {
            throw new IllegalStateException("HMAC is not set.");
        }
        byte[] data = getDataToHMAC();
        byte[] result = Arrays.copyOf(data, data.length + mHmac.length);
        System.arraycopy(mHmac, 0, result, data.length, mHmac.length);
        return result;
    }

    public void setHmac(byte[] hmac) {
        checkLength(hmac, "HMAC", HMAC_SIZE);
        mHmac = hmac;
    }

    public byte[] getHmac() {
        return mHmac;
    }

    public byte[] getIv() {
        return mIv;
    }

    public byte[] getCiphertext() {
        return mCiphertext;
    }

    public boolean isPasswordBased() {
        return (mOptions & FLAG_PASSWORD) == FLAG_PASSWORD;
    }
}
