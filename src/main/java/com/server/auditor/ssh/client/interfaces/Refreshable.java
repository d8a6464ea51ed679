/*
 * Lets a caller start and stop an implementer's refreshing.
 */
package com.server.auditor.ssh.client.interfaces;

public interface Refreshable {
    public void stopRefreshing();
    public void startRefreshing();
}
