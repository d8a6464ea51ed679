/*
 * Runs a dynamic forward by building a DynamicForwarder on the rule's local port and bound address
 * over the session's JSch session. Starting replaces any forwarder already held, and stopping
 * drops the reference so a repeated stop does nothing.
 */
package com.valmenex.terminal.portforwarding;

import com.jcraft.jsch.JSchException;

import lombok.SneakyThrows;

public class DynamicController extends RuleController {

    /**
     * The live forwarder, or null when none is running.
     */
    private DynamicForwarder mDynamicForwarder;

    public DynamicController(PortForwardingSession session, IPFRule rule) {
        super(session, rule);
    }

    @Override
    public RuleController.Type getType() {
        return RuleController.Type.Dynamic;
    }

    @Override
    public void stopPF() {
        if (mDynamicForwarder != null) {
            mDynamicForwarder.stop();
            mDynamicForwarder = null;
        }
    }

    @Override
    @SneakyThrows
    public IPFRule startPF() {
        int localPort = mRule.getLocalPort();
        final String boundAddress = mRule.getBoundAddress();
        if (!sessionIsReady()) {
            throw new JSchException(CUSTOM_MESSAGE);
        }

        // Stop the old forwarder before the field is overwritten; once the reference is gone,
        // stopPF could no longer reach it.
        if (mDynamicForwarder != null) {
            mDynamicForwarder.stop();
        }
        mDynamicForwarder = new DynamicForwarder(localPort, mSession.getSession(), boundAddress);
        // The forwarder reports a failed start through its stored exception
        Exception exception = mDynamicForwarder.getException();
        if (exception != null) {
            // @SneakyThrows lets this checked exception escape even though startPF declares none.
            throw exception;
        }

        return mRule;
    }
}
