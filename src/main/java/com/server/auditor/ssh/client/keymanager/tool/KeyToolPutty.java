/*
 * Reads PuTTY key text without decrypting anything. The key type comes from the first header line.
 * The base64 lines announced by "Public-Lines: N" are joined into an OpenSSH-style "type base64"
 * public key line. The passphrase is stored but not used in this reader.
 */
package com.server.auditor.ssh.client.keymanager.tool;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.openssl.PEMException;

class KeyToolPutty extends KeyToolSpecific {

	private String mFormattedPublicKey;

	KeyToolPutty(String formatedPrivateKey, String passphrase) {
		super(formatedPrivateKey, passphrase);
	}

	@Override
	public void parsePrivateKey() throws IOException {
		// Removing CR first makes CRLF files split into the same lines as LF files.
		String[] linedPuttyKey = mFormattedPrivateKey.replace("\r", "").split("\n");
		// The whole first line must be "Header: value"; group 1 is the value.
		// "PuTTY-User-Key-File-2: ssh-rsa" gives "ssh-rsa".
		Pattern pattern = Pattern.compile("[^:]+:[\\s]+([\\S]+)[\\s]*");
		String key = linedPuttyKey[0];
		Matcher matcher = pattern.matcher(key);
		String publicKeyType = "";
		if (matcher.matches()) {
			publicKeyType = matcher.group(1);
		} else {
			throw new IOException("Can't parse putty key");
		}
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(String.format("%s ", publicKeyType));
		if (publicKeyType.equals("ssh-rsa")) {
			mType = "RSA";
		} else if (publicKeyType.equals("ssh-dss")) {
			mType = "DSA";
		} else {
			// Only ssh-rsa and ssh-dss are accepted; any other type fails parsing.
			throw new PEMException("Can't find key type");
		}

		/* Reading from index=1 because index=0 was parsed above */
		Pattern p = Pattern.compile("Public-Lines:[\\s]+([\\d]+)[\\s]*");
		for (int i = 1; i < linedPuttyKey.length; i++) {
			Matcher m = p.matcher(linedPuttyKey[i]);
			if (m.matches()) {
				// The N lines after the header are appended with no separators after "type ". For
				// example, "Public-Lines: 6" joins the next six lines, and the first such header
				// found ends the scan.
				int checkNumber = Integer.parseInt(m.group(1));
				for (int j = i + 1; j <= i + checkNumber; j++) {
					String linedKey = linedPuttyKey[j].replace("\r", "").replace("\n", "");
					strBuilder.append(linedKey);
				}
				mFormattedPublicKey = strBuilder.toString();
				return;
			}
		}
		throw new PEMException("Can't find public key");
	}

	@Override
	public String getFormattedPublicKey() {
		// Parsing happens lazily on first request, and a parse failure surfaces as
		// IllegalArgumentException.
		if (mFormattedPublicKey == null) {
			try {
				parsePrivateKey();
			} catch (IOException e) {
				throw new IllegalArgumentException("stub!"); 
			}
		}
		return mFormattedPublicKey;
	}

	public String getKeyFormat() {
		final String putty = "putty";
		// Example result: "putty DSA".
		return String.format("%s %s", putty, getKeyType());
	}

}
