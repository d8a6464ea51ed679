package com.server.auditor.ssh.client.notifications;

import android.app.Activity;

/**
 * Hides which push service is used behind one registration interface.
 */
public interface MessagingServiceWrapper {
    /**
     * Check device for Play Services APK.
     * @param activity The Activity that uses wrapper
     * @return True if Play Services are available on the device, false otherwise
     */
    boolean checkServices(Activity activity);

    /**
     * Connect to messaging service (registration)
     * @param activity The Activity that uses wrapper
     */
    void connect(Activity activity);

    /**
     * Get push token (registration id)
     * @return token
     */
    String getToken();

    /**
     * Set callback for receiving information about connection
     * @param callback callback
     */
    void setCallback(MessagingServiceCallback callback);
}
