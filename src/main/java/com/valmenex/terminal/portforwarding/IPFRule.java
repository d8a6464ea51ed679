/*
 * Read-only view of a forwarding rule for the controllers, except the local port. That port is
 * written back after a local forward binds.
 */
package com.valmenex.terminal.portforwarding;

/**
 * One port forwarding rule as the controllers need it. The type is one of RuleController.LOCAL,
 * REMOTE or DYNAMIC.
 */
public interface IPFRule {

    long getId();

    String getType();

    String getBoundAddress();

    int getLocalPort();

    /**
     * Stores the port a local forward really bound; isLocalPortChanged then tells whether it
     * differs from the stored one.
     */
    void setLocalPort(int localPort);

    String getHost();

    int getRemotePort();

    boolean isLocalPortChanged();
}
