/*
 * Generates an SSH key pair with JSch and appends both keys as text to buffers the caller
 * supplies. Every constructor chains down to the four-argument one, which calls the setters, so
 * the size range check also applies at construction; the defaults are 1024-bit RSA with an empty
 * passphrase. generateKeys reads the size, type and passphrase current at call time, so any setter
 * must be called before it. A JSchException goes to the shared exception callback and the method
 * returns false.
 */
package com.valmenex.terminal.ssh.keygen;

import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;

import java.io.ByteArrayOutputStream;

public class KeysGen{

    public static final int MAX_KEY_SIZE = 4096;
    public static final int MIN_KEY_SIZE = 768;
    private static final int sDefaultKeySize = 1024;

    private int mKeySize;
    private KeysType mKeysType;
    private String mPassphrase;

    public KeysGen() {
        this(sDefaultKeySize);
    }

    public KeysGen(int nKeySize){
        this(nKeySize, KeysType.RSA);
    }

    public KeysGen(int nKeySize, KeysType nKeysType){
        this(nKeySize, nKeysType, "");
    }

    public KeysGen(int nKeySize, KeysType nKeysType, String passphrase) {
        setKeySize(nKeySize);
        setKeysType(nKeysType);
        setPassphrase(passphrase);
    }

    public void setKeySize(int nKeySize){
        // The range is inclusive: 768 and 4096 are accepted, while 767 or 4097 throws and leaves
        // the stored size unchanged.
        if(nKeySize<MIN_KEY_SIZE || nKeySize>MAX_KEY_SIZE){ throw new IllegalArgumentException("Invalid size of the key"); }
        this.mKeySize =nKeySize;
    }

    public int getKeySize() {
        return mKeySize;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    public void setPassphrase(String nPassphrase) {
        this.mPassphrase = nPassphrase;
    }

    public KeysType getKeysType() {
        return mKeysType;
    }

    public void setKeysType(KeysType nKeysType) {
        this.mKeysType = nKeysType;
    }
    public boolean generateKeys(StringBuffer publickeyBuffer,StringBuffer privateKeyBuffer){
        boolean isKeyGenerated = false;

        ByteArrayOutputStream privateKeyStream = new ByteArrayOutputStream();
        ByteArrayOutputStream publicKeyStream = new ByteArrayOutputStream();
        try {
            // A new JSch instance is created on each call, and the enum is translated into JSch's
            // integer key type first.
            final KeyPair keypair = KeyPair.genKeyPair(new JSch(), KeysType.toJschKeyType(getKeysType()), getKeySize());

            // The passphrase is turned into bytes with the platform default charset and applied
            // before the private key is written.
            keypair.setPassphrase(getPassphrase().getBytes());
            keypair.writePrivateKey(privateKeyStream);
            // The public key is written with an empty comment.
            keypair.writePublicKey(publicKeyStream, "");
            // Text is appended, not replaced, so anything already in the buffers stays in front of
            // the keys.
            publickeyBuffer.append(publicKeyStream.toString());
            privateKeyBuffer.append(privateKeyStream.toString());

            isKeyGenerated = true;
        } catch (JSchException e) {
            // The failure is reported through the shared callback instead of being rethrown; the
            // caller sees only the false result.
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
            isKeyGenerated = false;
        }

        return isKeyGenerated;
    }
}
