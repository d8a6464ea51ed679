/*
 * Forwards each received push message intent to GcmIntentService in this package, keeping the
 * device awake until that service has handled it.
 */
package com.server.auditor.ssh.client.notifications.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GcmIntentService while holding a wake lock; the service
 * releases it through completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // The same intent is retargeted at the service, so the service receives the message's
        // extras as they arrived.
        startWakefulService(context, intent.setComponent(service));
    }
}
