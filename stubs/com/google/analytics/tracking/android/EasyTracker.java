/*
 * Stand-in for Google Analytics v2's EasyTracker: keeps no data and sends nothing. Only the members
 * the app calls; as the app uses it, getTracker() hands back the tracker itself.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

    private static final EasyTracker sInstance = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return sInstance;
    }

    public static EasyTracker getTracker() {
        return sInstance;
    }

    public void setContext(Context context) {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }

    public void sendException(String description, boolean fatal) {
    }
}
