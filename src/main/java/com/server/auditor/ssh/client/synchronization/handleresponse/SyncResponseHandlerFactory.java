/*
 * Chooses the response handler for a synchronization action and passes all arguments through
 * unchanged.
 */
package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.server.auditor.ssh.client.synchronization.SyncConstants;

import org.apache.http.HttpResponse;

public class SyncResponseHandlerFactory {
    public static SyncResponseHandlerAbstract getSyncResponseHandlerSpecific(String action,
                                                                             HttpResponse response,
                                                                             Integer itemId,
                                                                             Class<? extends Parcelable> clazz,
                                                                             Context context,
                                                                             Bundle resultBundle) {

        // This is a substring match. Any action whose name contains the bulk marker gets the bulk
        // handler, and every other action, including an unknown one, gets the common handler. The
        // action must be non-null, since contains is called on it.
        return action.contains(SyncConstants.Actions.SPECIFIC_HANDLER_BULK) ?
                new SyncResponseHandlerSpecificBulk(action, response, itemId, clazz, context, resultBundle) :
                new SyncResponseHandlerSpecificCommon(action, response, itemId, clazz, context, resultBundle);
    }

}
