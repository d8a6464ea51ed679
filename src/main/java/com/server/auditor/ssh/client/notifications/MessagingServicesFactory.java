package com.server.auditor.ssh.client.notifications;

import android.content.Context;

public class MessagingServicesFactory {

    /**
     * Creates specific messaging service wrapper
     * @param context Application context
     * @return Specific messaging service wrapper
     */
    public static MessagingServiceWrapper getMessagingService(Context context) {
        return new GcmWrapper(context);
    }
}
