/*
 * Stores user-defined keys, each a title paired with an expression, in the "users_keys" table
 * through the inherited DbAdapterAbstract queries. Lookups select by title with a bound argument,
 * while removal builds an escaped literal. Editing a key is a remove followed by an add.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.server.auditor.ssh.client.database.models.UsersAdditionalKeyDBModel;

import java.util.List;

public class UsersAdditionalKeysAdapter extends DbAdapterAbstract<UsersAdditionalKeyDBModel> {

    public UsersAdditionalKeysAdapter(ContentResolver cr) {
        super(cr);
    }

    @Override
    public UsersAdditionalKeyDBModel createItemFromCursor(Cursor cursor) {
        return new UsersAdditionalKeyDBModel(cursor);
    }

    @Override
    public UsersAdditionalKeyDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        // Returns null, so the external-references variant yields no model for this table.
        return null;
    }

    @Override
    protected String getTable() {
        return "users_keys";
    }

    public List<UsersAdditionalKeyDBModel> getListKeys() {
        // A null selection returns every row of the table.
        return getItemList(null);
    }

    public boolean isContainsInDB(String title) {
        return !getItemList(String.format("%s=?", "title"),
                new String[]{title}).isEmpty();
    }

    public String getExpressionByTitle(String title) {
        List<UsersAdditionalKeyDBModel> list = getItemList(String.format("%s=?",
                "title"), new String[]{title});
        // An expression is returned only when exactly one row has the title; no match or duplicate
        // titles both give null.
        if (list.size() == 1) {
            return list.get(0).getExpression();
        } else {
            return null;
        }
    }

    public void removeByTitle(String title) {
        // the title is quoted and escaped so that it cannot alter the where clause
        remove(String.format("%s=%s", "title", DatabaseUtils.sqlEscapeString(String.valueOf(title))));
    }

    public void updateUserCustomKey(String oldTitle, String newTitle, String expression) {
        // The old row is removed before the new one is added, so when newTitle equals oldTitle the
        // freshly added row survives.
        removeByTitle(oldTitle);
        add(new UsersAdditionalKeyDBModel(newTitle, expression));
    }
}
