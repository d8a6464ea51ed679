/*
 * Starts and manages SSH sessions by sending intents either to SshTerminalActivity, for new or
 * existing terminals, or to SshService, for closing connections, refreshing state and running
 * port-forwarding rules. New connections flow through startActivityForConnect. It checks the
 * network unless the host is loopback, merges group config, defaults the port to 22, and asks for
 * an identity when no user is set. continueConnection then records a history item and launches the
 * terminal. Existing sessions are found in the injected mCurrentUris and mCurrentPFRules
 * collections. A one-time snippet stored with setOneTimeSnippetItem is used by the next connect
 * call and cleared by some paths.
 */
package com.server.auditor.ssh.client.ssh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.interfaces.SAPFRule;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.SshCurrentUri;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalActivity;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.SshConfigMergeUtils;
import com.server.auditor.ssh.client.utils.SshUtils;
import com.server.auditor.ssh.client.utils.dialogs.AlertDialogBuilderUtils;
import com.server.auditor.ssh.client.utils.dialogs.ChooseIdentityDialog;
import com.server.auditor.ssh.client.utils.log.Logger;
import com.server.auditor.ssh.client.utils.managers.SshIdentityManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.Validate;
import org.json.JSONException;

public class CurrentSshConnectionsManager {
    /**
     * Extra key written by connectAndStartRules and read back in connect(), so an intent that went
     * through that flow can be replayed to the service.
     */
    private static final String PREVIOUS_ACTION = "com.valmenex.gloria.PREVIOUS_CONNECT_ACTION";
    /**
     * Loopback hosts need no network, so connections to them skip the online check.
     */
    private static final String sExceptForNetworkCheck1 = "localhost";
    private static final String sExceptForNetworkCheck2 = "127.0.0.1";
    final Context mContext;
    private final Vector<SshCurrentUri> mCurrentUris;
    private final List<PFRuleViewItem> mCurrentPFRules;
    private final HistoryApiAdapter mHistoryAdapter;
    private final HostsDBAdapter mConnectionAdapter;
    /**
     * Id of the most recently created history row. When a connection is made without saving
     * history, this earlier value, or 0 if none was created, is still written into the connection
     * and the intent.
     */
    private long mHistoryId = 0;
    /**
     * Snippet to run on the next connection. tryToConnectToCurrent and connectToSelectTag clear
     * it. startActivityForConnect uses it only when no snippet is passed, and it does not clear
     * it.
     */
    private SnippetItem mOneTimeSnippetItem = null;

    @Inject
    public CurrentSshConnectionsManager(final Context context,
                                        final HistoryApiAdapter historyAdapter,
                                        final Vector<SshCurrentUri> currentUris,
                                        final List<PFRuleViewItem> currentPFRules,
                                        final HostsDBAdapter connectionAdapter) {
        super();
        mContext = context;
        mHistoryAdapter = historyAdapter;
        mCurrentUris = currentUris;
        mConnectionAdapter = connectionAdapter;
        mCurrentPFRules = currentPFRules;
    }

    /**
     * Returns false when offline, after showing a dialog whose Yes button opens wireless settings.
     * The dialog does not block, so callers abort the connection rather than wait.
     */
    private boolean checkNetworkState() {
        // check the network state

        if (!CommonUtils.isOnline(mContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            AlertDialogBuilderUtils alertBuilder = new AlertDialogBuilderUtils(
                    builder);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            mContext.startActivity(new Intent(
                                    Settings.ACTION_WIRELESS_SETTINGS));
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;

                    }
                }
            };
            AlertDialog dialog = alertBuilder.buildAskNetworkDialog()
                    .setPositiveButton(android.R.string.yes, listener)
                    .setNegativeButton(android.R.string.no, listener).create();
            dialog.show();

            return false;
        }

        return true;

    }

    public void startActivityForConnect(final SshConnection connection, SnippetItem snippetItem, boolean isSaveToHistory) {
        // An explicit snippet wins. Otherwise the pending one-time snippet, which may be null, is
        // used.
        final SnippetItem executeSnippet = snippetItem == null? mOneTimeSnippetItem  : snippetItem;

        if (connection.getHost().equals(sExceptForNetworkCheck1)
                || connection.getHost().equals(sExceptForNetworkCheck2)) {

        } else {
            if (!checkNetworkState()) {
                return;
            }
        }
        mergeGroupConfig(connection);
        // A null or 0 port is written as 22 into the connection's SSH config before the terminal
        // is started.
        if (connection.getPort() == null || connection.getPort() == 0) {
            connection.getSshConfig().setPort(22);
        }

        // With no user the connection waits on the identity dialog. Once an identity is chosen,
        // history is always saved, whatever isSaveToHistory was.
        if (TextUtils.isEmpty(connection.getUser())) {
            (new ChooseIdentityDialog(mContext, new ChooseIdentityDialog.OnChooseIdentityListener() {
                @Override
                public void onChooseIdentity(SshIdentity identity, boolean addToHost) {
                    connection.getSshConfig().setSshIdentity(identity);

                    continueConnection(connection, executeSnippet, true);

                    // добавление identity к хосту
                    if (addToHost && connection.getHostId() > 0) {
                        SshIdentityManager.addIdentityToHost(connection.getHostId(), identity);
                    }
                }
            })).showDialog();
        } else {
            continueConnection(connection, executeSnippet, isSaveToHistory);
        }
    }

    final void continueConnection(final SshConnection connection,
                                  SnippetItem snippetItem,
                                  boolean isSaveNewHistoryItem) {
        Intent connect = null;
        try {
            connect = new Intent(mContext, SshTerminalActivity.class);
            if (isSaveNewHistoryItem) {
                mHistoryId = mHistoryAdapter.postItem(new HistoryDBModel(connection));
                // A -1 row id aborts the launch. The exception is caught below without notice, so
                // the terminal is not opened.
                if (mHistoryId == -1) {
                    throw new IllegalArgumentException("Can not create history");
                }
            }


            Bundle parameters = new Bundle();
            Validate.notNull(connection);
            // The connection's id is replaced with the history id, so the terminal receives the
            // history id both on the connection and in parameter_history.
            connection.setId(mHistoryId);
            connect.putExtra("parameter_connection", connection)
                    .putExtra("parameter_history", mHistoryId)
                    .putExtra("start_command", snippetItem)
                    .putExtras(parameters);


            mContext.startActivity(connect);

        } catch (IllegalArgumentException e) {

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the terminal for a session already open, using the "connect" action and the given
     * history id. No network check or history write is done.
     */
    public void connectToCurrent(long currentItemId, SshConnection viewHolder, SnippetItem snippetItem) {
        Intent connect = new Intent(mContext, SshTerminalActivity.class);
        Bundle parameters = new Bundle();
        Validate.notNull(viewHolder);
        mergeGroupConfig(viewHolder);
        connect.putExtra("parameter_connection", viewHolder)
                .setAction("connect")
                .putExtra("parameter_history", currentItemId)
                .putExtra("start_command", snippetItem)
                .putExtras(parameters);
        mContext.startActivity(connect);
    }

    /**
     * Only Host objects carry group settings to merge. Other connection types pass through
     * unchanged.
     */
    private void mergeGroupConfig(SshConnection connection) {
        if (connection instanceof Host) {
            SshConfigMergeUtils.mergeAndUpdateHostConfig(((Host) connection));
        }
    }

    /**
     * Try to connect to current connection
     * Return true:
     * if connection already started and continue to work with it
     * Return false:
     * can't find current connection
     * need to create a new one with corresponding history item
     * need to create with another approach
     *
     * @param id
     */

    public boolean tryToConnectToCurrent(long id) {
        // The first open session whose id matches is reattached, and the pending one-time snippet
        // is consumed by it.
        for (SshCurrentUri uri : mCurrentUris) {

            if (uri.getId() == id) {
                connectToCurrent(id, uri, mOneTimeSnippetItem);
                mOneTimeSnippetItem = null;
                return true;
            }
        }
        return false;
    }

    /**
     * The service identifies the connection to close by the URI stored in the extras through
     * SshUtils.insertUri.
     */
    private Intent getCloseConnectionIntent(URI uri) {
        return new Intent(mContext, SshService.class).putExtras(SshUtils
                .insertUri(uri, new Bundle()));
    }

    private Intent getCloseHostIntent(Host host) {
        return new Intent(mContext, SshService.class).putExtra("connection_for_open_session", host);
    }

    /**
     * Only Host instances are closed. Any other connection type is ignored.
     */
    public void closeHost(SshConnection connection) {
        if (connection instanceof Host) {
            Intent hostIntent = getCloseHostIntent((Host) connection);
            hostIntent.setAction("com.valmenex.gloria.ACTION_CLOSE_ALL_CONNECTION_OF_HOST");
            mContext.startService(hostIntent);
        }
    }

    public void closeConnection(URI uri, long connectionId) {
        Intent closeConnectionIntent = getCloseConnectionIntent(uri)
                .putExtra("idOfCloseConnection", connectionId)
                .setAction("com.valmenex.gloria.CLOSE_CONNECTION");
        mContext.startService(closeConnectionIntent);
    }

    public void closeAllConnections() {
        Intent closeIntent = new Intent(mContext, SshService.class);
        closeIntent.setAction("com.valmenex.gloria.CLOSE_ALL_CONNECTION");

        mContext.startService(closeIntent);
    }

    public void clone(SshConnection connection) {
        // A clone is always a new session saved to history, and it uses the pending one-time
        // snippet if one is set.
        startActivityForConnect(connection, null, true);
    }

    public void connectViaSsh(SshConnection connection, SnippetItem snippetItem, boolean isSaveToHistory) {
        startActivityForConnect(connection, snippetItem, isSaveToHistory);
    }

    public void connect(Intent intent, boolean isSaveToHistory) {
        String previousAction = intent.getStringExtra(PREVIOUS_ACTION);
        // An intent that came from connectAndStartRules is sent back to SshService with its
        // original action and extras. Any other intent is treated as a plain connection request.
        if ("com.valmenex.gloria.CONNECT_AND_START_PF_RULES".equals(previousAction)) {
            intent.setAction(previousAction);
            intent.setClass(mContext, SshService.class);
            mContext.startService(intent);
        } else {
            SshConnection connection = intent.getParcelableExtra("parameter_connection");
            connectViaSsh(connection, null, isSaveToHistory);
        }
    }

    public void connectToSelectTag(SshConnection connection) {
        // The connection's id is first matched against open sessions. Only when none matches is a
        // new session started, and the one-time snippet is cleared afterwards in either case.
        if (!tryToConnectToCurrent(connection.getId())) {
            connectViaSsh(connection, mOneTimeSnippetItem, true);
            mOneTimeSnippetItem = null;
        }
    }

    public void connectToLast(SshConnection connection) {
        final SshConnection sshConnection = connection;

        Validate.notNull(connection);
        if (connection != null) {
            SshCurrentUri uri = null;
            for (SshCurrentUri curUri : mCurrentUris) {
                // Open sessions are matched by host id against the connection's id. The match's
                // last history id reopens the most recent terminal for that host.
                if (curUri.getHostId() == connection.getId()) {
                    uri = curUri;
                    break;
                }
            }
            if (uri != null) {
                connectToCurrent(uri.getLastId(), uri, null);
            } else {
                connectViaSsh(sshConnection, null, true);
            }
        } else {
            Logger.e("CurrentSshConnectionsManager", "viewHolder.connection == null");
        }
    }

    public void updateCurrentConnections() {
        Intent upIntent = new Intent(mContext, SshService.class);
        upIntent.setAction("com.valmenex.gloria.FULL_UPDATE");

        mContext.startService(upIntent);
    }

    public void stopPFRule(URI uri, long id) {
        // The service finds the rule by the connection URI together with the rule id.
        Validate.notNull(uri);
        Intent intent = new Intent(mContext, SshService.class)
                .putExtras(
                        SshUtils
                                .insertUri(
                                        uri,
                                        new Bundle()))
                .putExtra("pf_rule_id",
                        id)
                .setAction(
                        "com.valmenex.gloria.STOP_PF_RULE");
        mContext.startService(intent);
    }

    public void connectAndStartRule(long hostId, SAPFRule rule) {
        ArrayList<SAPFRule> rules = new ArrayList<SAPFRule>();
        rules.add(rule);
        connectAndStartRules(hostId, rules);
    }

    public void connectAndStartRules(long hostId, ArrayList<SAPFRule> rules) {
        // The host is loaded from the database by id and passed to the model overload, where
        // Validate rejects a null result.
        connectAndStartRules(mConnectionAdapter.getApplicationModel(hostId), rules);
    }

    /**
     * Start port forwarding rules after creation connection
     *
     * @param model {@link SshConnection}
     * @param rules
     */
    public void connectAndStartRules(SshConnection model,
                                     ArrayList<SAPFRule> rules) {

        Validate.notNull(model);
        Validate.notNull(rules);

        // Unlike startActivityForConnect, this check has no loopback exemption.
        if (!checkNetworkState()) {
            return;
        }

        Intent intent = new Intent(mContext, SshService.class);
        Validate.notNull(model);

        intent.putExtra("parameter_connection", model)
                .setAction("com.valmenex.gloria.CONNECT_AND_START_PF_RULES")
                .putParcelableArrayListExtra("pf_rules", rules)
                .putExtra(PREVIOUS_ACTION, "com.valmenex.gloria.CONNECT_AND_START_PF_RULES");

        mContext.startService(intent);
    }

    public void stopPFRule(long id) {
        // Looks up the rule's connection URI among the active rules. If no rule has this id,
        // nothing is sent.
        for (PFRuleViewItem item : mCurrentPFRules) {
            if (id == item.getId()) {
                stopPFRule(item.getUri(), id);
                break;
            }
        }
    }

    public void setOneTimeSnippetItem(SnippetItem snippetItem) {
        mOneTimeSnippetItem = snippetItem;
    }

    public SnippetItem getOneTimeSnippetItem() {
        return mOneTimeSnippetItem;
    }
}
