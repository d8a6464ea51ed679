/*
 * Reads tag data through a ContentResolver, binding the inherited DbAdapterAbstract queries to the
 * "tags" table. Titles of tags linked to a host come from the title_tag_host view. Label lookups
 * go through the inherited list query, and every row becomes a TagDBModel built from the cursor.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.ArrayList;
import java.util.List;

public class TagDBAdapter extends DbAdapterAbstract<TagDBModel> {

    private static final String TABLE = "tags";
    private static final String TAG_HOST_VIEW = "title_tag_host";

    @Inject
    public TagDBAdapter(ContentResolver cr){
        super(cr);
    }

    public List<String> getTagsByHostId(long id){
        List<String> tags = new ArrayList<>();

        // Only the title column is projected, and the host id is formatted directly into the
        // selection; for example, id 7 gives "host_id=7".
        Cursor cursor = mContentResolver.query(getViewContentUri(TAG_HOST_VIEW),
                new String[]{"title"},
                String.format("%s=%s","host_id",Long.valueOf(id)),null,null);

        // moveToFirst returns false on an empty result, so a host with no tags yields an empty
        // list.
        if(cursor.moveToFirst()) {
            do {
                tags.add(cursor.getString(0));
            } while(cursor.moveToNext());
        }

        cursor.close();

        return tags;
    }

    /**
     * The first tag with this title, or null.
     */
    public TagDBModel getDBItemByLabel(String label) {
        List<TagDBModel> items = getItemList(String.format("%s=?", "title"), new String[]{label});
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    protected String getTable() {
        return TABLE;
    }

    @Override
    public TagDBModel createItemFromCursor(Cursor cursor) {
        return new TagDBModel(cursor);
    }

    @Override
    public TagDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        // Builds the same model as createItemFromCursor.
        return new TagDBModel(cursor);
    }
}
