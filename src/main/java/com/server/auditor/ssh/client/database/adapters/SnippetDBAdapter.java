/*
 * Reads snippets through the shared adapter base. getAllSnippetItems wraps each snippet that is
 * not deleted in a SnippetItem for display, keeping the order the base list returns.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the snippet table.
 */
public class SnippetDBAdapter extends DbAdapterAbstract<SnippetDBModel> {

    private static final String TABLE = "snippet";

    @Inject
    public SnippetDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * Every snippet that is not deleted, as list items.
     */
    public List<SnippetItem> getAllSnippetItems() {
        List<SnippetItem> result = new ArrayList<>();
        for (SnippetDBModel snippetDBModel : getItemListWhichNotDeleted()) {
            result.add(new SnippetItem(snippetDBModel));
        }
        return result;
    }

    @Override
    protected String getTable() {
        return TABLE;
    }

    @Override
    public SnippetDBModel createItemFromCursor(Cursor cursor) {
        return new SnippetDBModel(cursor);
    }

    @Override
    public SnippetDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        // Snippets hold no references to other rows that would need server ids, so this builds the
        // model exactly as createItemFromCursor does.
        return new SnippetDBModel(cursor);
    }
}
