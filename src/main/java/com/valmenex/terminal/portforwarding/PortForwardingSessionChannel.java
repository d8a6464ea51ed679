/*
 * JSshClient subclass that folds connect and disconnect into one setConnected switch. isOpened is
 * another name for isConnected.
 */
package com.valmenex.terminal.portforwarding;

import com.valmenex.terminal.ssh.IConcurrentUserInfo;
import com.valmenex.terminal.ssh.JSshClient;
import com.jcraft.jsch.JSchException;

public class PortForwardingSessionChannel extends JSshClient {

    public PortForwardingSessionChannel(IConcurrentUserInfo jsCUserInfo, String hostname, int port,
                                        String login, String password,
                                        int connectTimeout, int soTimeout, int retries) {
        super(jsCUserInfo, hostname, port, login, password, connectTimeout, soTimeout, retries);
    }

    /**
     * Same as the first constructor, but it also takes a key and its passphrase.
     */
    public PortForwardingSessionChannel(IConcurrentUserInfo jsCUserInfo, String hostname, int port,
                                        String login, String password, String puttyKey, String keyPassphrase,
                                        int connectTimeout, int soTimeout, int retries) {
        super(jsCUserInfo, hostname, port, login, password, puttyKey, keyPassphrase, connectTimeout, soTimeout, retries);
    }

    public void setConnected(boolean isConnected) throws JSchException {
        if (isConnected) {
            connect();
            // The state change is reported only after connect() returns without throwing; a
            // failure propagates to the caller instead.
            onSshConnectionStateChanged(isConnected);
        } else {
            disconnect();
        }
    }

    public boolean isOpened() {
        return isConnected();
    }
}
