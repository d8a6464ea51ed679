/*
 * Reacts to SSH session events for a terminal connection. It hides the progress dialog and tells
 * the bound service connection about authorization and connect state. On disconnect or failure it
 * closes the entry in the current-connections manager and broadcasts a FAIL_TO_CONNECT intent.
 * onConnectionFailed first sorts the exception into mExceptionType, then picks a result code from
 * the service's current auth mode, and disconnectOfService packs both into the broadcast, so the
 * type must be set before that call. getRunnableForGetOS runs a command over the exec channel and
 * saves the parsed OS type to the host's database record.
 */
package com.server.auditor.ssh.client.ssh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.valmenex.terminal.SshSessionStateChanged;
import com.valmenex.terminal.exec.OnOutputListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.jcraft.jsch.JSchException;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.CommonUtils;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;

public abstract class TerminalSessionStateChangedAbs implements SshSessionStateChanged {

    private static final int sIdNotification = 2;
    private static final int sDefaultPort = 22;
    //connection to the ssh service
    SshServiceTerminalConnection mServiceConenction;
    //current uri that connection open
    protected URI mUri;
    //data from activity
    protected Bundle mExtras;
    protected SshConnection mConnection;
    private CurrentSshConnectionsManager mCurrentManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    private Context mContext;
    /**
     * Last failure category set by onConnectionFailed. disconnectOfService copies it into every
     * broadcast, so a later onDisconnect still sends the last failure's value, or 0 if no failure
     * was ever recorded.
     */
    private int mExceptionType;
    private SharedPreferences mSP;
    private HostsDBAdapter mHostsAdapter;

    /**
     * default constructor
     * @param sshConnection current connection
     * @param extras data identifying the connection
     * @param serviceConenction connection to the ssh service
     * @param hostsDBAdapter hosts db adapter
     * @param currentSshConnectionsManager manager of current connections
     * @param prefs application settings
     * @param context context
     */
    protected TerminalSessionStateChangedAbs(SshConnection sshConnection,
                                             Bundle extras, SshServiceTerminalConnection serviceConenction,
                                             HostsDBAdapter hostsDBAdapter, CurrentSshConnectionsManager currentSshConnectionsManager,
                                             SharedPreferences prefs, Context context) {
        // The URI is read from the connection once here, and later broadcasts and manager calls
        // use this stored value.
        this.mConnection = sshConnection;
        this.mUri = sshConnection.getUri();
        this.mExtras = extras;
        this.mServiceConenction = serviceConenction;
        this.mHostsAdapter = hostsDBAdapter;
        this.mCurrentManager = currentSshConnectionsManager;

        this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        this.mSP = prefs;

        this.mContext = context;
    }

    /**
     * default implementaion listener fo session, when onDisconnect();
     */
    @Override
    public void onDisconnect() {
        dismissProgressDialog();

        mServiceConenction.setProcessAuthorize(false);
        // A plain disconnect goes through the same failure broadcast with result code 0, and
        // disconnectOfService hides the dialog again.
        disconnectOfService(0, mUri, mExtras);

        // The notification is shown only when "notification" (default true) and
        // "close_notification" (default false) are both enabled, so with untouched preferences
        // nothing is shown.
        boolean isSshNotyfication = mSP.getBoolean("notification", true);
        boolean isAutoCloseSshNotyfication = mSP.getBoolean("close_notification", false);
        if (isSshNotyfication && isAutoCloseSshNotyfication) {
            updateNotification(mUri);
        }
    }

    /**
     * default implementaion listener fo session, when onConnectionFailed(Exception e);
     * @param e reason falture
     */
    @Override
    public void onConnectionFailed(Exception e) {

        // A null exception, or one with no message, skips sorting, leaves mExceptionType unchanged
        // and sends result code 108.
        if (e != null && e.getMessage() != null) {

            // Causes are checked before the JSch message text, so a JSchException wrapping a
            // socket error is reported by its cause, and ConnectException is checked before its
            // parent SocketException.
            if (e.getCause() instanceof ConnectException)
                mExceptionType = 204;
            else if (e.getCause() instanceof SocketException)
                mExceptionType = 203;
            else if (e.getCause() instanceof UnknownHostException)
                mExceptionType = 202;
            else if (e instanceof JSchException) {
                // Message checks run in this order and the first substring match wins, so a
                // message containing both "Auth cancel" and "reject HostKey" gives 200, and any
                // other JSch message gives 205.
                if (e.getMessage().contains("Auth cancel"))
                    mExceptionType = 200;
                else if (e.getMessage().contains("invalid private key"))
                    mExceptionType = 201;
                else if (e.getMessage().contains("reject HostKey"))
                    mExceptionType = 206;
                else if (e.getMessage().contains("Connection refused"))
                    mExceptionType = 207;
                else if (e.getMessage().contains("No route to host"))
                    mExceptionType = 208;
                else if (e.getMessage().contains("No Kerberos"))
                    mExceptionType = 912;
                else
                    mExceptionType = 205;
            } else
                mExceptionType = 205;

            // The result code follows the auth mode the service was using. No recorded mode gives
            // 108 and each of the four listed modes has its own code. Any other mode sends no
            // broadcast and closes nothing here.
            if (mServiceConenction.getCurrentModeConnection() == null) {
                disconnectOfService(108, mUri, mExtras);
            } else {
                switch (mServiceConenction.getCurrentModeConnection()) {
                    case Password:
                        disconnectOfService(110, mUri, mExtras);
                        break;
                    case Key:
                        disconnectOfService(111, mUri, mExtras);
                        break;
                    case PasswordAndKey:
                        disconnectOfService(112, mUri, mExtras);
                        break;
                    case WithoutAuth:
                        disconnectOfService(113, mUri, mExtras);
                        break;
                    default:
                        break;
                }
            }
        } else {
            dismissProgressDialog();
            disconnectOfService(108, mUri, mExtras);
        }
    }

    protected abstract void dismissProgressDialog();

    /**
     * closes the connection and broadcasts the failure result
     *
     * @param idResponse result code
     * @param uri        uri whith try connected
     * @param bundle     extras sent with the broadcast
     */
    public void disconnectOfService(int idResponse, URI uri, Bundle bundle) {
        // Closes the manager's entry for this URI and the service's current session id before
        // anything is broadcast.
        mCurrentManager.closeConnection(uri, mServiceConenction.getCurrentIdOfSession());

        Intent intent = new Intent("com.server.auditor.FAIL_TO_CONNECT");
        // Writes into the given bundle itself, so mExtras keeps the last exception type and result
        // code after the call.
        bundle.putInt("exceptionMessage", mExceptionType);
        bundle.putInt("result_code_key", idResponse);
        intent.putExtras(bundle);
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get it.
        mLocalBroadcastManager.sendBroadcast(intent);

        dismissProgressDialog();
    }

    /**
     * default implemntation interface, when sucessfull connecte session
     */
    @Override
    public void onConnect() {
        // Notifies the service first, then clears the authorize flag and hides the dialog.
        mServiceConenction.notifyConnected();

        mServiceConenction.setProcessAuthorize(false);
        dismissProgressDialog();
    }

    /**
     * default support yes|no prompt
     */
    @Override
    public void onPromptYesNo(String s) {
        // Each prompt callback here only hides the progress dialog and does not answer the prompt.
        dismissProgressDialog();
    }

    /**
     * prompt password
     */
    @Override
    public void onPromptPassword() {
        dismissProgressDialog();
    }

    /**
     * prompt passphrase
     */
    @Override
    public void onPromptPassphrase() {
        dismissProgressDialog();
    }

    /**
     * Returns a task that detects the host OS over the session's exec connection
     *
     * @return runnable job
     */
    public Runnable getRunnableForGetOS() {
        // Created once per call and shared by every run of the returned Runnable.
        final OnOutputListener listener = new OnOutputListener() {

            @Override
            public void onOutput(String output) {

                // Parses the command output into an OS model and stores it on the host, then sends
                // the raw output as the label of an analytics event.
                HostIconFactory.OsModelType osModelType = HostIconFactory.parseOS(output);
                updateOsTypeForHost(mConnection, osModelType);


                EasyTracker easyTracker = EasyTracker.getTracker();
                easyTracker.sendEvent("HostIconFactory", "detection OS type", output, 0L);
            }
        };

        return new Runnable() {

            @Override
            public void run() {
                // If the service connection or its session is gone when the job runs, nothing
                // happens, so a job that runs after the session ended is a no-op.
                if (mServiceConenction != null && mServiceConenction.getSession() != null) {
                    SshCommandAsyncTask commandAsyncTask = new SshCommandAsyncTask(
                            mServiceConenction
                                    .getSession()
                                    .getExecConnection(),
                            listener
                    );
                    commandAsyncTask.execute(true);
                }
            }
        };
    }


    /**
     * Save model detection OS
     *
     * @param sshConnection connection with host id
     * @param osModelType detected OS model
     */
    final void updateOsTypeForHost(SshConnection sshConnection, HostIconFactory.OsModelType osModelType) {
        // Looks the host up by the connection's local host id. If no record exists, nothing is
        // saved or broadcast.
        HostDBModel hostDbModel = mHostsAdapter.getItemByLocalId(sshConnection.getHostId());
        if (hostDbModel != null) {
            hostDbModel.setmOsModelType(osModelType);
            // The updated model is written through the hosts API adapter before the
            // SA_REFRESH_CONNECTIONS broadcast is sent.
            SAFactory.getInstance().getHostsApiAdapter().putItem(hostDbModel);
            mLocalBroadcastManager.sendBroadcast(new Intent("com.valmenex.gloria.SA_REFRESH_CONNECTIONS"));
        }
    }

    /**
     * shows a notification for the closed connection
     *
     * @param uri uri of the closed connection
     */
    private void updateNotification(URI uri) {
        // Content text is the connection-deleted string, followed by ":  " and the SSH title built
        // from the URI.
        String title = mContext.getString(R.string.nav_drawer_host_details_connection_delete_message)
                + String.format(":  %s", CommonUtils.makeSshTitle(uri));
        NotificationManager notificationManager = (NotificationManager) mContext.
                getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(mContext, SshNavigationDrawerActivity.class);
        intent.setAction("VIEW_CONNECTIONS");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens the navigation drawer activity with action VIEW_CONNECTIONS and clears
        // activities above it in the task.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_notify)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentText(title)
                .setContentTitle(mContext.getString(R.string.ssh_session_success_connected_message))
                .setContentIntent(pendingIntent)
                .build();

        // A fixed id means each new notification replaces the one shown before rather than
        // stacking.
        notificationManager.notify(sIdNotification, notification);
    }

    public SshServiceTerminalConnection getBinder() {
        return mServiceConenction;
    }

    @Override
    public abstract void onExecChannelConnected(boolean data);

}
