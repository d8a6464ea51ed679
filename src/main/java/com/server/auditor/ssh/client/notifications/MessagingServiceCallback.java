package com.server.auditor.ssh.client.notifications;

/**
 * Receives the outcome of MessagingServiceWrapper.connect.
 */
public interface MessagingServiceCallback {
    /**
     * Will be called when error occur during connection process
     */
    void onErrorOccur();

    /**
     * Will be called when connection was successful and push (registration) token retrieved.
     * @param token Token
     */
    void onGetPushToken(String token);
}
