/*
 * Builds a port-forwarding session. The base builder picks the auth path, and each connect
 * overload creates a channel from the URI's host, port and user part plus the keepalive and
 * timeout settings. createPFSession then applies compression, attaches the current rule list and
 * stores the session under the URI.
 */
package com.server.auditor.ssh.client.ssh.sessionbuilder;

import android.os.Parcelable;

import com.valmenex.terminal.portforwarding.IPFRule;
import com.valmenex.terminal.portforwarding.PortForwardingSession;
import com.valmenex.terminal.portforwarding.PortForwardingSessionChannel;
import com.valmenex.terminal.ssh.CompressionLevel;
import com.server.auditor.ssh.client.ssh.SessionStorage;

import java.util.ArrayList;
import java.util.List;

public class SshPFSessionBuilder extends SshSessionBuilderAbs<PortForwardingSession> {

    private final SessionStorage mSessionStorage;
    /**
     * Starts empty, so a session built without rules gets an empty list.
     */
    private List<IPFRule> mPFRules = new ArrayList<IPFRule>();

    public SshPFSessionBuilder(SessionStorage sessionStorage) {
        mSessionStorage = sessionStorage;
    }

    public SshPFSessionBuilder setPFRules(List<IPFRule> pfRules) {
        if (pfRules != null) {
            // Keeps the caller's list object itself, and a null argument leaves the current rules
            // in place.
            mPFRules = pfRules;
        }

        return this;
    }

    public SshPFSessionBuilder setPFRulesParcelable(List<? extends Parcelable> pfRules) {
        if (pfRules != null) {
            // Clears the current list in place, which is the caller's own list if setPFRules was
            // used. Each element must implement IPFRule, or the cast throws ClassCastException.
            mPFRules.clear();
            for (Parcelable parcelable : pfRules) {
                mPFRules.add((IPFRule) parcelable);
            }
        }

        return this;
    }

    @Override
    public PortForwardingSession connect(String password) {
        return createPFSession(new PortForwardingSessionChannel(mUserInfo, mUri.getHost(), mUri.getPort(), mUri.getUserInfo(), password,
                mKeepAliveIntervalSeconds, mKeepAliveMaxCount, mTimeout));
    }

    @Override
    public PortForwardingSession connect(String publicKey, String privateKey, String password) {
        // The channel takes the passphrase between the public and private keys, unlike the order
        // of this method's parameters.
        return createPFSession(new PortForwardingSessionChannel(mUserInfo, mUri.getHost(),
                mUri.getPort(), mUri.getUserInfo(), publicKey,
                password, privateKey, mKeepAliveIntervalSeconds, mKeepAliveMaxCount, mTimeout));
    }

    private PortForwardingSession createPFSession(PortForwardingSessionChannel pfChannel) {
        pfChannel.setCompressionLevel(CompressionLevel.getLevel(mLevelCompression));
        PortForwardingSession session = new PortForwardingSession(pfChannel, mPFRules);
        mSessionStorage.saveSshPFSession(mUri, session);

        return session;
    }

}
