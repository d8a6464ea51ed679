/*
 * Builds an interactive terminal session over SSH. Both connect overloads create a channel from
 * the URI parts, charset, user info and keepalive settings, set agent forwarding on or off, and
 * hand it to createTerminalSession. That method applies compression, emulation, color scheme and
 * font size, sizes the session from the terminal widget, and saves it in session storage under the
 * type and id. The pro-mode flag is read from global storage at build time rather than kept in the
 * builder.
 */
package com.server.auditor.ssh.client.ssh.sessionbuilder;

import android.graphics.Rect;

import com.valmenex.terminal.SshSessionChannel;
import com.valmenex.terminal.TerminalSession;
import com.valmenex.terminal.TerminalWidget;
import com.valmenex.terminal.ssh.CompressionLevel;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.ssh.SessionStorage;

public class SshTerminalSessionBuilder extends SshSessionBuilderAbs<TerminalSession> {

    private final SessionStorage mSessionStorage;
    private String mEmulation;
    private TerminalWidget mTerminalWidget;
    private String mCharset;
    private String mType;
    /**
     * Zero until setID is called. The value reaches storage unchanged, so a builder that never
     * calls setID saves its session with id 0.
     */
    private long mId;
    private boolean mAgentForwarding;
    /**
     * Null and 0 unless their setters are called, and passed to the channel as they are.
     */
    private String mColorScheme;
    private int mFontSize;
    /**
     * Passed to the TerminalSession constructor; false by default.
     */
    private boolean mAllowGetOS;

    public SshTerminalSessionBuilder(SessionStorage sessionStorage) {
        mSessionStorage = sessionStorage;
    }

    public SshTerminalSessionBuilder setEmulation(String emulation) {
        mEmulation = emulation;
        return this;
    }

    public long getId() {
        return mId;
    }

    public SshTerminalSessionBuilder setID(long mId) {
        // Non-positive ids are replaced by the current time in milliseconds: setID(0) or setID(-5)
        // yields a timestamp, while setID(42) keeps 42.
        this.mId = mId <= 0 ? System.currentTimeMillis() : mId;
        return this;
    }


    public SshTerminalSessionBuilder setIsNeedToGetOSName(boolean allowGetOS) {
        mAllowGetOS = allowGetOS;
        return this;
    }

    public SshTerminalSessionBuilder setAgentForwarding(boolean agentForwarding) {
        mAgentForwarding = agentForwarding;
        return this;
    }


    public SshTerminalSessionBuilder setType(String type) {
        mType = type;
        return this;
    }

    public SshTerminalSessionBuilder setCharset(String charset) {
        mCharset = charset;
        return this;
    }

    public SshTerminalSessionBuilder setTerminalWidget(TerminalWidget widget) {
        mTerminalWidget = widget;
        return this;
    }

    @Override
    public TerminalSession connect(String password) {
        SshSessionChannel sshChannel = new SshSessionChannel(mUri.getHost(), mUri.getPort(),
                mUri.getUserInfo(), password, mCharset, mUserInfo,
                mKeepAliveIntervalSeconds, mKeepAliveMaxCount, mTimeout);
        sshChannel.setAgentForwardingEnabled(mAgentForwarding);

        return createTerminalSession(sshChannel);
    }

    @Override
    public TerminalSession connect(String publicKey, String privateKey, String password) {
        SshSessionChannel sshSessionChannel = new SshSessionChannel(mUri.getHost(),
                mUri.getPort(), mUri.getUserInfo(), publicKey,
                password, privateKey, mCharset, mUserInfo,
                mKeepAliveIntervalSeconds, mKeepAliveMaxCount, mTimeout);
        sshSessionChannel.setAgentForwardingEnabled(mAgentForwarding);

        return createTerminalSession(sshSessionChannel);
    }

    public TerminalSession createTerminalSession(SshSessionChannel sshChannel) {
        int rows = 0;
        int columns = 0;
        int width = 0;
        int height = 0;

        sshChannel.setCompressionLevel(CompressionLevel.getLevel(mLevelCompression));
        sshChannel.setEmulationType(mEmulation);

        sshChannel.setColorScheme(mColorScheme);
        sshChannel.setFontSize(mFontSize);

        // Without a widget the session starts with 0 rows, 0 columns and a 0 by 0 frame. With one,
        // rows and columns come from the widget, and width and height come from its view frame.
        if (mTerminalWidget != null) {
            rows = mTerminalWidget.getRows();
            columns = mTerminalWidget.getColumns();
            final Rect view = mTerminalWidget.getViewFrame();
            width = view.width();
            height = view.height();
        }

        boolean isPro = ServerAuditorStorage.getInstance().isProModeActive();

        TerminalSession session = new TerminalSession(rows, columns, width, height,
                sshChannel, isPro, mAllowGetOS);
        // Stored under the type and id set on the builder. A null type from an unset setType is
        // passed on as is.
        mSessionStorage.saveSshTerminalSession(session, mType, mId);
        return session;
    }

    public SshTerminalSessionBuilder setColorScheme(String mColorScheme) {
        this.mColorScheme = mColorScheme;
        return this;
    }

    public SshTerminalSessionBuilder setFontSize(int fontSize) {
        this.mFontSize = fontSize;
        return this;
    }
}
