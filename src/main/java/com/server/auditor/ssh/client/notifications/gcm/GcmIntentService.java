/*
 * Handles Google Cloud Messaging intents passed on by GcmBroadcastReceiver. Each intent is
 * classified by message type, and a notification is shown for send errors, server-side deletions
 * and data messages. Data messages go to processMessage before their notification. The receiver's
 * wake lock is released at the end of every call.
 */
package com.server.auditor.ssh.client.notifications.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.server.auditor.ssh.client.notifications.AwesomeSyncService;

public class GcmIntentService extends AwesomeSyncService {
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        // Intents with no extras, or with an unrecognised message type, show no notification but
        // still reach the wake-lock release below.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                processMessage(extras);
                sendNotification("Received: " + extras.toString());
            }

        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }

}
