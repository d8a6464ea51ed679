/*
 * Bulk history item that identifies its row by the local database id, serialized as local_id;
 * BULK_CREATOR builds one from a HistoryDBModel, copying the command text, id and update time.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class HistoryBulkLocal extends HistoryBulk {

    public static final BulkApiAdapter.BulkItemCreator<HistoryBulk, HistoryDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<HistoryBulk, HistoryDBModel>() {
        @Override
        public HistoryBulk createItem(HistoryDBModel dbModel) {

            // A null model stops here with the exception Validate throws, instead of failing on
            // the first getter.
            Validate.notNull(dbModel);

            HistoryBulk historyBulk = new HistoryBulkLocal(dbModel.getCommand().toString(), dbModel.getId(), dbModel.getUpdatedAtTime());

            return historyBulk;
        }
    };

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public HistoryBulkLocal(String command, long id, String updatedAt) {
        super(command, updatedAt);
        mId = id;
    }

}
