/*
 * Implements the SshConnection getters by reading through the ssh config and its identity,
 * returning null for any value whose config or identity is missing. Setting a password or key goes
 * the other way and creates the config and identity when needed, so the setters can replace
 * mSshConfig itself. The URI, header text and authentication are rebuilt from the current fields
 * on every call, so later changes to the config show up at once.
 */
package com.server.auditor.ssh.client.models;

import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.SshUtils;

import java.net.URI;

/**
 * A connection made of an address, an alias and an ssh config (with its identity): the members of
 * SshConnection that these give, shared by Host and the port forwarding rule's view item.
 */
public abstract class SshConfigConnection implements SshConnection {

    protected String mHost;
    protected String mAlias;
    protected SshConfig mSshConfig;

    protected SshConfigConnection(String host, String alias, SshConfig sshConfig) {
        mHost = host;
        mAlias = alias;
        mSshConfig = sshConfig;
    }

    @Override
    public SshConfig getSshConfig() {
        return mSshConfig;
    }

    public SshIdentity getSshIdentity() {
        return mSshConfig == null ? null : mSshConfig.getSshIdentity();
    }

    @Override
    public String getAlias() {
        return mAlias;
    }

    /**
     * The alias, or user@host[:port] when there is none.
     */
    @Override
    public String getHeaderText() {
        // An empty alias counts as missing, just as null does.
        if (!TextUtils.isEmpty(mAlias)) {
            return mAlias;
        }
        return CommonUtils.makeSshTitle(mHost, getUser(), getPort());
    }

    @Override
    public String getColorScheme() {
        return mSshConfig == null ? null : mSshConfig.getColorScheme();
    }

    @Override
    public Integer getFontSize() {
        return mSshConfig == null ? null : mSshConfig.getFontSize();
    }

    @Override
    public boolean equals(SshConnection sshConnection) {
        // Overloads Object.equals rather than overriding it, so calls to equals(Object) and
        // hash-based collections do not use it; two connections match only when host, URI and
        // authentication all match.
        return getHost().equals(sshConnection.getHost()) && getUri().equals(sshConnection.getUri())
                && getAuthentication().equals(sshConnection.getAuthentication());
    }

    @Override
    public URI getUri() {
        // User and port may be null when there is no identity or config, and makeSshUri receives
        // them unchanged.
        return SshUtils.makeSshUri(getUser(), getHost(), getPort());
    }

    @Override
    public String getHost() {
        return mHost;
    }

    @Override
    public String getUser() {
        SshIdentity sshIdentity = getSshIdentity();
        return sshIdentity == null ? null : sshIdentity.getUsername();
    }

    @Override
    public Integer getPort() {
        return mSshConfig == null ? null : mSshConfig.getPort();
    }

    @Override
    public String getCharset() {
        return mSshConfig == null ? null : mSshConfig.getCharset();
    }

    @Override
    public Authentication getAuthentication() {
        // Builds a new Authentication on every call from the identity's password and key, either
        // of which may be null.
        return new Authentication(getPassword(), getSshKey());
    }

    @Override
    public String getPassword() {
        SshIdentity sshIdentity = getSshIdentity();
        return sshIdentity == null ? null : sshIdentity.getPassword();
    }

    @Override
    public void setPassword(String password) {
        // Creates the config and identity if they are missing, so the value always has an identity
        // to land in.
        getOrCreateSshIdentity().setPassword(password);
    }

    @Override
    public void setSshKey(SshKeyDBModel key) {
        getOrCreateSshIdentity().setSshKey(key);
    }

    @Override
    public SshKeyDBModel getSshKey() {
        SshIdentity sshIdentity = getSshIdentity();
        return sshIdentity == null ? null : sshIdentity.getSshKey();
    }

    /**
     * A host without config or identity gets a hidden identity of its own to hold the value.
     */
    private SshIdentity getOrCreateSshIdentity() {
        // Each missing level is created in turn, so later calls to getSshIdentity return the same
        // new identity.
        if (mSshConfig == null) {
            mSshConfig = new SshConfig();
        }
        if (mSshConfig.getSshIdentity() == null) {
            mSshConfig.setSshIdentity(new SshIdentity(null, null, null, false));
        }
        return mSshConfig.getSshIdentity();
    }
}
