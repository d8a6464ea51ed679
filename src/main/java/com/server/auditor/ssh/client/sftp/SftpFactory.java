/*
 * Produces SftpManager objects for a connection, either over a local file channel or over a remote
 * SFTP session held by SshService. The constructor starts and binds the service.
 * onServiceConnected stores the binder and tells the OnSftpFactoryListener the service is
 * available, and remote requests in getSftpManager depend on that binder. A remote request reuses
 * a ready session channel for the connection id; otherwise it builds, configures and connects a
 * new session, reporting success or failure through the OnSftpConnectionListener. release unbinds
 * and can first ask the service to close every SFTP session.
 */
package com.server.auditor.ssh.client.sftp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valmenex.terminal.SessionStateChanged;
import com.valmenex.terminal.TerminalSession;
import com.valmenex.terminal.sftp.ISftpSessionChannel;
import com.valmenex.terminal.sftp.SftpSession;
import com.valmenex.terminal.sftp.SftpSessionLocalChannel;
import com.valmenex.terminal.sftp.SftpSessionRemoteChannel;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.ssh.SshService.SshServiceBinder;
import com.server.auditor.ssh.client.ssh.SshUserInfoAbs;
import com.server.auditor.ssh.client.ssh.sessionbuilder.SshSftpSessionBuilder;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.net.URI;

public class SftpFactory implements ServiceConnection {
    public static final String LOG_TAG = "SFTP Factory";
    /**
     * Marker URI: a connection whose URI equals this one is served by the local channel instead of
     * the network.
     */
    public static final URI LOCAL_URI = URI.create("ssh://serverAuditor@localsftp:22");
    /**
     * Connection object describing the local endpoint; its host is taken from LOCAL_URI.
     */
    public static final SshConnection LOCAL_CONNECTION = new Host(LOCAL_URI.getHost(), "Local", new SshConfig(22 , "", 12, "", new SshIdentity("serverAuditor", "SA", null, true)));
    public static final long LOCAL_ID = 0;

    /**
     * Activity used to start and bind the service and to post callbacks onto the UI thread.
     */
    Activity mActivityRunner;
    private OnSftpFactoryListener mOnSftpFactoryListener;
    SshServiceBinder mServiceBinder;
    /**
     * Terminal session looked up for the latest remote request. It is reset on each request and
     * handed to managers built later, including the one made in onConnect.
     */
    TerminalSession mTerminalSession;

    public SftpFactory(Activity activityRunner, OnSftpFactoryListener onSftpFactoryListener) {
        Logger.i(LOG_TAG, "create new SFTP manager");
        this.mActivityRunner = activityRunner;
        mOnSftpFactoryListener = onSftpFactoryListener;
        // A null activity throws here, before any binding is attempted.
        if (mActivityRunner == null) {
            throw new NullPointerException();
        }
        bindService();
    }

    private void bindService() {
        final Intent i = new Intent(mActivityRunner, SshService.class);
        mActivityRunner.startService(i);
        // The service is started before binding so it keeps running apart from this binding; flags
        // of 0 mean the bind does not create the service itself.
        mActivityRunner.bindService(i, this, 0);
    }

    /**
     * Replaces the listener. If a binder is already held, the listener is told at once; otherwise
     * the service is bound again and onServiceConnected answers later.
     */
    public void checkServiceAvailable(OnSftpFactoryListener onSftpFactoryListener) {
        mOnSftpFactoryListener = onSftpFactoryListener;
        if (mServiceBinder != null) {
            mOnSftpFactoryListener.onServiceAvailabele();
        } else {
            bindService();
        }
    }

    /**
     * With closeSftpSessions set, an intent asks the service to close all SFTP sessions before
     * this factory unbinds.
     */
    public void release(boolean closeSftpSessions) {
        if (closeSftpSessions) {
            final Intent i = new Intent(mActivityRunner, SshService.class);
            i.setAction("com.valmenex.gloria.CLOSE_ALL_SFTP_SESSIONS");
            mActivityRunner.startService(i);
        }
        if (mActivityRunner != null) {
            mActivityRunner.unbindService(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder service) {
        Logger.i(LOG_TAG, "onServiceConnected");
        // The binder is cast directly to SshServiceBinder, which works when the service runs in
        // this process.
        mServiceBinder = (SshServiceBinder) service;
        if (mActivityRunner instanceof SshNavigationDrawerActivity) {
            ((SshNavigationDrawerActivity) mActivityRunner).onServiceConnected(name, service);
        }
        mOnSftpFactoryListener.onServiceAvailabele();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.i(LOG_TAG, "onServiceDisconnected");
        mServiceBinder = null;
    }

    /**
     * Local connections get a manager on the UI thread without the service. Remote ones go through
     * initRemoteSftpChannel, which uses mServiceBinder, so the service must already be connected.
     */
    public void getSftpManager(final SshConnection connection, long terminatSessionId, final OnSftpConnectionListener listener) {
        if (connection == null) {
            throw new IllegalArgumentException("URI cannot be null");
        }

        if (listener == null) {
            throw new IllegalArgumentException("SftpConnectionListener cannot be null");
        }

       if (connection.getUri().equals(LOCAL_URI)) {
           mActivityRunner.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   ISftpSessionChannel channel = initLocalSftpChannel();
                   SftpManager manager = new SftpManager(channel, connection.getId(), connection);
                   listener.onSessionConnected(manager);
               }
           });
       } else {
           initRemoteSftpChannel(listener, connection, terminatSessionId);
       }
    }

    final ISftpSessionChannel initLocalSftpChannel() {
        return new SftpSessionLocalChannel();
    }

    private void initRemoteSftpChannel(final OnSftpConnectionListener listener, final SshConnection connection, long terminalSessionId) {
        ISftpSessionChannel channel = null;
        // Looks up an existing session by connection id so that a ready channel can be reused
        // instead of reconnecting.
        final SftpSession sftpSession = mServiceBinder.getSftpSession(connection.getId());

        try {
            // Cleared first so that a failed lookup leaves null rather than the previous request's
            // session.
            mTerminalSession = null;
            mTerminalSession = mServiceBinder.getSession(terminalSessionId);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Error in initRemoteSftpChannel = " + e.getMessage());
        }


        if (sftpSession != null) {
            channel = (SftpSessionRemoteChannel) sftpSession.getClient();
        }

        // A reused ready channel reports on the calling thread; the onConnect path below posts to
        // the UI thread instead.
        if (channel != null && channel.isReady()) {
            SftpManager manager = new SftpManager(channel, connection.getId(), connection, mTerminalSession);
            listener.onSessionConnected(manager);
        } else {
            // User-info callback object for this connection's URI and id; its onChanged does
            // nothing.
            final SshUserInfoAbs userInfo = new SshUserInfoAbs(mActivityRunner, connection.getUri(), connection.getId()) {
                @Override
                public void onChanged() {
                }
            };

            final SshSftpSessionBuilder builder = mServiceBinder.getSftpSessionBuilder();
            try {
                // Builds the session with a 60-second keep-alive and then attaches the known-hosts
                // file before connecting.
                final SftpSession session = (SftpSession) builder
                        .setConnectionId(connection.getId())
                        .setURI(connection.getUri())
                        .setAuthentication(connection.getAuthentication())
                        .setUserInfo(userInfo)
                        .setKeepAliveIntervalSeconds(60)
                        .build();
                session.setKnownHostsFile(SAFactory.getInstance().getKnownHostsFile());


                // Disconnect and failure both drop the session from the service, so a later
                // request builds a new one. onConnect wraps the session's client in a manager.
                session.setOnSessionStateChangedListener(
                        new SessionStateChanged() {
                            @Override
                            public void onDisconnect() {
                                mServiceBinder.removeSftpSession(connection.getId());
                            }

                            @Override
                            public void onConnectionFailed(Exception exception) {
                                if (mServiceBinder != null)
                                    mServiceBinder.removeSftpSession(connection.getId());
                                listener.onSessionConnectionFailed(exception.getMessage());
                            }

                            @Override
                            public void onConnect() {
                                Logger.d(LOG_TAG, "onConnect");

                                SftpSessionRemoteChannel sftpChannel = (SftpSessionRemoteChannel) session.getClient();
                                final SftpManager manager = new SftpManager(sftpChannel, connection.getId(), connection, mTerminalSession);

                                // Posts the result so the listener runs on the UI thread.
                                mActivityRunner.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSessionConnected(manager);
                                    }
                                });
                            }
                        }
                );
                session.connect();
            } catch (Exception e) {
                e.printStackTrace();
                listener.onSessionConnectionFailed(e.getMessage());
            }
        }
    }
}
