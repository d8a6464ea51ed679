/*
 * Callback with separate methods for left and right tab swipes.
 */
package com.server.auditor.ssh.client.interfaces;

public interface IOnSwipeTabListener{
    void onSwipeTabLeft();
    void onSwipeTabRight();
}
