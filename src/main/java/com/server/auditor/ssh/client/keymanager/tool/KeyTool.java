/*
 * Wraps an SSH private key and picks a format-specific parser for it. Text that starts with
 * "putty" in any case goes to the PuTTY reader, and all other text goes to the PEM reader.
 * Parsing, key type, key size, public key text and passphrase queries are all passed to that
 * parser. Static helpers read and write the SSH length-prefixed byte fields used in public key
 * blobs. A colon-separated MD5 fingerprint is built from the decoded base64 blob of the public key
 * line.
 */
package com.server.auditor.ssh.client.keymanager.tool;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.spongycastle.openssl.PEMException;
import org.spongycastle.util.encoders.Base64;

/**
 * Manage SSH key
 *
 */
public class KeyTool {

	private KeyToolSpecific mSpecificTool;

	/**
	 * A null model is rejected; otherwise the model's private key, passphrase and stored public
	 * key all feed init.
	 */
	public KeyTool(SshKeyDBModel key) {
		if (key == null) {
			throw new IllegalArgumentException("ssh key is null");
		}
		String passphrase = key.getPassphrase();
		init(key.getPrivateKey(), passphrase, key.getPublicKey());
	}

	public KeyTool(String formattedPrivateKey, String passphrase) {
		init(formattedPrivateKey, passphrase, null);
	}

	public KeyTool(String formattedPrivateKey, String passphrase, String formattedPublicKey) {
		init(formattedPrivateKey, passphrase, formattedPublicKey);
	}

	private void init(String formattedPrivateKey, String passphrase, String formattedPublicKey) {
		// Locale.US keeps lowercasing independent of the device locale, so "PuTTY-User-Key-File-2:
		// ssh-rsa" picks the PuTTY reader. Only the PEM reader receives the caller's public key
		// text.
		if (formattedPrivateKey.toLowerCase(Locale.US).startsWith("putty")) {
			mSpecificTool = new KeyToolPutty(formattedPrivateKey, passphrase);
		} else {
			mSpecificTool = new KeyToolPEM(formattedPrivateKey, passphrase, formattedPublicKey);
		}
	}

	/**
	 * Any PEMException or IOException from parsing yields false; runtime exceptions still
	 * propagate.
	 */
	public boolean isKeyPairValid() {
		try {
			parsePrivateKey();
			return true;
		} catch (PEMException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	public void parsePrivateKey() throws IOException {
		mSpecificTool.parsePrivateKey();
	}

	public int getKeySize() {
		return mSpecificTool.getKeySize();
	}

	public String getKeyType() {
		return mSpecificTool.getKeyType();
	}

	public String getFormatedPublicKey() {
		return mSpecificTool.getFormattedPublicKey();
	}

	public String getPassphrase() {
		return mSpecificTool.getPassphrase();
	}

	/**
	 * Writes a 4-byte big-endian length and then the raw bytes, which is the SSH string and mpint
	 * wire encoding.
	 */
	public static void addByteArray(byte[] buf, DataOutputStream out) throws IOException {
		out.writeInt(buf.length);
		out.write(buf);
	}

	/**
	 * Reads the inverse of addByteArray. A negative length, or a single read that does not fill
	 * the buffer, raises IllegalArgumentException.
	 */
	public static byte[] getByteArray(DataInputStream is) throws IOException {
		int size = is.readInt();
		if (size < 0) {
			throw new IllegalArgumentException("Size is negative");
		}
		byte[] buffer = new byte[size];
		if (is.read(buffer) != size) {
			throw new IllegalArgumentException("Read size in not the same as needed");
		}
		return buffer;
	}

	/**
	 * Build MD5 fingerprint of public key from base64
	 * 
	 * @return Fingerprint hash of public key
	 */
	public String makeFingerprint() {
		String key = mSpecificTool.getFormattedPublicKey();
		// Expects "type base64 [comment]"; fewer than two whitespace-separated tokens yields an
		// empty fingerprint.
		String[] keyParts = key.split("\\s+");
		if (keyParts.length < 2) {
			return "";
		}
		key = keyParts[1].replace("\n", "");
		byte[] array = Base64.decode(key);
		String md5 = md5Hex(array);

		char[] chars = md5.toCharArray();
		StringBuilder strBuilder = new StringBuilder();
		// Groups hex digits in pairs, so the 32-digit MD5 hex becomes 16 pairs such as "ab:cd:…".
		// The trailing colon is then dropped.
		for (int i = 0; i < chars.length / 2; i++) {
			strBuilder.append(chars, i * 2, 2);
			strBuilder.append(':');
		}
		strBuilder.deleteCharAt(strBuilder.length() - 1);
		return strBuilder.toString();
	}

	private static String md5Hex(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff prints negative bytes as two digits, so -1 becomes "ff" rather
				// than a sign-extended value.
				hex.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 lookup failure is rethrown unchecked, so callers need no checked handling.
			throw new IllegalStateException(e);
		}
	}

}
