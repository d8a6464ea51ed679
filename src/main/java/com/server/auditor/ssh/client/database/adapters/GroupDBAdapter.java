/*
 * Reads groups through the shared adapter base. The base supplies the queries and calls back
 * getTable and the two factory methods to build each GroupDBModel from a cursor row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.List;

/**
 * Data access for the group_t table.
 */
public class GroupDBAdapter extends DbAdapterAbstract<GroupDBModel> {

    private static final String TABLE = "group_t";

    @Inject
    public GroupDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * The groups whose parent is the given group.
     */
    public List<GroupDBModel> getItemsListByGroupId(long groupId) {
        // The id is a long, so it goes straight into the selection without a bound argument; for
        // groupId 12 this matches rows whose PARENT_GROUP_ID is 12. Root groups have a null parent
        // and never match.
        String selection = String.format("%s=%s", Column.PARENT_GROUP_ID, groupId);
        return getItemList(selection);
    }

    @Override
    protected String getTable() {
        return TABLE;
    }

    @Override
    public GroupDBModel createItemFromCursor(Cursor cursor) {
        return new GroupDBModel(cursor);
    }

    @Override
    public GroupDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        return GroupDBModel.getGroupDBModelWithExternalReferences(cursor);
    }
}
