/*
 * Bulk history item that identifies its row by the server id, serialized as id rather than
 * local_id; BULK_CREATOR builds one from a HistoryDBModel using its command text, server id and
 * update time.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class HistoryBulkRemote extends HistoryBulk {

    public static final BulkApiAdapter.BulkItemCreator<HistoryBulk, HistoryDBModel> BULK_CREATOR =  new BulkApiAdapter.BulkItemCreator<HistoryBulk, HistoryDBModel>() {
        @Override
        public HistoryBulk createItem(HistoryDBModel dbModel) {

            Validate.notNull(dbModel);

            // getCommand is turned into a String with toString, and the id comes from
            // getIdOnServer, unlike the local variant.
            HistoryBulk historyBulk = new HistoryBulkRemote(dbModel.getCommand().toString(), dbModel.getIdOnServer(), dbModel.getUpdatedAtTime());

            return historyBulk;
        }
    };

    @Expose
    @SerializedName("id")
    private Long mId;

    public HistoryBulkRemote(String command, long id, String updatedAt) {
        super(command, updatedAt);
        mId = id;
    }
}
