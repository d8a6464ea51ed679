/*
 * Carries an SSH client's password, passphrase and yes/no prompts to the screen and keeps the
 * answers for the client. Each prompt clears the accepted flag and starts SshUserInfoActivity with
 * an action, the message, the session id and the URI packed into a Bundle, then returns at once.
 * The activity later stores the typed value through setPassword or setPassphrase and resumes or
 * stops the client. Port-forwarding failures from IPFStateListener go to the same activity to be
 * shown as toasts, and a rule's changed local port is written to its stored record and passed to
 * the API adapter.
 */
package com.server.auditor.ssh.client.ssh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valmenex.terminal.portforwarding.IPFRule;
import com.valmenex.terminal.portforwarding.PortForwardingSession;
import com.valmenex.terminal.ssh.IConcurrentUserInfo;
import com.valmenex.terminal.ssh.SshClient;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.PFApiAdapter;
import com.server.auditor.ssh.client.utils.SshUtils;

import java.net.URI;
import java.util.ArrayList;

public abstract class SshUserInfoAbs implements PortForwardingSession.IPFStateListener, IConcurrentUserInfo {


    private final Context mContext;
    private final URI mUri;

    /**
     * Held as int because the activity reads EXTRA_SESSION_ID with getIntExtra, which would ignore
     * a long extra and return its default of 0.
     */
    private final int mSessionId;

    /**
     * Volatile so that values set from the activity's thread are visible to whichever thread later
     * reads them through the getters.
     */
    private volatile boolean accepted = false;
    private volatile String password = "";
    private volatile String passphrase = "";

    private final PFApiAdapter mRuleApiAdapter;
    private final PFRulesDBAdapter mRuleDbAdapter;

    public SshUserInfoAbs(Context context, URI uri, long sessionId) {
        this.mContext = context;
        this.mUri = uri;
        mSessionId = (int) sessionId;

        SAFactory appFactory = SAFactory.getInstance();

        mRuleApiAdapter = appFactory.getPFRulesApiAdapter();
        mRuleDbAdapter = appFactory.getPFRulesDBAdapter();
    }

    public SshUserInfoAbs(Context context, URI uri) {
        // An id of -1 fails the activity's mId > 0 test, so the session is then looked up by URI
        // among port-forwarding sessions.
        this(context, uri, -1);
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    @Override
    public String getPassphrase() {
        return passphrase;
    }
    @Override
    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public String getPassword() {
        return password;
    }
    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void promptPassword(String message, SshClient client) {
        // Cleared first so that a true left from an earlier answer is not read as the answer to
        // this new prompt.
        accepted = false;
        Intent intent= new Intent(mContext, SshUserInfoActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity, and Android
        // requires this flag to start an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_USER_ACTION |
                        Intent.FLAG_FROM_BACKGROUND)
                .setAction(SshUserInfoActivity.ACTION_PROMPT_PASSWORD)
                .putExtra(SshUserInfoActivity.EXTRA_MESSAGE, message)
                .putExtra(SshUserInfoActivity.EXTRA_SESSION_ID, mSessionId)
                .putExtras(SshUtils.insertUri(mUri, new Bundle()));
        // startActivity does not wait for the user; the answer arrives later when the activity
        // calls setPassword and then client.continueConnecting, or calls stopConnecting on cancel.
        mContext.startActivity(intent);
    }

    @Override
    public void promptPassphrase(String message, SshClient client) {
        accepted = false;
        Intent intent = new Intent(mContext, SshUserInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_USER_ACTION |
                        Intent.FLAG_FROM_BACKGROUND)
                .setAction(SshUserInfoActivity.ACTION_PROMPT_PASSPHRASE)
                .putExtra(SshUserInfoActivity.EXTRA_MESSAGE, message)
                .putExtra(SshUserInfoActivity.EXTRA_SESSION_ID, mSessionId)
                .putExtras(SshUtils.insertUri(mUri, new Bundle()));
        mContext.startActivity(intent);
    }

    @Override
    public void promptYesNo(String message, SshClient client) {
        accepted = false;
        Intent intent = new Intent(mContext, SshUserInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_USER_ACTION |
                        Intent.FLAG_FROM_BACKGROUND)
                .setAction(SshUserInfoActivity.ACTION_PROMT_YES_NO)
                .putExtra(SshUserInfoActivity.EXTRA_MESSAGE, message)
                .putExtra(SshUserInfoActivity.EXTRA_SESSION_ID, mSessionId)
                .putExtras(SshUtils.insertUri(mUri, new Bundle()));
        mContext.startActivity(intent);
    }

    @Override
    public void showMessage(String message) {
        Intent intent = new Intent(mContext, SshUserInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_USER_ACTION |
                        Intent.FLAG_FROM_BACKGROUND)
                .setAction(SshUserInfoActivity.ACTION_SHOW_MESSAGE)
                .putExtra(SshUserInfoActivity.EXTRA_MESSAGE, message)
                .putExtra(SshUserInfoActivity.EXTRA_SESSION_ID, mSessionId)
                .putExtras(SshUtils.insertUri(mUri, new Bundle()));
        mContext.startActivity(intent);
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * No session id is sent because the activity shows ACTION_SHOW_MESSAGES without binding to the
     * service or looking up a session.
     */
    private void showMessage(ArrayList<String> messages) {
        Intent intent = new Intent(mContext, SshUserInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_USER_ACTION |
                        Intent.FLAG_FROM_BACKGROUND)
                .setAction(SshUserInfoActivity.ACTION_SHOW_MESSAGES)
                .putStringArrayListExtra(SshUserInfoActivity.EXTRA_MESSAGES, messages)
                .putExtras(SshUtils.insertUri(mUri, new Bundle()));
        mContext.startActivity(intent);
    }

    public URI getUri() {
        return mUri;
    }

    @Override
    public void onFailedStart(String message) {
        // Start and stop failures are only shown to the user; nothing here retries or changes the
        // rule.
        showMessage(message);
    }

    @Override
    public void onFailedStarts(ArrayList<String> messages) {
        showMessage(messages);
    }

    @Override
    public void onFailedStop(String message) {
        showMessage(message);
    }

    @Override
    public void onFailedStops(ArrayList<String> messages) {
        showMessage(messages);
    }

    @Override
    public void updatePFRule(IPFRule rule) {
        // The rule id is the local database id. Only the local port is copied onto the stored
        // model before it is handed to the API adapter.
        RuleDBModel model = mRuleDbAdapter.getItemByLocalId(rule.getId());
        model.setLocalPort(rule.getLocalPort());
        mRuleApiAdapter.putItem(model);
    }
}
