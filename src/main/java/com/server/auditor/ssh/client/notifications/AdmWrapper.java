/*
 * Messaging wrapper with no backing service. checkServices reports it as unavailable and getToken
 * returns null. connect only reports an error, and only to a callback already set through
 * setCallback.
 */
package com.server.auditor.ssh.client.notifications;

import android.app.Activity;

public class AdmWrapper implements MessagingServiceWrapper {

    private MessagingServiceCallback mMessagingServiceCallback;


    @Override
    public boolean checkServices(Activity activity) {
        return false;
    }

    @Override
    public void connect(Activity activity) {
        if(mMessagingServiceCallback !=null){
            mMessagingServiceCallback.onErrorOccur();
        }
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public void setCallback(MessagingServiceCallback callback) {
        mMessagingServiceCallback = callback;

    }
}
