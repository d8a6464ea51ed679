/*
 * Lists the supported key algorithms and maps each onto JSch's KeyPair constant.
 */
package com.valmenex.terminal.ssh.keygen;

import com.jcraft.jsch.KeyPair;

public enum  KeysType{
    RSA, DSA;

	public static int toJschKeyType(KeysType nKeysType) {
    	// RSA is the starting value, so only DSA changes it.
    	int keyType = KeyPair.RSA;
    	switch (nKeysType) {
		case DSA:
			keyType = KeyPair.DSA;
			break;
		default:
			break;
		}
        return keyType;
    }
}
