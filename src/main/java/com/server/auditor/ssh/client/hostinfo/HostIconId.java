/*
 * Holds a pair of int ids, one for the active state and one for the inactive state, fixed at
 * construction.
 */
package com.server.auditor.ssh.client.hostinfo;

public class HostIconId {

    private int mActive;
    private int mInactive;

    public HostIconId(int active, int inactive) {
        mInactive = inactive;
        mActive = active;
    }

    public int getActiveId() {
        return mActive;
    }

    public int getInactiveId() {
        return mInactive;
    }

}
