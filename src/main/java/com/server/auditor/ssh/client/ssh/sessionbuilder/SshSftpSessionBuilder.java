/*
 * Builds an SFTP session. Each connect overload creates a remote channel from the URI and the base
 * builder's keepalive and timeout settings. createSftpSession then sets compression, tags the
 * session with the connection id and saves it in session storage under that id.
 */
package com.server.auditor.ssh.client.ssh.sessionbuilder;

import com.valmenex.terminal.sftp.SftpSession;
import com.valmenex.terminal.sftp.SftpSessionRemoteChannel;
import com.valmenex.terminal.ssh.CompressionLevel;
import com.server.auditor.ssh.client.ssh.SessionStorage;

import java.net.URI;

public class SshSftpSessionBuilder extends SshSessionBuilderAbs<SftpSession> {
    private SessionStorage mSftpsessionStorage;
    /**
     * Zero unless setConnectionId is called before build. It serves as both the session's host id
     * and its storage key.
     */
    private long mConnectionId;

    public SshSftpSessionBuilder(SessionStorage sessionStorage) {
        mSftpsessionStorage = sessionStorage;
    }

    public SshSftpSessionBuilder setConnectionId(long id) {
        mConnectionId = id;
        return this;
    }

    @Override
    public SftpSession connect(String password) {
        return createSftpSession(new SftpSessionRemoteChannel(mUserInfo, mUri.getHost(),
                mUri.getPort(), mUri.getUserInfo(), password, mKeepAliveIntervalSeconds, mKeepAliveMaxCount, mTimeout));
    }

    @Override
    public SftpSession connect(String publicKey, String privateKey, String password) {
        return createSftpSession(new SftpSessionRemoteChannel(mUserInfo, mUri.getHost(),
                mUri.getPort(), mUri.getUserInfo(), publicKey,
                password, privateKey, mKeepAliveIntervalSeconds, mKeepAliveMaxCount, mTimeout));
    }

    private SftpSession createSftpSession(SftpSessionRemoteChannel sftpChannel) {
        sftpChannel.setCompressionLevel(
                CompressionLevel.getLevel(mLevelCompression));
        SftpSession sftpSession = new SftpSession(sftpChannel);
        sftpSession.setHostId(mConnectionId);
        mSftpsessionStorage.saveSftpSession(mConnectionId, sftpSession);

        return sftpSession;
    }

    /**
     * Returns the URI given to setURI, or null if it was never set.
     */
    public URI getUri() {
        return mUri;
    }

}
