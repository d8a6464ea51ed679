/*
 * Holds the connection settings shared by the session builders and turns an Authentication into
 * one of two connect calls that subclasses implement. Setters return this so calls can be chained.
 * build must come after setAuthentication and setURI: a missing Authentication throws
 * NullPointerException on getType, and subclasses read the host from mUri.
 */
package com.server.auditor.ssh.client.ssh.sessionbuilder;

import com.valmenex.terminal.ssh.IConcurrentUserInfo;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Authentication;

import java.net.URI;

public abstract class SshSessionBuilderAbs<T> {
    protected IConcurrentUserInfo mUserInfo;
    protected URI mUri;
    protected Authentication mAuth;
    /**
     * Defaults when no setter is called: compression level 0, a keepalive every 1 second with a
     * max count of 1, and timeout 0.
     */
    protected int mLevelCompression = 0;
    protected int mKeepAliveIntervalSeconds = 1;
    protected int mKeepAliveMaxCount = 1;
    protected int mTimeout;

    public SshSessionBuilderAbs<T> setUserInfo(IConcurrentUserInfo userInfo) {
        mUserInfo = userInfo;
        return this;
    }

    public SshSessionBuilderAbs<T> setURI(URI uri) {
        mUri = uri;
        return this;
    }

    public SshSessionBuilderAbs<T> setAuthentication(Authentication auth) {
        mAuth = auth;
        return this;
    }

    public SshSessionBuilderAbs<T> setCompressionLevel(int level) {
        mLevelCompression = level;
        return this;
    }

    /**
     * @param keepAliveIntervalSeconds interval in seconds to send keep alive packet
     * @return SshSessionBuilderAbs
     */
    public SshSessionBuilderAbs<T> setKeepAliveIntervalSeconds(int keepAliveIntervalSeconds) {

        mKeepAliveIntervalSeconds = keepAliveIntervalSeconds;

        return this;
    }

    /**
     * @param timeout timeout for socket connection
     * @return SshSessionBuilderAbs
     */
    public SshSessionBuilderAbs<T> setTimeout(int timeout) {

        mTimeout = timeout;

        return this;
    }

    /**
     * Value of number of the same keep alive packet replies before we drop the connection.
     *
     * @param count number of keep alive replies
     * @return SshSessionBuilderAbs
     */
    public SshSessionBuilderAbs<T> setKeepAliveMax(int count) {

        mKeepAliveMaxCount = count;

        return this;
    }

    public T build() {
        T session = null;

        switch (mAuth.getType()) {
            case Password:
                session = connect(mAuth.getPassword());
                break;
            case Key:
            // Both key types pass the stored key's passphrase as the third argument. The
            // Authentication password is not used for PasswordAndKey.
            case PasswordAndKey: {
                SshKeyDBModel key = mAuth.getSshKey();
                session = connect(key.getPublicKey(), key.getPrivateKey(), key.getPassphrase());
                break;
            }

            default:
                // Any auth type other than the three listed connects with an empty password
                // string.
                session = connect("");
                break;
        }

        return session;
    }

    public abstract T connect(String password);

    public abstract T connect(String publicKey, String privateKey, String password);
}
