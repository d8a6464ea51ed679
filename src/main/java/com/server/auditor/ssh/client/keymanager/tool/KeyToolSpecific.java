/*
 * Holds the state shared by the format readers: raw private key text, passphrase and key type. A
 * null passphrase is stored as "". The type stays "" until a subclass parse sets it. getKeySize is
 * the fallback that base64-decodes the public key line and walks its length-prefixed fields to
 * measure the RSA modulus or DSA p.
 */
package com.server.auditor.ssh.client.keymanager.tool;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.spongycastle.util.encoders.Base64;

abstract class KeyToolSpecific {

	protected String mFormattedPrivateKey;

	protected String mPassphrase;

	/**
	 * Starts as "" and becomes "RSA" or "DSA" after parsing; getKeySize branches on it.
	 */
	protected String mType = "";

	KeyToolSpecific(String formattedPrivateKey, String passphrase) {
		mFormattedPrivateKey = formattedPrivateKey;
		mPassphrase = passphrase == null ? "" : passphrase;
	}

	/**
	 * Method parse ssh private key and set mKeyPair mType variables If key is
	 * invalid then throws exception
	 */
	abstract void parsePrivateKey() throws IOException;

	abstract String getFormattedPublicKey();

	String getPassphrase() {
		return mPassphrase;
	}

	public int getKeySize() {
		// Stays -1 if the line has fewer than two tokens, the type is unknown, or reading the blob
		// fails.
		int bitLength = -1;
		String[] keyParts = getFormattedPublicKey().split("\\s+");
		if (keyParts.length >= 2) {
			String key = keyParts[1].replace("\n", "");
			byte[] b = Base64.decode(key);
			ByteArrayInputStream bAIS = new ByteArrayInputStream(b);
			DataInputStream dataIS = new DataInputStream(bAIS);
			BigInteger n = null;
			try {
				// Skips the leading type string. RSA then skips e and reads n, while DSA reads p
				// directly.
				KeyTool.getByteArray(dataIS);
				if ("RSA".equals(mType)) {
					KeyTool.getByteArray(dataIS);
					byte[] mod = KeyTool.getByteArray(dataIS);
					n = new BigInteger(mod);
				} else if ("DSA".equals(mType)) {
					byte[] p = KeyTool.getByteArray(dataIS);
					n = new BigInteger(p);
				} else {
					return bitLength;
				}
				dataIS.close();
				bAIS.close();
			} catch (IOException e) {
				e.printStackTrace();
				return bitLength;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return bitLength;
			}
			// A modulus encoded as a zero byte followed by 256 bytes with the high bit set gives
			// 2048; the zero keeps the value positive.
			bitLength = n.bitLength();
		}
		return bitLength;
	}

	public String getKeyType() {
		return mType;
	}

}
