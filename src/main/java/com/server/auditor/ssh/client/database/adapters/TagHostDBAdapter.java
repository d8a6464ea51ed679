/*
 * Reads the links between tags and hosts through the shared adapter base, which calls getTable and
 * the factory methods. The external-reference factory hands the cursor to TagHostDBModel's own
 * builder, while plain reads use its cursor constructor.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

/**
 * Data access for the tag_host table, the links between tags and hosts.
 */
public class TagHostDBAdapter extends DbAdapterAbstract<TagHostDBModel> {

    private static final String TABLE = "tag_host";

    @Inject
    public TagHostDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return TABLE;
    }

    @Override
    public TagHostDBModel createItemFromCursor(Cursor cursor) {
        return new TagHostDBModel(cursor);
    }

    @Override
    public TagHostDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        return TagHostDBModel.getTagHostDBModelWithExternalReferences(cursor);
    }
}
