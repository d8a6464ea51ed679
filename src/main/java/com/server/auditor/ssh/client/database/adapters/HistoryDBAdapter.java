/*
 * Turns the local history rows into the list shown to the user. getItemsForBaseAdapter loads every
 * row that is not deleted, newest first, and folds the rows into one History per connection. It
 * then marks which items and open connections still point at a stored host, looking each host up
 * through the hosts adapter from SAFactory. createItemFromCursor builds the rows and drops any
 * that fail to parse.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.models.History;
import com.server.auditor.ssh.client.models.SshCurrentUri;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Data access for the history table. History is kept on this device only.
 */
public class HistoryDBAdapter extends DbAdapterAbstract<HistoryDBModel> {

    private static final String TABLE = "history";

    @Inject
    public HistoryDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * Newest first, one item per connection: a stored host, or else the ssh uri. The newest entry
     * stands for the connection and the ids of the older ones are added to it as last ids. An
     * item, and each open connection, is "in host" when its host is still stored.
     */
    public List<History> getItemsForBaseAdapter(Vector<SshCurrentUri> currentUris) {
        // Status 2 marks deleted rows. Sorting by id after created_at settles rows with equal
        // times, so the newest of those rows is the one that stands for its connection.
        List<HistoryDBModel> models = getItemList(String.format("%s!=?", Column.STATUS), new String[]{"2"},
                String.format("%s DESC, %s DESC", Column.CREATED_AT, Column.ID));
        // A LinkedHashMap keeps keys in first-insert order, so the result stays newest first.
        // Example: host 5 used at times 30 and 20 and a uri used at 25 give the host item first,
        // holding the id from 30 with the id from 20 as a last id, then the uri item.
        Map<String, History> histories = new LinkedHashMap<>();
        for (HistoryDBModel model : models) {
            // The "host:" prefix keeps host keys apart from uri text. String.valueOf turns a null
            // uri into the text null, so all such rows share one key.
            String key = model.isHostConnection() ? "host:" + model.getHostId() : String.valueOf(model.getURI());
            History history = histories.get(key);
            if (history == null) {
                history = new History(History.Type.ssh, model.getCommand(), model.getCreatedAt(), model.getId());
                history.setInHost(isInHost(history));
                histories.put(key, history);
            } else {
                history.addLastId(model.getId());
            }
        }
        for (SshCurrentUri currentUri : currentUris) {
            // The open connections passed in are changed in place; each SshCurrentUri is handed to
            // isInHost as a History.
            currentUri.setInHost(isInHost(currentUri));
        }
        return new ArrayList<>(histories.values());
    }

    private static boolean isInHost(History history) {
        return history.isHostHistory()
                && SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(history.getHostId()) != null;
    }

    @Override
    protected String getTable() {
        return TABLE;
    }

    /**
     * A row whose command is not valid JSON gives null and is left out of lists.
     */
    @Override
    public HistoryDBModel createItemFromCursor(Cursor cursor) {
        try {
            return new HistoryDBModel(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public HistoryDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        return createItemFromCursor(cursor);
    }
}
