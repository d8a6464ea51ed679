/*
 * Connects a terminal screen to the bound SSH service. When the service binds, makeASession reads
 * the stored Intent and either reattaches to a running session by id or builds, authenticates and
 * registers a new one, then attaches it to the terminal widget. Results go to the
 * OnConnectedNotifier, while the progress dialog and the mProcessAuthorize flag track a connection
 * being set up. setIntent must be called before binding, because makeASession reads only mIntent.
 * A view's color scheme and font size come from the host's SSH config, then its group's merged
 * config, then the shared preference-based parameters.
 */
package com.server.auditor.ssh.client.ssh;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.valmenex.terminal.TerminalSession;
import com.valmenex.terminal.TerminalWidget;
import com.valmenex.terminal.settings.TerminalColorSchemes;
import com.valmenex.terminal.settings.TerminalSettings;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.interfaces.ISessionStateChangedFactory;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.models.Authentication.AuthType;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.ssh.sessionbuilder.SshTerminalSessionBuilder;
import com.server.auditor.ssh.client.utils.SshConfigMergeUtils;
import com.server.auditor.ssh.client.utils.dialogs.SAProgressDialogBuilder;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.net.URI;

/**
 * Methods needs to correct connect to terminal session.
 */

public abstract class SshServiceTerminalConnection implements ServiceConnection{
    /**
     * Intent action meaning "reattach to an existing session by id"; any other action, including
     * null, builds a new session.
     */
    public static final String ACTION_CONNECT = "connect";

    /**
     * Set only in onServiceConnected, so makeASession, notifyConnected and initViewPagerView all
     * need the service to be bound first.
     */
    SshService.SshServiceBinder mServiceBinder;
    private OnConnectedNotifier mConnectedNotifier;
    private TerminalSession mSession;
    private Intent mIntent;
    private TerminalWidget mTerminalView;
    private final SshTerminalSessionParameters mSessionParameters;
    private Context mContext;
    private final ISessionStateChangedFactory mListenerFactory;
    private URI mUri;
    /**
     * Null until a session is made; the reattach path clears it first, so a failed lookup leaves
     * it null.
     */
    private Long mCurrentIdOfSession;
    /**
     * Set only on the new-session path, so a reattached connection keeps whatever value it held
     * before.
     */
    private AuthType mCurrentModeConnection;
    private final SAProgressDialogBuilder mSaProgressDialogBuilder;
    /**
     * True from the start of building a new session until the next service disconnect, which then
     * clears it instead of reporting a disconnect.
     */
    private boolean mProcessAuthorize;

    public interface OnConnectedNotifier {
        void onServiceConnected(SshServiceTerminalConnection asyncTask, SshService.SshServiceBinder serviceBinder);
        void onContinueSession(SshServiceTerminalConnection asyncTask);
        void onFailedConnection(SshServiceTerminalConnection asyncTask, Exception ex);
        void onFailedConnection(SshServiceTerminalConnection asyncTask);
        void onDisconnected(SshServiceTerminalConnection asyncTask);
    }

    public SshServiceTerminalConnection(
            OnConnectedNotifier connectedNotifier,
            ISessionStateChangedFactory listenerFactory,
            SAProgressDialogBuilder saProgressDialogBuilder,
            SshTerminalSessionParameters sessionParameters,
            Context context,
            TerminalWidget terminalView) {

        mConnectedNotifier = connectedNotifier;
        mListenerFactory = listenerFactory;
        mSaProgressDialogBuilder = saProgressDialogBuilder;
        mTerminalView = terminalView;
        mSessionParameters = sessionParameters;
        mContext = context;
    }

    /**
     * Decides whether the progress dialog is shown while a new session is being built.
     */
    public abstract boolean isCanShowProgressDialog();

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        mServiceBinder = (SshService.SshServiceBinder) iBinder;

        // Failure paths inside makeASession report to the notifier on their own, except a missing
        // intent or connection, which returns false with no callback.
        if(makeASession()) {
            mConnectedNotifier.onServiceConnected(this, mServiceBinder);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // A disconnect that arrives while a new session is being authorized is swallowed once;
        // only later disconnects dismiss the dialog, drop the session and notify.
        if (!mProcessAuthorize) {
            mSaProgressDialogBuilder.dismissProgressDialog();
            mSession = null;
            mConnectedNotifier.onDisconnected(this);
        } else {
            mProcessAuthorize = false;
        }
    }

    /**
     * Reads the session id from "parameter_history" (default -1) and the SshConnection from
     * "parameter_connection". Returns true only when mSession was obtained or built and then
     * configured.
     */
    public boolean makeASession() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();

        Bundle extras = intent.getExtras();
        long id = intent.getLongExtra("parameter_history", -1);

        SshConnection connection =  intent.getParcelableExtra("parameter_connection");
        if (connection == null)
            return false;
        URI uri = connection.getUri();

        mUri = uri;

        boolean canGetOsType = mSessionParameters.isCanGetOsType();
        // Reattach path: look up the running session by id and take its current font size as the
        // start size, without building or connecting anything.
        if (ACTION_CONNECT.equals(action)) {
            mCurrentIdOfSession = null;
            Logger.d("SshActivity - connect to current", String.format("Uri = %s Id = %s", uri, id));
            try {
                mSession = mServiceBinder.getSession(id);
            } catch(IllegalArgumentException ex) {
                ex.printStackTrace();
                mConnectedNotifier.onFailedConnection(this);
                return false;
            }
            if (mSession == null) {
                mConnectedNotifier.onFailedConnection(this);
                return false;
            } else {
                mSessionParameters.setStartFontSize(mSession.getSessionChannel().getFontSize());
            }
            mCurrentIdOfSession = id;
            mConnectedNotifier.onContinueSession(this);
        } else {
            Authentication auth = connection.getAuthentication();
            SshTerminalSessionBuilder builder = mServiceBinder.getTerminalSessionBuilder();
            // The builder replaces ids of zero or below; the prompts, the service and this
            // connection all take the id it keeps.
            id = builder.setID(id).getId();
            // Prompts for this connection are bound to the uri and final id; any change they
            // report makes the service refresh its connection list.
            SshUserInfoAbs userInfo = new SshUserInfoAbs(mContext, uri, id) {
                @Override
                public void onChanged() {
                    mServiceBinder.notifyConnectionsChanged();
                }
            };
            mCurrentModeConnection = auth.getType();
            // Any earlier dialog is dismissed before the flag is set and a fresh dialog is
            // optionally shown.
            mSaProgressDialogBuilder.dismissProgressDialog();
            mProcessAuthorize = true;

            if (isCanShowProgressDialog()) {
                mSaProgressDialogBuilder.showProgressDialog();
            }

            mCurrentIdOfSession = id;
            // A connection without its own font size uses the preference default, for example null
            // giving 12 when preferences hold 12.
            int fontSize = connection.getFontSize() == null ?
                    mSessionParameters.getDefaultFontSize() : connection.getFontSize();
            mSessionParameters.setStartFontSize(fontSize);

            // An empty or null charset falls back to "UTF-8". The remaining options are copied
            // from the connection and the preference-based parameters.
            builder.setID(id)
                    .setCharset(TextUtils.isEmpty(connection.getCharset()) ? "UTF-8" : connection.getCharset())
                    .setColorScheme(connection.getColorScheme())
                    .setFontSize(fontSize)
                    .setAgentForwarding(mSessionParameters.isAgentForwardingEnabled())
                    .setTerminalWidget(mTerminalView)
                    .setIsNeedToGetOSName(canGetOsType)
                    .setType("terminal_connection")
                    .setEmulation(mSessionParameters.getEmulationType())
                    .setURI(uri)
                    .setCompressionLevel(mSessionParameters.getLevelCompression())
                    .setUserInfo(userInfo)
                    .setKeepAliveMax(mSessionParameters.getKeepAliveMaxCount())
                    .setTimeout(mSessionParameters.getTimeout())
                    .setKeepAliveIntervalSeconds(mSessionParameters.getKeepAliveInterval())
                    .setAuthentication(auth);

            try {
                // A connection with no authentication is rejected before build, with the
                // no-exception failure callback.
                if (mCurrentModeConnection == AuthType.WithoutAuth) {
                    mConnectedNotifier.onFailedConnection(this);
                    return false;
                } else {
                    mSession = builder.build();
                    // Scroll-back length comes from the "sizeBackBuffer" preference (default
                    // 1000).
                    mSession.getTerminalDisplay().setScrollBackSize(mSessionParameters.getBackBufferSize());
                }
            } catch (Exception e) {
                mConnectedNotifier.onFailedConnection(this, e);
                return false;
            }
        }

        // Without a widget the session is still configured and connected; only the view setup is
        // skipped.
        if (mTerminalView != null) {
            setColorScheme(connection.getHostId(), mSession, mTerminalView);
            setFontSize(connection.getHostId(), mSession, mTerminalView, mSessionParameters.getSettings());
            mTerminalView.fitTerminal();
            mTerminalView.setTerminalSession(mSession);
        }

        // Known hosts and the state listener are set before a new session is passed to
        // connectSession, whose returned session replaces mSession. A reattached session is not
        // passed again.
        mSession.setKnownHostsFile(SAFactory.getInstance().getKnownHostsFile());
        mSession.setOnSessionStateChangedListener(mListenerFactory.create(connection, extras));
        if(!ACTION_CONNECT.equals(action))
            mSession = mServiceBinder.connectSession(mSession);

        return true;
    }

    /**
     * Precedence: a non-empty scheme in the host's SSH config, otherwise a non-empty scheme from
     * the group's merged config, otherwise null. When the host id is 0 or less, or the host has no
     * SSH config, the session's own scheme is kept. A null result or the library default name is
     * replaced by the preference default.
     */
    public void setColorScheme(long hostLocalId,
                               TerminalSession session,
                               TerminalWidget terminalView) {
        String colorScheme = session.getSessionChannel().getColorScheme();
        if (hostLocalId > 0) {
            HostDBModel hostDBModel = SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(hostLocalId);
            if (hostDBModel != null && hostDBModel.getSshConfigId() != null) {
                SshConfigDBModel sshConfigModel = SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(hostDBModel.getSshConfigId());
                if (!TextUtils.isEmpty(sshConfigModel.getColorScheme())) {
                    colorScheme = sshConfigModel.getColorScheme();
                } else {
                    // Once the host has its own SSH config, the session's scheme is discarded, so
                    // an empty config with no group ends at the preference default.
                    colorScheme = null;
                    if (hostDBModel.getGroupId() != null) {
                        SshConfig sshConfig = SshConfigMergeUtils.getMergedSshConfig(hostDBModel.getGroupId());
                        if (!TextUtils.isEmpty(sshConfig.getColorScheme())) {
                            colorScheme = sshConfig.getColorScheme();
                        }
                    }
                }
            }
        }
        String defaultColorScheme = mSessionParameters.getDefaultColorScheme();
        if (colorScheme != null && !colorScheme.equals(TerminalColorSchemes.getDefaultColorSchemeName())) {
            defaultColorScheme = colorScheme;
        }

        terminalView.setColorScheme(defaultColorScheme);
    }

    /**
     * Same precedence as setColorScheme, with 0 meaning "unset". A null or 0 result falls back to
     * mDefaultFontSize. For example, size 14 at density 2.0 gives 28 in the settings, while the
     * session channel keeps 14.
     */
    private void setFontSize(long hostLocalId,
                               TerminalSession session,
                               TerminalWidget terminalView,
                               TerminalSettings settings) {
        Integer fontSize = session.getSessionChannel().getFontSize();
        if (hostLocalId > 0) {
            HostDBModel hostDBModel = SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(hostLocalId);
            if (hostDBModel != null && hostDBModel.getSshConfigId() != null) {
                SshConfigDBModel sshConfigModel = SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(hostDBModel.getSshConfigId());
                if (sshConfigModel.getFontSize() != null && sshConfigModel.getFontSize() != 0) {
                    fontSize = sshConfigModel.getFontSize();
                } else {
                    fontSize = 0;
                    if (hostDBModel.getGroupId() != null) {
                        SshConfig sshConfig = SshConfigMergeUtils.getMergedSshConfig(hostDBModel.getGroupId());
                        if (sshConfig.getFontSize() != null && sshConfig.getFontSize() != 0) {
                            fontSize = sshConfig.getFontSize();
                        }
                    }
                }
            }
        }

        if(fontSize == null || fontSize == 0) {
            fontSize = mSessionParameters.getDefaultFontSize();
        }

        settings.setFontSize((int) (fontSize * mSessionParameters.getScaledDensity()));
        session.getSessionChannel().setFontSize(fontSize);

        terminalView.setTerminalSettings(settings);
    }

    public TerminalSession getSession() {
        return mSession;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public void setUri(URI uri) {
        mUri = uri;
    }

    public URI getUri() {
        return mUri;
    }

    public SshTerminalSessionParameters getSessionParams() {
        return mSessionParameters;
    }

    /**
     * Replaces the session and uri only; the stored id and authentication type are left unchanged.
     */
    public void setConnection(URI uri, TerminalSession session) {
        this.mSession = session;
        this.mUri = uri;
    }

    public Long getCurrentIdOfSession() {
        return mCurrentIdOfSession;
    }

    public AuthType getCurrentModeConnection() {
        return mCurrentModeConnection;
    }

    public void notifyConnected() {
        mServiceBinder.updateNotification(SshService.NotificationType.NOTIFICATION_CONNECT);
    }

    public SshService.SshServiceBinder getServiceBinder() {
        return mServiceBinder;
    }

    public boolean isProcessAuthorize() {
        return mProcessAuthorize;
    }

    public void setProcessAuthorize(boolean processAuthorize) {
        mProcessAuthorize = processAuthorize;
    }

    /**
     * Reuses the color and font resolution for an already running session. It uses a new
     * TerminalSettings rather than the shared preference-based one.
     */
    public void initViewPagerView(int sessionID, TerminalWidget terminalView, long hostLocalId) {
        TerminalSession session = mServiceBinder.getSession(sessionID);

        setColorScheme(hostLocalId, session, terminalView);
        setFontSize(hostLocalId, session, terminalView, new TerminalSettings());

        terminalView.fitTerminal();
        terminalView.setTerminalSession(session);
    }

    /**
     * Method for get current connection from <Intent>mIntent</Intent> variable
     * @return saved SshConnection object
     */
    public SshConnection getCurrentConnection() {
        return getIntent().getParcelableExtra("parameter_connection");
    }
}
