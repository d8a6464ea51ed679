/*
 * Base for the three forwarding kinds. It holds the owning session and the rule, checks that the
 * connection is ready, and maps a rule's type string to the matching subclass in createController.
 */
package com.valmenex.terminal.portforwarding;

import com.jcraft.jsch.JSchException;

import java.util.HashMap;
import java.util.Map;

public abstract class RuleController {

    enum Type {
        Local,
        Remote,
        Dynamic
    }

    public static final String LOCAL = "Local Rule";
    public static final String REMOTE = "Remote Rule";
    public static final String DYNAMIC = "Dynamic Rule";

    /**
     * Keys are the exact display strings above, so a rule's getType must match one of them
     * character for character.
     */
    public static Map<String, Type> TYPES_MAP = new HashMap<>();

    static {
        TYPES_MAP.put(LOCAL, Type.Local);
        TYPES_MAP.put(REMOTE, Type.Remote);
        TYPES_MAP.put(DYNAMIC, Type.Dynamic);
    }

    /**
     * Thrown by each subclass's startPF when sessionIsReady is false.
     */
    protected static final String CUSTOM_MESSAGE = "Sorry, can not create port forwarding.";
    protected static final String TAG = "RuleController";

    protected PortForwardingSession mSession;
    protected IPFRule mRule;

    protected RuleController(PortForwardingSession session, IPFRule rule) {
        mSession = session;
        mRule = rule;
    }

    public IPFRule getRule() {
        return mRule;
    }

    public PortForwardingSession getSession() {
        return mSession;
    }

    /**
     * True only when the wrapper exists, its JSch session exists, and that session is connected.
     */
    public boolean sessionIsReady() {
        return mSession != null &&
                mSession.getSession() != null &&
                mSession.getSession().isConnected();
    }

    public abstract Type getType();
    public abstract void stopPF() throws JSchException;
    public abstract IPFRule startPF() throws JSchException;

    public static RuleController createController(PortForwardingSession session, IPFRule rule) {
        RuleController controller;
        // A type string missing from the map yields null, and a switch on a null enum throws
        // NullPointerException before any case runs, so the default branch is not reached in that
        // case.
        Type controllerType = TYPES_MAP.get(rule.getType());
        switch (controllerType) {
            case Local:
                controller = new LocalRuleController(session, rule);
                break;
            case Remote:
                controller = new RemoteRuleController(session, rule);
                break;
            case Dynamic:
                controller = new DynamicController(session, rule);
                break;
            default:
                throw new IllegalArgumentException(String.format("Rule Type %s is now allowed", rule.getType()));
        }
        return controller;
    }
}
