/*
 * Owns one SSH connection used only for port forwarding, plus the running rule controllers keyed
 * by rule id. connect() opens the channel on a background thread, then starts each initial rule,
 * gathering failure messages into a single onFailedStarts call. disconnect() stops every
 * controller before closing the channel. The state listener must be set before any rule starts,
 * because startPFRule and the batch error paths call it without a null check.
 */
package com.valmenex.terminal.portforwarding;

import android.util.SparseArray;

import com.valmenex.terminal.ISession;
import com.valmenex.terminal.SessionStateChanged;
import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.valmenex.terminal.ssh.SshClient;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PortForwardingSession implements ISession {

    public interface IPFStateListener {

        void onChanged();

        void onFailedStart(String error);
        void onFailedStarts(ArrayList<String> errors);

        void onFailedStop(String error);
        void onFailedStops(ArrayList<String> errors);

        void updatePFRule(IPFRule rule);
    }

    PortForwardingSessionChannel mSessionChannel;
    /**
     * An entry exists only for a rule whose startPF succeeded, and it stays until that rule is
     * stopped without error.
     */
    private SparseArray<RuleController> mPFRulesControllers = new SparseArray<>();
    IPFStateListener mPFStateListener = null;
    private SessionStateChanged mOnSshSessionStateChanged;
    private Runnable mConnectThreadRunnable;
    private Thread mConnectThread;

    public PortForwardingSession(PortForwardingSessionChannel sessionChannel, List<IPFRule> rules) {
        init(sessionChannel, rules);
    }

    private void init(PortForwardingSessionChannel sessionChannel, final List<IPFRule> rules) {
        mSessionChannel = sessionChannel;

        // The runnable captures the constructor's rules list and clears it after the loop, so the
        // caller's list ends up empty and a later connect() starts no rules from it.
        mConnectThreadRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mSessionChannel.setConnected(true);
                } catch (Exception e) {
                    CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
                    // Returning here means no rule is started when the connection fails.
                    onConnectionFailed(e);
                    return;
                }

                ArrayList<String> errors = new ArrayList<>();
                for (IPFRule rule : rules) {
                    try {
                        startPFRule(rule.getId(), rule);
                    } catch (Exception e) {
                        // One failing rule does not stop the rest: with three rules and the second
                        // failing, two are started and one message is reported.
                        errors.add(e.getMessage());
                    }
                }

                rules.clear();
                if (!errors.isEmpty()) {
                    mPFStateListener.onFailedStarts(errors);
                }
            }
        };
    }

    final void onConnectionFailed(Exception e) {
        if (mOnSshSessionStateChanged!=null) {
            mOnSshSessionStateChanged.onConnectionFailed(e);
        }
    }

    @Override
    public void connect() {
        // A new thread is made on each call, and connect() returns before the connection exists.
        mConnectThread = new Thread(mConnectThreadRunnable);
        mConnectThread.start();
    }

    @Override
    public void disconnect() {
        // When the channel is not open, nothing is stopped and the controllers stay in the map.
        if (mSessionChannel.isOpened()) {
            ArrayList<String> errors = new ArrayList<>();
            // Walk backwards so removing a stopped controller does not skip the next one
            for (int i=mPFRulesControllers.size()-1;i>=0;i--) {
                try {
                    mPFRulesControllers.valueAt(i).stopPF();
                    // A controller whose stop threw is left in the map, so its id still shows in
                    // getPFIdsSet.
                    mPFRulesControllers.remove(mPFRulesControllers.keyAt(i));
                } catch (JSchException e) {
                    errors.add(e.getMessage());
                }
            }
            if (!errors.isEmpty()) {
                mPFStateListener.onFailedStops(errors);
            }

            try {
                // The channel is closed even if some rules failed to stop.
                mSessionChannel.setConnected(false);
            } catch (Exception e) {
                CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
                e.printStackTrace();
                onConnectionFailed(e);
            }
        }
    }

    /**
     * With no channel the listener is ignored and not stored.
     */
    public void setOnSessionStateChangedListener(SessionStateChanged listener) {
        if (mSessionChannel != null) {
            mSessionChannel.setOnSessionStateChanged(listener);
            mOnSshSessionStateChanged = listener;
        }
    }

    public void setKnownHostsFile(File file) {
        mSessionChannel.setKnownHostsFile(file);
    }

    @Override
    public Session getSession() {
        return mSessionChannel.getSession();
    }

    @Override
    public SshClient getClient() {
        return mSessionChannel;
    }

    /**
     * createController throws for an unknown rule type. The controller is put in the map only
     * after startPF succeeds, and it replaces any controller already under that id. The long id is
     * narrowed to int for the SparseArray key.
     */
    final boolean startPFRule(long id, IPFRule rule) throws JSchException {
        RuleController controller = RuleController.createController(this, rule);
        controller.startPF();

        mPFRulesControllers.put((int) id, controller);

        if(rule.isLocalPortChanged()) {
            mPFStateListener.updatePFRule(rule);
        }

        mPFStateListener.onChanged();

        // Always true; failures arrive as exceptions instead.
        return true;
    }

    /**
     * Runs the same loop as the connect thread, but on the caller's thread, and it also empties
     * the list passed in.
     */
    public void startPFRule(List<IPFRule> rules) {
        ArrayList<String> errors = new ArrayList<>();
        for (IPFRule rule : rules) {
            try {
                startPFRule(rule.getId(), rule);
            } catch (Exception e) {
                errors.add(e.getMessage());
            }
        }

        rules.clear();
        if (!errors.isEmpty()) {
            mPFStateListener.onFailedStarts(errors);
        }
    }

    /**
     * An unknown id returns true with no callback. A failed stop returns false and keeps the
     * controller, so the rule can be stopped again.
     */
    public boolean stopPFRule(long id) {
        RuleController controller = mPFRulesControllers.get((int) id);
        if (controller != null) {
            try {
                controller.stopPF();
            } catch (JSchException e) {
                mPFStateListener.onFailedStop(e.getMessage());
                return false;
            }
            mPFRulesControllers.remove((int) id);
            mPFStateListener.onChanged();
        }
        return true;
    }

    /**
     * Returns a fresh set, so later starts or stops do not change it.
     */
    public Set<Integer> getPFIdsSet() {
        Set<Integer> ids = new HashSet<>();
        for (int i=0;i<mPFRulesControllers.size();i++) {
            ids.add(mPFRulesControllers.keyAt(i));
        }
        return ids;
    }

    public void setPFStateListener(IPFStateListener PFStateListener) {
        mPFStateListener = PFStateListener;
    }
}
