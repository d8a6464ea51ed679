/*
 * Static helpers for hex encoding, digests and random bytes, plus a one-time migration of stored
 * keys from one hex encoding to another. Each hex converter has an old form built on BigInteger,
 * which is signed and drops leading zero bytes, and a new fixed-width form with two uppercase
 * digits per byte. migrateToNewHexByteConvertation reads the LOCAL, HMAC and ENCRIPTION keys
 * through EncryptionKeyStorage and decodes each with the old form. It pads each key to 32 bytes,
 * saves it again in the new form, and then sets a preference flag so that later calls return at
 * once.
 */
package com.server.auditor.ssh.client.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.server.auditor.ssh.client.utils.log.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.SecretKey;

public class EncryptionUtil {

    public static final String KEY_USE_NEW_ALGORITHM = "use_new_algorithm";
    private static final String TAG = "Encryption Util";

    /**
     * The bytes are only as random as the given generator, and a negative size throws
     * NegativeArraySizeException.
     */
    public static byte[] getRandomBytes(Random random, int size) {
        byte[] res = new byte[size];
        random.nextBytes(res);
        return res;
    }

    public static String secretKeyToString(SecretKey value){
        // A null key gives null; otherwise the new form is used, so bytes {0x0A, 0xFF} give
        // "0AFF".
        return value == null ? null : convertByteArrayToHex(value.getEncoded(), false);
    }

    public static String getSHA256(String source) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, and a null source throws an uncaught
            // NullPointerException.
            md.update(source.getBytes());

            byte byteData[] = md.digest();


            StringBuilder hexString = new StringBuilder();
            for (byte aByteData : byteData) {
                // %02x prints a negative byte as its unsigned value, so every byte yields exactly
                // two lowercase digits, 64 in all.
                hexString.append(String.format("%02x", aByteData));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getMd5(String source){
        if (source == null){
            return "";
        }
        MessageDigest digest = null;
        String md5 = "";
        try {

            digest = MessageDigest.getInstance("MD5");
            digest.update(source.getBytes());
            byte[] md5sum = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : md5sum)
            {
                sb.append(String.format("%02x", b));
            }
            md5 = sb.toString();
        } catch (Exception e) {
            // Any failure is rethrown as NullPointerException carrying the source text and whether
            // the digest instance was obtained.
            throw new NullPointerException(String.format("JSON = %s; digest is null = %s", source, Boolean.toString(digest == null)));
        }

        return md5;
    }

    /**
     * These are uppercase digits, unlike the lowercase digests above; Character.digit reads either
     * case back.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static byte[] convertHexToByteArray(String hexString, boolean useOldAlgorithm){
        if (useOldAlgorithm) {
            Logger.d(TAG, "convertHexToByteArray by old way");
            // This decoding is signed and minimal: "ff" gives {0x00, 0xFF} because a zero sign
            // byte is added, while "-1" gives {0xFF}. The result always has at least one byte.
            return new BigInteger(hexString, 16).toByteArray();
        } else {
            Logger.d(TAG, "convertHexToByteArray by new way");
            // The string must have an even length; with an odd length the last pair reads past the
            // end and throws StringIndexOutOfBoundsException.
            int length = hexString.length();
            byte[] result = new byte[length/2];
            for (int i = 0; i < length; i += 2)
            {
                result[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                        + Character.digit(hexString.charAt(i+1), 16));
            }
            return result;
        }
    }

    public static String convertByteArrayToHex(byte[] bytes, boolean useOldAlgorithm){
        if (useOldAlgorithm) {
            Logger.d(TAG, "convertByteArrayToHex by old way");
            // Leading zero bytes are lost, and a top-bit first byte adds a minus sign: {0x00,
            // 0x0F} gives "f" and {0xFF} gives "-1".
            return new BigInteger(bytes).toString(16);
        } else {
            Logger.d(TAG, "convertByteArrayToHex by new way");
            char[] hexChars = new char[bytes.length * 2];
            for ( int j = 0; j < bytes.length; j++ ) {
                // Masking maps the signed byte to 0..255 before the nibble split, so -1 becomes
                // 255 and then "FF".
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }
    }

    public static void migrateToNewHexByteConvertation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(KEY_USE_NEW_ALGORITHM, false)){
            Logger.i(TAG, "Already migrated");
            return;
        }
        Logger.i(TAG, "Start migration");
        EncryptionKeyStorage storage = new EncryptionKeyStorage(prefs);
        String hexKey = storage.loadSecretKey(EncryptionKeyStorage.KeyTypes.LOCAL);
        if (!TextUtils.isEmpty(hexKey)) {
            migrateAndSave(EncryptionKeyStorage.KeyTypes.LOCAL, hexKey, storage);
        }
        hexKey = storage.loadSecretKey(EncryptionKeyStorage.KeyTypes.HMAC);
        if (!TextUtils.isEmpty(hexKey)) {
            migrateAndSave(EncryptionKeyStorage.KeyTypes.HMAC, hexKey, storage);
        }
        hexKey = storage.loadSecretKey(EncryptionKeyStorage.KeyTypes.ENCRIPTION);
        if (!TextUtils.isEmpty(hexKey)) {
            migrateAndSave(EncryptionKeyStorage.KeyTypes.ENCRIPTION, hexKey, storage);
        }
        // The flag is written only after all three keys are handled, synchronously through
        // commit().
        prefs.edit().putBoolean(KEY_USE_NEW_ALGORITHM, true).commit();
        Logger.i(TAG, "Migration secret key finished");
    }

    // Re-encodes a key stored with the old BigInteger hex form; shorter decodings are sign-extended to 32 bytes, longer ones are dropped.
    private static void migrateAndSave(EncryptionKeyStorage.KeyTypes keyType, String hexKey, EncryptionKeyStorage storage){
        Logger.i(TAG, "Migration of " + keyType.toString());
        byte[] byteArray = convertHexToByteArray(hexKey, true);
        if (byteArray.length < 32) {
            byte[] padded = new byte[32];
            // The fill byte follows the sign of the first byte: "-1" decodes to {0xFF} and becomes
            // 32 bytes of 0xFF, while "ff" decodes to {0x00, 0xFF} and gets 30 zero bytes in
            // front.
            Arrays.fill(padded, 0, 32 - byteArray.length, byteArray[0] < 0 ? (byte) 0xFF : (byte) 0);
            System.arraycopy(byteArray, 0, padded, 32 - byteArray.length, byteArray.length);
            byteArray = padded;
        }
        if (byteArray.length != 32){
            Logger.i(TAG, "Migration of failed. Removed key");
            storage.removeSecretKey(keyType);
            return;
        }
        // The key is saved under the same type as 64 uppercase hex digits.
        hexKey = convertByteArrayToHex(byteArray, false);
        storage.storeSecretKey(keyType, hexKey);
    }
}
