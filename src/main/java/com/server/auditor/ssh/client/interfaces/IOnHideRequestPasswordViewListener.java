/*
 * Callback with a single method, onHide, taking no arguments.
 */
package com.server.auditor.ssh.client.interfaces;

public interface IOnHideRequestPasswordViewListener {
    void onHide();
}
