/*
 * Runs as an Android Service that keeps the app's open SSH terminal sessions, SFTP sessions and
 * port-forwarding sessions in three maps, and keeps one foreground notification summing up how
 * many are open. Commands arrive as Intent actions in onStartCommand. Bound clients get an
 * SshServiceBinder, which hands out session builders constructed with this service and gives
 * direct access to the maps, while the SessionStorage save methods store finished sessions.
 * Changes to the set of terminal sessions are published through notifyConnectionsChanged, which
 * broadcasts a snapshot and rebuilds the shared current-URI list from history. Most removal paths
 * end in onLastConnectionRemoved, which stops the service once all three maps are empty. When the
 * app goes to the background, a countdown timer closes terminals and port forwarding after a given
 * number of seconds unless the app returns first.
 */
package com.server.auditor.ssh.client.ssh;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valmenex.terminal.ISessionChannel;
import com.valmenex.terminal.SessionStateChanged;
import com.valmenex.terminal.TerminalSession;
import com.valmenex.terminal.portforwarding.IPFRule;
import com.valmenex.terminal.portforwarding.PortForwardingSession;
import com.valmenex.terminal.sftp.SftpSession;
import com.valmenex.terminal.ssh.JSshClient;
import com.jcraft.jsch.JSchException;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.HistoryDBAdapter;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.interfaces.SAPFRule;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.SshCurrentUri;
import com.server.auditor.ssh.client.models.SshCurrentUriParameters;
import com.server.auditor.ssh.client.models.SshServerAuditorConnections;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.sessionbuilder.SshPFSessionBuilder;
import com.server.auditor.ssh.client.ssh.sessionbuilder.SshSftpSessionBuilder;
import com.server.auditor.ssh.client.ssh.sessionbuilder.SshTerminalSessionBuilder;
import com.server.auditor.ssh.client.utils.SshCurrentUrisSparseArray;
import com.server.auditor.ssh.client.utils.SshUtils;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import ru.gloria.ssh_account.R;

/**
 * Terminal and SFTP sessions are keyed by a long id cast to int, while port-forwarding sessions
 * are keyed by the connection URI; the SessionStorage methods below are the entry points that fill
 * these maps.
 */
public class SshService extends Service implements SessionStorage {

    private static final String TAG = "SshService";

    /**
     * These action strings are the commands accepted by onStartCommand;
     * ACTION_FULL_UPDATE_CURRENT_CONNECTIONS is also the action of the local broadcast sent by
     * notifyConnectionsChanged.
     */
    public static final String ACTION_CLOSE_CONNECTION = "com.valmenex.gloria.CLOSE_CONNECTION";
    public static final String ACTION_CLOSE_SFTPSESSION = "com.valmenex.gloria.CLOSE_SFTP_SESSION";
    public static final String ACTION_CLOSE_ALL_CONNECTION_OF_HOST = "com.valmenex.gloria.ACTION_CLOSE_ALL_CONNECTION_OF_HOST";
    public static final String ACTION_CLOSE_ALL_SFTPSESSION = "com.valmenex.gloria.CLOSE_ALL_SFTP_SESSIONS";
    public static final String ACTION_CLOSE_ALL_CONNECTION = "com.valmenex.gloria.CLOSE_ALL_CONNECTION";
    public static final String ACTION_CLOSE_NOTIFICATION = "com.valmenex.gloria.CLOSE_NOTIFICATION";
    public static final String ACTION_CONNECTION_AND_START_PFRULE = "com.valmenex.gloria.CONNECT_AND_START_PF_RULES";
    public static final String ACTION_START_PFRULE = "com.valmenex.gloria.START_PF_RULE";
    public static final String ACTION_STOP_PFRULE = "com.valmenex.gloria.STOP_PF_RULE";
    public static final String ACTION_FULL_UPDATE_CURRENT_CONNECTIONS = "com.valmenex.gloria.FULL_UPDATE";
    public static final String ACTION_APP_GOES_FROM_BACKGROUND = "com.valmenex.gloria.GOES_FROM_BACKGROUND";
    public static final String ACTION_APP_GOES_TO_BACKGROUND = "com.valmenex.gloria.GOES_TO_BACKGROUND";
    /**
     * Extra key for the SshCurrentUrisSparseArray put into that broadcast, mapping each terminal
     * id to its color scheme, charset and font size.
     */
    public static final String PARAMETR_CONNECTIONS = "connections";
    public static final String CONNECTION = "connection_for_open_session";
    public static final String PFRULES = "pf_rules";
    public static final String PFRULE_ID = "pf_rule_id";
    public static final String PARAMETER_PFRULE_IDS = "pf_rule_ids";
    /**
     * Extra holding the background timeout in seconds; when it is absent the value read is -1, and
     * then no timer is started.
     */
    public static final String PARAMETR_TIME = "count_down_time";
    public static final String ACTION_OPEN_NOTIFICATION = "com.valmenex.gloria._NOTIFICATION";
    /**
     * Extra holding the id to close; the close actions read it with a default of 0, or -1 for the
     * "action_close_current" action.
     */
    public static final String ID_OF_CLOSE_CONNECTION = "idOfCloseConnection";

    /**
     * Preference read in removeConnection; its default of false means closing a single terminal
     * leaves the notification as it was unless the user turned this on.
     */
    private static final String CLOSE_NOTIFICATION_KEY = "close_notification";

    /**
     * A fixed id, so each startForeground call replaces the one notification instead of posting
     * another.
     */
    private static final int NOTIFICATION_ID = "ServerAuditor".hashCode();


    /**
     * Set in onCreate and cleared in onDestroy, so other code can tell whether an instance exists
     * without binding to it.
     */
    public static boolean isInstanceCreate = false;

    /**
     * One binder per service instance; every onBind returns this same object.
     */
    private final SshServiceBinder mBinder = new SshServiceBinder(this);
    /**
     * A non-null value keeps ACTION_APP_GOES_TO_BACKGROUND from starting a second timer;
     * stopCountDownTimer cancels it and sets it back to null.
     */
    private CountDownTimer mCountDownTimer;
    private SharedPreferences mSP;
    /**
     * Number shown as the port-forwarding count: saveSshPFSession adds one per new session,
     * startPFRules adds the number of rules passed, and stopPfRule subtracts one per rule the
     * session reports as stopped.
     */
    private int mRuleCount = 0;

    /**
     * Package-visible so the binder can return it directly; every key is a terminal id cast to
     * int.
     */
    volatile SparseArray<SshServerAuditorConnections> mConnections = new SparseArray<SshServerAuditorConnections>();
    /**
     * A terminal's SFTP panel shares the terminal's id here, which is why closing a terminal may
     * also close the SFTP entry under the same key.
     */
    private volatile SparseArray<SftpSession> mSftpSessions = new SparseArray<SftpSession>();
    /**
     * Holds at most one session per URI, because saveSshPFSession ignores a URI that is already
     * present.
     */
    volatile HashMap<URI, PortForwardingSession> mPortForwardedSessions = new HashMap<URI, PortForwardingSession>();

    @Override
    public void onCreate() {
        isInstanceCreate = true;
        // Default preferences, later read for the notification switches and passed to
        // SshSessionParameters when a port-forwarding session is built.
        mSP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent nothing is done, and START_NOT_STICKY is still returned.
        if (intent != null) {
            String action = intent.getAction();
            Logger.d(TAG + " - onStartComand", "Action = " + action);
            long discconnectedConnectionId;
            if (ACTION_FULL_UPDATE_CURRENT_CONNECTIONS.equals(action)) {
                notifyConnectionsChanged();
            } else if (ACTION_CLOSE_CONNECTION.equals(action)) {
                discconnectedConnectionId = intent.getLongExtra(ID_OF_CLOSE_CONNECTION, 0);
                boolean needNotify = intent.getBooleanExtra("NEED_NOTIFY", true);
                // This has to be checked before closeConnection runs, because that call deletes
                // the terminal entry this check looks up; checked afterwards it would always
                // return false.
                boolean isTerminalSftpSession = isSftpSessionOfTerminal(discconnectedConnectionId);
                closeConnection(discconnectedConnectionId, needNotify);
                // The terminal's own SFTP session, stored under the same id, is closed with it.
                if (isTerminalSftpSession) {
                    closeSftpSession(discconnectedConnectionId, needNotify);
                }
            } else if (ACTION_CLOSE_SFTPSESSION.equals(action)) {
                discconnectedConnectionId = intent.getLongExtra(ID_OF_CLOSE_CONNECTION, 0);
                boolean needNotify = intent.getBooleanExtra("NEED_NOTIFY", true);
                closeSftpSession(discconnectedConnectionId, needNotify);
            } else if ("action_close_current".equals(action)) {
                discconnectedConnectionId = intent.getLongExtra(ID_OF_CLOSE_CONNECTION, -1);
                closeConnection(discconnectedConnectionId, true);
            } else if (ACTION_CLOSE_ALL_CONNECTION_OF_HOST.equals(action)) {
                // Closes every terminal whose history entry belongs to the host in the parcel.
                closeConnection((SshConnection) intent.getParcelableExtra(CONNECTION));
            } else if (ACTION_CLOSE_ALL_CONNECTION.equals(action)) {
                closeAllConnection();
            } else if (ACTION_CLOSE_ALL_SFTPSESSION.equals(action)) {
                closeAllSftpSessions();
            } else if (ACTION_CLOSE_NOTIFICATION.equals(action)) {
                closeNotification();
            } else if (ACTION_STOP_PFRULE.equals(action)) {
                URI sessionId = SshUtils.extractUri(intent.getExtras());
                stopPfRule(sessionId, intent.getLongExtra(PFRULE_ID, 0));
            } else if (ACTION_START_PFRULE.equals(action)) {
                URI sessionId = SshUtils.extractUri(intent.getExtras());
                // The explicit type argument only fixes the list's element type for startPFRules.
                startPFRules(sessionId, intent.<Parcelable>getParcelableArrayListExtra(SshService.PFRULES));
            } else if (ACTION_CONNECTION_AND_START_PFRULE.equals(action)) {
                createPFSessionAndStartPFRules(intent);
            } else if (ACTION_OPEN_NOTIFICATION.equals(action)) {
                openNotification();
            } else if (ACTION_APP_GOES_TO_BACKGROUND.equals(action)) {
                // With no terminals and no port forwarding, the service stops at once; otherwise a
                // single timer starts, for example PARAMETR_TIME of 300 closes everything after
                // 300000 ms unless the app returns first.
                boolean needStopService = mConnections.size() == 0 && mPortForwardedSessions.isEmpty();
                if (!needStopService && mCountDownTimer == null) {
                    int countTime = intent.getIntExtra(PARAMETR_TIME, -1);
                    startCountDownTimer(countTime);
                } else if (needStopService) {
                    stopSelf();
                }
            } else if (ACTION_APP_GOES_FROM_BACKGROUND.equals(action)) {
                // Coming back to the foreground cancels any pending timeout, so open sessions
                // survive.
                stopCountDownTimer();
            }
        }
        // With START_NOT_STICKY, a killed service is not recreated until a new start command
        // arrives, and sessions held in the maps are not restored.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Logger.i(TAG, "onRebind");
    }

    @Override
    public void onDestroy() {
        Logger.e(TAG, "onDestroy = " + this.toString());
        isInstanceCreate = false;
        // The closing notification is built before the maps are emptied, so its text still counts
        // the sessions that were open.
        updateNotification(NotificationType.NOTIFICATION_DESTROY_SERVICE);
        closeAllConnection();
        stopPFRules();
    }

    public TerminalSession getSession(long connectionId) {
        // Casting to int drops the high bits, so 4294967297L is looked up as 1; an absent id
        // throws here, whereas getSftpSession returns null.
        SshServerAuditorConnections connection = mConnections.get((int) connectionId);

        if (connection == null) {
            throw new IllegalArgumentException("There are no session for uri " + connectionId);
        }
        return connection.getSession();
    }

    public SftpSession getSftpSession(long connectionId) {
        Logger.d(TAG, "getSftpSession with id = " + Long.toString(connectionId));
        // Returns null when no SFTP session is stored under the id.
        return mSftpSessions.get((int) connectionId);
    }

    @Override
    public void saveSshTerminalSession(TerminalSession session, String connectionType, long hostId) {
        SshServerAuditorConnections sshFactory = new SshServerAuditorConnections(session, connectionType);
        // SparseArray.put replaces an entry already under this id without disconnecting its
        // session.
        mConnections.put((int) hostId, sshFactory);
        // Sessions of type "export_key_connection" are stored quietly, with no notification and no
        // broadcast; connectionType must not be null here.
        if (!connectionType.equals("export_key_connection")) {
            updateNotification(NotificationType.NOTIFICATION_START_CONNECTION);
            notifyConnectionsChanged();
        }
    }

    @Override
    public void saveSshPFSession(URI sessionTag, PortForwardingSession session) {
        // A second session for a URI already stored is dropped without being added, and the rule
        // count and notification change only for a new URI.
        if (!mPortForwardedSessions.containsKey(sessionTag)) {
            mPortForwardedSessions.put(sessionTag, session);
            mRuleCount++;
            updateNotification(NotificationType.NOTIFICATION_START_PORT_FORWARDING);
        }

    }

    @Override
    public void saveSftpSession(long id, SftpSession sftpSession) {
        Logger.i(TAG, "saveSftpSession with id = " + Long.toString(id));
        // An existing SFTP session under the same id is replaced in the map, not disconnected.
        mSftpSessions.put((int) id, sftpSession);
        updateNotification(NotificationType.NOTIFICATION_START_SFTP_SESSION);
    }

    /**
     * Only clears the map; callers must mark or disconnect the sessions first, as
     * closeAllConnection does before calling this.
     */
    private void removeAllConnections() {
        mConnections.clear();
        updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED);
        onLastConnectionRemoved();
        notifyConnectionsChanged();
    }

    /**
     * The notification is refreshed only when the caller asks for it and the "close_notification"
     * preference is on; the stop check and broadcast always run.
     */
    private void removeConnection(long id, boolean needNotify) {
        mConnections.delete((int) id);
        if (needNotify && mSP.getBoolean(CLOSE_NOTIFICATION_KEY, false)) {
            updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED);
        }

        onLastConnectionRemoved();
        notifyConnectionsChanged();
    }

    /**
     * Builds a snapshot of every terminal's display parameters and the ids of all running
     * port-forwarding rules, stops forwarding sessions that have no rules left, rebuilds the
     * shared history list, and then broadcasts.
     */
    synchronized final void notifyConnectionsChanged() {
        Intent message = new Intent(ACTION_FULL_UPDATE_CURRENT_CONNECTIONS);
        ArrayList<Integer> pfRulesIds = new ArrayList<>();
        SshCurrentUrisSparseArray parameters = new SshCurrentUrisSparseArray();

        for (int i = 0; i < mConnections.size(); i++) {
            ISessionChannel channel = mConnections.valueAt(i).getSession().getSessionChannel();
            SshCurrentUriParameters uriParameter = new SshCurrentUriParameters(channel.getColorScheme(), channel.getCharset(), channel.getFontSize());
            parameters.append(mConnections.keyAt(i), uriParameter);
        }
        message.putExtra(PARAMETR_CONNECTIONS, parameters);
        // The keys are copied first, because stopPfRules reaches removePFSession, which removes
        // from the map and calls this method again on the same thread; the reentrant lock allows
        // that, and iterating the live key set would fail.
        Set<URI> uris = new HashSet<>();
        uris.addAll(mPortForwardedSessions.keySet());
        for (URI uri : uris) {
            // A nested call may already have removed this URI, so the entry is looked up again.
            if (mPortForwardedSessions.get(uri) != null) {
                Set<Integer> ids = mPortForwardedSessions.get(uri).getPFIdsSet();
                if (ids.isEmpty()) {
                    stopPfRules(uri);
                } else {
                    pfRulesIds.addAll(ids);
                }
            }
        }
        // The shared list is rebuilt before the broadcasts go out, so receivers read the current
        // state.
        updateCurrentConnections();
        message.putIntegerArrayListExtra(PARAMETER_PFRULE_IDS, pfRulesIds);
        // The local broadcast carries the data; the global one below has no extras and only
        // signals a change.
        LocalBroadcastManager.getInstance(this).sendBroadcast(message);
        sendBroadcast(new Intent("action_send_connections"));
    }

    /**
     * Clears the app-wide current-URI Vector and refills it with one entry per terminal id that
     * has a history row with that local id; ids without a row are skipped, and only the keys of
     * the parameters array are used.
     */
    private void updateCurrentConnections() {
        Vector<SshCurrentUri> uris = SAFactory.getInstance().getCurrentUris();
        HistoryDBAdapter database = SAFactory.getInstance().getHistoryDBAdapter();
        uris.clear();

        SshCurrentUrisSparseArray parameters = new SshCurrentUrisSparseArray();
        for (int i = 0; i < mConnections.size(); i++) {
            ISessionChannel channel = mConnections.valueAt(i).getSession().getSessionChannel();
            SshCurrentUriParameters uriParameter = new SshCurrentUriParameters(channel.getColorScheme(), channel.getCharset(), channel.getFontSize());
            parameters.append(mConnections.keyAt(i), uriParameter);
        }
        for (int i = 0; i < parameters.size(); i++) {
            HistoryDBModel model = database.getItemByLocalId(parameters.keyAt(i));
            if (model != null) {
                uris.add(new SshCurrentUri(model.getCommand(), model.getCreatedAt(), model.getId()));
            }
        }
    }

    /**
     * Connects on the caller's thread and returns the same session object.
     */
    public TerminalSession connectSession(TerminalSession session) {
        session.connect();
        return session;
    }

    /**
     * A failure while disconnecting is logged and the entry is still removed; an entry whose
     * session is null is left in the map.
     */
    private void closeConnection(long connectionId, boolean needNotify) {
        SshServerAuditorConnections item = mConnections.get((int) connectionId);
        if (item != null) {
            TerminalSession session = item.getSession();
            if (session != null) {
                try {
                    session.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                removeConnection(connectionId, needNotify);
            }
        }
    }

    private void closeConnection(SshConnection connection) {
        Vector<SshCurrentUri> history = SAFactory.getInstance().getCurrentUris();
        // Iterates over a clone, because each closeConnection call reaches
        // updateCurrentConnections, which clears and refills this same Vector.
        Vector<SshCurrentUri> copyHistory = (Vector<SshCurrentUri>) history.clone();
        for (SshCurrentUri historyUri : copyHistory) {
            if (historyUri.isHostHistory()) {
                // Only host-history entries whose host id equals the connection's id match, and
                // each one is closed by its own history id.
                if (historyUri.getHostId() == connection.getId()) {
                    closeConnection(historyUri.getId(), true);
                }
            }
        }
        // Runs once more after the loop, even when no entry matched.
        updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED);
    }

    /**
     * Disconnects the client and then the session, and removes the entry; the stop check runs even
     * when no session was found, so an unknown id can still stop an otherwise empty service.
     */
    final void closeSftpSession(long uriInt, boolean needNotify) {
        Logger.d(TAG, "closeSftpSession with id = " + Long.toString(uriInt));
        if (mSftpSessions.get((int) uriInt) != null) {
            SftpSession session = getSftpSession(uriInt);
            session.getClient().disconnect();
            session.disconnect();
            mSftpSessions.remove((int) uriInt);
            if (needNotify) {
                updateNotification(NotificationType.NOTIFICATION_STOP_SFTP_SESSION);
            }
        }

        onLastConnectionRemoved();
    }

    /**
     * The SFTP panel of a terminal is stored under the terminal's id, while SFTP sessions opened
     * from the SFTP screen are stored under host ids, which can equal a terminal's id by chance.
     * Only a session to the terminal's own server and user is taken for the terminal's.
     */
    private boolean isSftpSessionOfTerminal(long id) {
        SshServerAuditorConnections item = mConnections.get((int) id);
        SftpSession sftpSession = mSftpSessions.get((int) id);
        if (item == null || item.getSession() == null || sftpSession == null) {
            return false;
        }
        // Both clients must be JSshClient instances, or the casts throw ClassCastException.
        JSshClient terminal = (JSshClient) item.getSession().getClient();
        JSshClient sftp = (JSshClient) sftpSession.getClient();
        // TextUtils.equals counts two null host or user names as equal.
        return TextUtils.equals(terminal.getHostName(), sftp.getHostName())
                && terminal.getPort() == sftp.getPort()
                && TextUtils.equals(terminal.getUserName(), sftp.getUserName());
    }

    /**
     * Disconnects every stored SFTP session, refreshes the notification once, clears the map and
     * checks for a stop; if one disconnect throws, the rest of the loop, the clearing and the stop
     * check are all skipped.
     */
    private void closeAllSftpSessions() {
        Logger.i(TAG, "closeAllSFtpSessions()");
        try {
            if (mSftpSessions.size() != 0) {
                SparseArray<SftpSession> copyItems = mSftpSessions;
                for (int i = 0; i < mSftpSessions.size(); i++) {
                    int uriInt = mSftpSessions.keyAt(i);
                    SftpSession sftpSession = mSftpSessions.get(uriInt);
                    sftpSession.getClient().disconnect();
                    sftpSession.disconnect();
                }
                if (mSftpSessions.size() > 0) {
                    updateNotification(NotificationType.NOTIFICATION_STOP_SFTP_SESSION);
                }
                mSftpSessions.clear();

                onLastConnectionRemoved();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no session exists for the URI, which tells createPFSessionAndStartPFRules
     * to build one; parcels that are not IPFRule are dropped, and the rule count grows by the
     * number kept, for example three rules add 3.
     */
    private boolean startPFRules(URI sessionTag, ArrayList<? extends Parcelable> pfRules) {
        PortForwardingSession session = mPortForwardedSessions.get(sessionTag);
        if (session != null) {
            ArrayList<IPFRule> rules = new ArrayList<>();
            for (Parcelable parcelable : pfRules) {
                if (parcelable instanceof IPFRule) {
                    rules.add((SAPFRule) parcelable);
                }
            }
            session.startPFRule(rules);
            mRuleCount += rules.size();
            updateNotification(NotificationType.NOTIFICATION_START_PORT_FORWARDING);
        }
        return session != null;
    }

    /**
     * Ids of 0 or below are ignored, which covers the default of 0 when PFRULE_ID is missing; a
     * session left with no rules is disconnected and removed.
     */
    private synchronized void stopPfRule(URI sessionTag, long pfRuleId) {
        PortForwardingSession session = mPortForwardedSessions.get(sessionTag);
        if (session != null && pfRuleId > 0) {
            if (session.stopPFRule(pfRuleId)) {
                mRuleCount--;
                updateNotification(NotificationType.NOTIFICATION_STOP_PORT_FORWARDING);
            }
            if (session.getPFIdsSet().isEmpty()) {
                session.disconnect();
                removePFSession(sessionTag);
            }
        }
        // The stop check runs whether or not anything changed.
        onLastConnectionRemoved();
    }

    /**
     * The entry is removed before disconnecting, so if the session's disconnect callback reaches
     * this method again the lookup finds nothing and it returns.
     */
    final void stopPfRules(URI uri) {
        PortForwardingSession session = mPortForwardedSessions.get(uri);
        if (session != null) {
            removePFSession(uri);
            try {
                session.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disconnects and drops every port-forwarding session and then broadcasts the new state.
     */
    final void stopPFRules() {
        for (PortForwardingSession portForwardingSession : mPortForwardedSessions.values()) {
            portForwardingSession.disconnect();
        }
        mPortForwardedSessions.clear();
        notifyConnectionsChanged();
    }

    /**
     * The stop check runs only when this removal empties the port-forwarding map, and the
     * broadcast only when something was actually removed.
     */
    private synchronized void removePFSession(URI sessionTag) {
        PortForwardingSession removed = mPortForwardedSessions.remove(sessionTag);
        if (removed != null) {
            if (mPortForwardedSessions.isEmpty()) {
                onLastConnectionRemoved();
            }
            this.notifyConnectionsChanged();
        }
    }

    /**
     * Marks each terminal's channel as not connected instead of calling disconnect, then clears
     * the map; a null session throws, and the catch block then skips removeAllConnections.
     */
    final void closeAllConnection() {
        try {
            if (mConnections.size() != 0) {
                for (int i = 0; i < mConnections.size(); i++) {
                    SshServerAuditorConnections item = mConnections.valueAt(i);
                    ISessionChannel sessionChannel = item.getSession().getSessionChannel();
                    sessionChannel.setConnected(false);
                }

                removeAllConnections();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stopForeground(true) also removes the notification, and the service stops only when
     * terminals, port forwarding and SFTP are all empty.
     */
    private void onLastConnectionRemoved() {
        if (mConnections.size() == 0
                && mPortForwardedSessions.isEmpty()
                && mSftpSessions.size() == 0) {
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Reposts the foreground notification with one line per kind of open session; when the
     * "notification" preference (default true) is off, nothing is posted and startForeground is
     * not called.
     */
    public void updateNotification(NotificationType type) {

        if (mSP.getBoolean("notification", true)) {
            int countConections = mConnections.size();
            int countRules = mRuleCount;
            Intent notificationIntent = new Intent(getApplicationContext(), SshNavigationDrawerActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String contentText = "";
            // The tap target opens the first non-empty kind in the order terminals, port
            // forwarding, SFTP; for example, with two terminals, no rules and one SFTP session the
            // text has two lines and the action is VIEW_CONNECTIONS.
            if (countConections != 0) {
                contentText += String.format(getString(R.string.notification_connections_text),
                        countConections);
                notificationIntent.setAction("VIEW_CONNECTIONS");
            } else if (mRuleCount > 0) {
                notificationIntent.setAction("VIEW_PORT_FORWARDING");
            } else {
                notificationIntent.setAction("VIEW_SFTP");
            }

            if (countRules != 0) {
                if (!TextUtils.isEmpty(contentText)) {
                    contentText += '\n';
                }
                contentText += String.format(getString(R.string.notification_port_forwarding_text),
                        countRules);
            }

            if (mSftpSessions.size() != 0) {
                if (!TextUtils.isEmpty(contentText)) {
                    contentText += '\n';
                }
                contentText += String.format(getString(R.string.notification_sftp_text),
                        mSftpSessions.size());
            }

            String ticketText = null;
            // The ticker text comes from the event type; a type with no case leaves it null.
            switch (type) {
                case NOTIFICATION_CONNECT:
                    ticketText = getString(R.string.ssh_notification_connect);
                    break;
                case NOTIFICATION_CONNECTION_CLOSED:
                    ticketText = getString(R.string.ssh_notification_connection_closed);
                    break;
                case NOTIFICATION_CONNECTION_FAILED:
                    ticketText = getString(R.string.ssh_notification_connection_failed);
                    break;
                case NOTIFICATION_DESTROY_SERVICE:
                    ticketText = getString(R.string.ssh_notification_destroy_service);
                    break;
                case NOTIFICATION_DISCONNECT:
                    ticketText = getString(R.string.ssh_notification_disconnect);
                    break;
                case NOTIFICATION_START_CONNECTION:
                    ticketText = getString(R.string.ssh_notification_start_connection);
                    break;
                case NOTIFICATION_START_PORT_FORWARDING:
                    ticketText = getString(R.string.ssh_notifications_start_port_forpwarding);
                    break;
                case NOTIFICATION_STOP_PORT_FORWARDING:
                    ticketText = getString(R.string.ssh_notifications_stop_port_forwarding);
                    break;
                case NOTIFICATION_START_SFTP_SESSION:
                    ticketText = getString(R.string.ssh_notification_start_ssh_session);
                    break;
                case NOTIFICATION_STOP_SFTP_SESSION:
                    ticketText = getString(R.string.ssh_notification_stop_ssh_session);
                    break;
                default:
                    break;
            }

            // Request code 0 and no flags; PendingIntent matching ignores extras, so intents that
            // differ only in extras share one PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(SshService.this, 0,
                    notificationIntent, 0);

            Notification.Builder builder = new Notification.Builder(SshService.this);

            builder.setContentIntent(contentIntent)
                    .setTicker(ticketText)
                    .setSmallIcon(ru.gloria.ssh_account.R.drawable.ic_notifications)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), ru.gloria.ssh_account.R.drawable.gloria_logo))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setContentTitle(getString(ru.gloria.ssh_account.R.string.app_name))
                    .setContentText(contentText);

            Notification notification;

            // Builder.build() exists only from API 16, so older releases use getNotification().
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.getNotification();
            } else {
                notification = builder.build();
            }

            // Each call puts the service in the foreground under the fixed id, replacing the
            // previous notification.
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void closeNotification() {
        // Drops the foreground state and the notification; the open sessions stay in the maps.
        stopForeground(true);
    }

    private void startCountDownTimer(int countTime) {
        if (countTime != -1) {
            // Seconds are turned into milliseconds with int arithmetic, for example 60 gives
            // 60000; the tick interval equals the total, so onTick has nothing to do.
            mCountDownTimer = new CountDownTimer(countTime * 1000, countTime * 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // On timeout all terminals and port forwarding are closed; SFTP sessions are
                    // not touched here.
                    closeAllConnection();
                    stopPFRules();
                    Logger.e(this.getClass().toString(), "onCountDown()");
                }
            };
            mCountDownTimer.start();
        }
    }

    /**
     * Safe to call with no timer running; clearing the field lets the next background action start
     * a new timer.
     */
    private void stopCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Reposts the notification only while at least one terminal is open, so the branch that picks
     * port forwarding as the action is not taken here.
     */
    private void openNotification() {
        boolean needShow = mSP.getBoolean("notification", true);
        if (needShow && mConnections.size() != 0) {
            int countConections = mConnections.size();
            int countRules = mRuleCount;

            Intent intent = new Intent(this, SshNavigationDrawerActivity.class);
            intent.setAction("VIEW_CONNECTIONS");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String contentText = "";
            if (countConections != 0) {
                contentText += String.format(getString(R.string.notification_connections_text), countConections);
                intent.setAction("VIEW_CONNECTIONS");
            } else {
                intent.setAction("VIEW_PORT_FORWARDING");
            }
            if (countRules != 0) {
                if (!TextUtils.isEmpty(contentText)) {
                    contentText += '\n';
                }
                // This line counts port-forwarding sessions, not the rule counter that decides
                // whether the line is shown.
                contentText += String.format(getString(R.string.notification_port_forwarding_text), mPortForwardedSessions.size());
            }

            PendingIntent contentIntent = PendingIntent.getActivity(SshService.this, 0,
                    intent, 0);

            Notification.Builder builder = new Notification.Builder(SshService.this);

            builder.setContentIntent(contentIntent)
                    .setSmallIcon(ru.gloria.ssh_account.R.drawable.ic_notifications)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), ru.gloria.ssh_account.R.drawable.gloria_logo))
                    .setTicker(getString(ru.gloria.ssh_account.R.string.app_name))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(getString(ru.gloria.ssh_account.R.string.app_name))
                    .setContentText(contentText);

            Notification notification;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.getNotification();
            } else {
                notification = builder.build();
            }

            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Reuses an existing session for the connection's URI through startPFRules; otherwise builds a
     * new one from the intent's rules, the connection's authentication and the preference-based
     * session parameters, then attaches listeners and connects.
     */
    private void createPFSessionAndStartPFRules(Intent intent) {
        SshConnection connection = intent.getParcelableExtra("parameter_connection");
        if (connection != null) {
            URI uri = connection.getUri();
            ArrayList<? extends Parcelable> parcelables = intent.getParcelableArrayListExtra(SshService.PFRULES);
            boolean started = startPFRules(uri, parcelables);
            if (!started) {
                // Any change reported through this user-info object triggers a full broadcast; the
                // same object also serves as the session's port-forwarding state listener below.
                SshUserInfoAbs userInfo = new SshUserInfoAbs(getApplicationContext(), uri) {
                    @Override
                    public void onChanged() {
                        notifyConnectionsChanged();
                    }
                };

                SshSessionParameters parameters = new SshSessionParameters(mSP);
                SshPFSessionBuilder builder = mBinder.getPTSessionBuilder();
                builder.setPFRulesParcelable(parcelables)
                        .setURI(connection.getUri())
                        .setAuthentication(connection.getAuthentication())
                        .setCompressionLevel(parameters.getLevelCompression())
                        .setKeepAliveIntervalSeconds(parameters.getKeepAliveInterval())
                        .setTimeout(parameters.getTimeout())
                        .setKeepAliveMax(parameters.getKeepAliveMaxCount())
                        .setUserInfo(userInfo);
                PortForwardingSession session;
                try {
                    session = builder.build();
                } catch (Exception e) {
                    // A build failure is reported with -1 and 113, together with the intent's
                    // extras, and nothing is connected.
                    sendBroadcastWithError(-1, 113, uri, intent.getExtras());
                    e.printStackTrace();
                    return;
                }
                session.setKnownHostsFile(SAFactory.getInstance().getKnownHostsFile());
                session.setOnSessionStateChangedListener(
                        new PFSessionStateChangedImpl(this, connection.getAuthentication().getType(), uri, intent.getExtras()));
                session.setPFStateListener(userInfo);
                session.connect();
            }
        }
    }

    /**
     * Writes into the caller's bundle: the action value under "result_code_key" and the error code
     * under "exceptionMessage", then sends it as a local broadcast.
     */
    public void sendBroadcastWithError(int errorCode, int action, URI uri, Bundle extras) {
        Intent intent = new Intent("com.server.auditor.FAIL_TO_CONNECT");
        extras.putInt("result_code_key", action);
        extras.putInt("exceptionMessage", errorCode);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Returns the live map, so changes made through it show up in the service.
     */
    final SparseArray<SftpSession> getSftpSessions() {
        return mSftpSessions;
    }

    /**
     * Chooses the ticker text in updateNotification; the counts shown come from the maps, not from
     * this value.
     */
    public enum NotificationType {
    	NOTIFICATION_START_CONNECTION,
    	NOTIFICATION_CONNECT,
    	NOTIFICATION_DISCONNECT,
    	NOTIFICATION_CONNECTION_FAILED,
    	NOTIFICATION_DESTROY_SERVICE,
    	NOTIFICATION_CONNECTION_CLOSED,
    	NOTIFICATION_START_PORT_FORWARDING,
    	NOTIFICATION_STOP_PORT_FORWARDING,
    	NOTIFICATION_START_SFTP_SESSION,
    	NOTIFICATION_STOP_SFTP_SESSION
    }

    /**
     * Stops the forwarding session for its URI when it disconnects or fails to connect, and on
     * failure turns the exception into a numeric code and broadcasts it.
     */
    public static class PFSessionStateChangedImpl implements SessionStateChanged {

        private final SshService mService;
        private final URI mUri;
        private final Authentication.AuthType mAuthType;
        private final Bundle mExtras;

        public PFSessionStateChangedImpl(SshService service, Authentication.AuthType authType, URI uri, Bundle extras) {
            this.mService = service;
            this.mAuthType = authType;
            this.mUri = uri;
            this.mExtras = extras;
        }

        @Override
        public void onConnect() {
        }

        @Override
        public void onDisconnect() {
            mService.stopPfRules(mUri);
        }

        @Override
        public void onConnectionFailed(Exception e) {
            // The exception's cause is checked before its message, and 205 stays when nothing
            // matches; a JSchException with a null cause and the message "reject HostKey" gives
            // 206.
            int errorCode = 205;
            mService.stopPfRules(mUri);
            // An exception that is null or has no message still stops the session, but no error is
            // broadcast.
            if (e != null && e.getMessage() != null) {
                if (e.getCause() instanceof ConnectException) {
                    errorCode = 204;
                } else if (e.getCause() instanceof java.net.SocketException) {
                    errorCode = 203;
                } else if (e.getCause() instanceof UnknownHostException) {
                    errorCode = 202;
                } else if (e instanceof JSchException) {
                    if (e.getMessage().contains("Auth cancel")) {
                        errorCode = 200;
                    } else if (e.getMessage().contains("invalid private key")) {
                        errorCode = 201;
                    } else if (e.getMessage().contains("reject HostKey")) {
                        errorCode = 206;
                    }
                }
                Logger.e(SshService.TAG, "onConnectionFailed - Error code = " + errorCode);
                // The authentication type only selects the action value passed along:
                // PasswordAndKey gives 112, any other type gives 123.
                switch (mAuthType) {
                    case PasswordAndKey:
                        mService.sendBroadcastWithError(errorCode, 112, mUri, mExtras);
                        break;
                    default:
                        mService.sendBroadcastWithError(errorCode, 123, mUri, mExtras);
                }
            }
        }
    }

    /**
     * Exposes the service to bound clients; the map getters hand out the live collections, not
     * copies.
     */
    public static class SshServiceBinder extends Binder {

        private final SshService mService;

        public SshServiceBinder(SshService service) {
            mService = service;
        }

        public SshTerminalSessionBuilder getTerminalSessionBuilder() {
            return new SshTerminalSessionBuilder(mService);
        }

        public SshSftpSessionBuilder getSftpSessionBuilder() {
            return new SshSftpSessionBuilder(mService);
        }

        /**
         * Each call returns a new port-forwarding session builder constructed with the service.
         */
        public SshPFSessionBuilder getPTSessionBuilder() {
            return new SshPFSessionBuilder(mService);
        }

        public SparseArray<SshServerAuditorConnections> getConnections() {
            return mService.mConnections;
        }

        public TerminalSession getSession(long uriId) {
            return mService.getSession(uriId);
        }


        public SftpSession getSftpSession(long uriInt) {
            return mService.getSftpSession(uriInt);
        }

        public SparseArray<SftpSession> getSftpSessionMap() {
            return mService.getSftpSessions();
        }

        /**
         * Closes the SFTP session without refreshing the notification, though the stop check still
         * runs.
         */
        public void removeSftpSession(long uriInt) {
            mService.closeSftpSession(uriInt, false);
        }

        public TerminalSession connectSession(TerminalSession session) {
            return mService.connectSession(session);
        }

        public void updateNotification(NotificationType type) {
            mService.updateNotification(type);
        }

        public PortForwardingSession getPFSession(URI sessionTag) {
            return mService.mPortForwardedSessions.get(sessionTag);
        }

        public void notifyConnectionsChanged() {
            mService.notifyConnectionsChanged();
        }

        public SshService getService() {
            return mService;
        }
    }
}
