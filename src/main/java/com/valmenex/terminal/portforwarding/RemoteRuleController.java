/*
 * Asks the SSH server to listen on a remote port and forward connections to host and local port
 * from this side.
 */
package com.valmenex.terminal.portforwarding;

import com.jcraft.jsch.JSchException;

public class RemoteRuleController extends RuleController {

    public RemoteRuleController(PortForwardingSession session, IPFRule rule) {
        super(session, rule);
    }

    @Override
    public RuleController.Type getType() {
        return RuleController.Type.Remote;
    }

    @Override
    public void stopPF() throws JSchException {
        // The remote listener is identified by bound address and remote port, the same pair passed
        // to setPortForwardingR.
        mSession.getSession().delPortForwardingR(mRule.getBoundAddress(), mRule.getRemotePort());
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
        // The rule is returned unchanged, because no assigned port is read back here, unlike the
        // local controller.
        mSession.getSession().setPortForwardingR(boundAddress, remotePort, host, localPort);
        return mRule;
    }
}
