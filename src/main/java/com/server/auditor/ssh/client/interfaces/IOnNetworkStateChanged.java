/*
 * Callback for screens that react when the device's network connection is gained or lost.
 */
package com.server.auditor.ssh.client.interfaces;

public interface IOnNetworkStateChanged {
    /**
     * Called when connectivity comes back; repeated broadcasts are throttled by the receiver.
     */
    void onNetworkConnected();

    void onNetworkDisconnected();
}
