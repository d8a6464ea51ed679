/*
 * Opens a local forward on the session's JSch session and stops it by the same bound address and
 * local port.
 */
package com.valmenex.terminal.portforwarding;

import com.jcraft.jsch.JSchException;

public class LocalRuleController extends RuleController {

    public LocalRuleController(PortForwardingSession session, IPFRule rule) {
        super(session, rule);
    }

    @Override
    public RuleController.Type getType() {
        return RuleController.Type.Local;
    }

    @Override
    public void stopPF() throws JSchException {
        mSession.getSession().delPortForwardingL(mRule.getBoundAddress(), mRule.getLocalPort());
    }

    @Override
    public IPFRule startPF() throws JSchException {
        final String boundAddress = mRule.getBoundAddress();
        int localPort = mRule.getLocalPort();
        final String host = mRule.getHost();
        final int remotePort = mRule.getRemotePort();

        if (!sessionIsReady()) {
            throw new JSchException(CUSTOM_MESSAGE);
        }
        // The port JSch actually bound is written back into the rule, so a rule asking for port 0
        // ends up holding the assigned port, which startPFRule can then report through
        // isLocalPortChanged.
        localPort = mSession.getSession().setPortForwardingL(boundAddress, localPort, host, remotePort);
        mRule.setLocalPort(localPort);
        return mRule;
    }
}
