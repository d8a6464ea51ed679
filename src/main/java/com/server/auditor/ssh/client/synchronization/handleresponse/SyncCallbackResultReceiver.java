/*
 * Defines the single callback through which sync results reach a listener, as a result code and a
 * bundle of extras.
 */
package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.os.Bundle;

/**
 * Gets the results SyncIntentService reports: 1000 when a sync starts, otherwise the last HTTP
 * status (-1 for no response). The bundle names the action under "bundle_action".
 */
public interface SyncCallbackResultReceiver {

    void onServiceCallback(int resultCode, Bundle resultData);
}
