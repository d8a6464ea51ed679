/*
 * Reads OpenSSL/PEM private keys through spongycastle's PEMReader and supplies the passphrase on
 * demand. parsePrivateKey caches the KeyPair and sets mType from the private key's algorithm. The
 * public key line either comes from the caller or is rebuilt from the pair as an OpenSSH "ssh-rsa"
 * or "ssh-dss" line. Key size is read from the pair once it is parsed; before that, the base class
 * decodes it from the public key text.
 */
package com.server.auditor.ssh.client.keymanager.tool;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.Security;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.PEMException;
import org.spongycastle.openssl.PEMReader;
import org.spongycastle.openssl.PEMWriter;
import org.spongycastle.openssl.PasswordFinder;
import org.spongycastle.util.encoders.Base64;

class KeyToolPEM extends KeyToolSpecific{

	static {
		// Runs once when the class loads, so the provider is registered before any PEMReader or
		// PEMWriter use.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Null until parsePrivateKey succeeds. The PEM export, the blob-building path and the RSA/DSA
	 * size branches all dereference it.
	 */
	private KeyPair mKeyPair;
	/**
	 * Either the caller's text, possibly null or empty, or a line rebuilt from the key pair.
	 */
	private String mFormattedPublicKey;

	KeyToolPEM(String formattedPrivateKey, String passphrase, String formattedPublicKey) {
		super(formattedPrivateKey, passphrase);
		mFormattedPublicKey = formattedPublicKey;
	}

	@Override
	public void parsePrivateKey() throws IOException {
		// Parsing happens once; later calls do nothing after a pair is cached.
		if (mKeyPair == null) {
			StringReader reader = new StringReader(mFormattedPrivateKey);
			// The passphrase is asked for only when the PEM block is encrypted. A null passphrase
			// was already turned into "" by the base constructor.
			PasswordFinder passwordFinder = new PasswordFinder() {
				@Override
				public char[] getPassword() {
					return mPassphrase.toCharArray();
				}
			};
			PEMReader pemReader = new PEMReader(reader, passwordFinder);
			Object readedObject = null;
			try {
				// Reads every object in the text. The last KeyPair seen is kept, and other object
				// types are ignored.
				while((readedObject = pemReader.readObject()) != null) {
					if (readedObject instanceof KeyPair) {
						mKeyPair = (KeyPair) readedObject;
					}
				}
			} catch (Exception e) {
				// Any read error, including a wrong passphrase, becomes a PEMException that keeps
				// only the message.
				throw new PEMException(e.getMessage());
			}
			
			if (mKeyPair != null && mKeyPair.getPrivate() != null) {
				// JCA algorithm names such as "RSA" or "DSA" become mType, and the size and blob
				// code compare against them.
				mType = mKeyPair.getPrivate().getAlgorithm();
			} else {
				throw new PEMException("In same way private key or key pair is null for private key");
			}
			reader.close();
		}
	}

	/**
	 * Returns the public key as a PEM block, or null when writing fails; the private key must
	 * already be parsed.
	 */
	public String getFormattedPublicKeyPEM() {
		String fpk = null;
		try {
			StringWriter sWriter = new StringWriter();
			PEMWriter pemWriter = new PEMWriter(sWriter);
			pemWriter.writeObject(mKeyPair.getPublic());
			pemWriter.flush();
			sWriter.close();
			fpk = sWriter.toString();
		} catch (PEMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fpk;
	}

	private void parsePublicKey() {
		// Only when no type is known yet, the type comes from the first token of the stored public
		// key. Prefixes other than ssh-rsa or ssh-dss leave it empty.
		if (TextUtils.isEmpty(mType)) {
			String[] publicKeyParts = mFormattedPublicKey.split("\\s+");
			String publicKeyType = publicKeyParts[0];
			if ("ssh-rsa".equals(publicKeyType)) {
				mType = "RSA";
			} else if ("ssh-dss".equals(publicKeyType)) {
				mType = "DSA";
			}
		}
	}

	/**
	 * With true, the OpenSSH line is rebuilt from the key pair and cached. With false, the stored
	 * text is returned after filling in the type.
	 */
	private String getFormattedPublicKey(boolean buildFormattedKey) {
		String type = null;
		String b64FormattedKey = null;
		if (buildFormattedKey) {
			ByteArrayOutputStream baOS = new ByteArrayOutputStream();
			DataOutputStream dataOS = new DataOutputStream(baOS);
			// Build the OpenSSH public key blob from the key pair
			String keyType = getKeyType();
			if (keyType.equals("RSA")) {
				RSAPublicKey rsaPublicKey = (RSAPublicKey) mKeyPair.getPublic();
				try {
					// RSA blob layout is the string "ssh-rsa", then exponent e, then modulus n.
					// BigInteger.toByteArray adds a leading zero when the high bit is set, which
					// matches SSH mpint.
					type = "ssh-rsa";
					// Write key data
					KeyTool.addByteArray(type.getBytes(), dataOS);
					KeyTool.addByteArray(rsaPublicKey.getPublicExponent().toByteArray(), dataOS);
					KeyTool.addByteArray(rsaPublicKey.getModulus().toByteArray(), dataOS);
					dataOS.close();
					baOS.close();
				} catch (IOException e) {
					e.printStackTrace();
					return b64FormattedKey;
				}
			} else if (keyType.equals("DSA")) {
				DSAPublicKey dsaPublicKey = (DSAPublicKey) mKeyPair.getPublic();
				DSAParams dsaSpec = dsaPublicKey.getParams();
				try {
					// DSA blob layout is "ssh-dss", then p, q, g and the public value y.
					type = "ssh-dss";
					// Write key data
					KeyTool.addByteArray(type.getBytes(), dataOS);
					KeyTool.addByteArray(dsaSpec.getP().toByteArray(), dataOS);
					KeyTool.addByteArray(dsaSpec.getQ().toByteArray(), dataOS);
					KeyTool.addByteArray(dsaSpec.getG().toByteArray(), dataOS);
					KeyTool.addByteArray(dsaPublicKey.getY().toByteArray(), dataOS);
					dataOS.close();
					baOS.close();
				} catch (IOException e) {
					e.printStackTrace();
					return b64FormattedKey;
				}
			}
			// Produces "ssh-rsa AAAA…\n" with no comment field and replaces the stored public key
			// text.
			String formattedKey = String.format("%s %s\n", type, new String(Base64.encode(baOS.toByteArray())));
			mFormattedPublicKey = formattedKey;
			b64FormattedKey = mFormattedPublicKey;
		} else {
			parsePublicKey();
			b64FormattedKey = mFormattedPublicKey;
		}
		return b64FormattedKey;
	}

	@Override
	public String getFormattedPublicKey() {
		String formattedKey = null;
		try {
			// First attempt: build from the pair only when no text was supplied, otherwise use the
			// supplied text. A single-token result or a NullPointerException moves on to the
			// second attempt.
			formattedKey = getFormattedPublicKey(TextUtils.isEmpty(mFormattedPublicKey));
			if (formattedKey.split(" ").length>1){
				return formattedKey;
			} else {
				throw new NullPointerException();
			}
		} catch (NullPointerException e) {
		}
		//Try make formatted public key again
		formattedKey = getFormattedPublicKey(!TextUtils.isEmpty(mFormattedPublicKey));
		if (formattedKey.split(" ").length>1){
			return formattedKey;
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * Method return key size of current <b>Public Key</b>
	 */
	@Override
	public int getKeySize(){
		// Without a parsed pair, the size comes from the base class decoding the public key text.
		// With one, RSA uses the modulus bit length, for example 2048, and DSA uses the bit length
		// of p.
		String type = getKeyType();
		int bitLength = 0;
		if(mKeyPair==null) {
			bitLength = super.getKeySize();
		} else if("RSA".equals(type)) {
			RSAPublicKey rsaPublicKey = (RSAPublicKey) mKeyPair.getPublic();
			bitLength = rsaPublicKey.getModulus().bitLength();
		} else if("DSA".equals(type)) {
			DSAPublicKey dsaPublicKey = (DSAPublicKey) mKeyPair.getPublic();
			DSAParams params = dsaPublicKey.getParams();
			bitLength = params.getP().bitLength();
		} else {
			throw new NullPointerException("Key type is unknown");
		}
		return bitLength;
	}

	public String getKeyFormat() {
		final String openssh = "openssh";
		// Example result: "openssh RSA".
		return String.format("%s %s", openssh, getKeyType());
	}
	
}
