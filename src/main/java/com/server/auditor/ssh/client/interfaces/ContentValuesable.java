/*
 * Lets database code write any model without knowing its type; SyncableModel implements it for all
 * synced models.
 */
package com.server.auditor.ssh.client.interfaces;

import android.content.ContentValues;

/**
 * Model that can be written to a database row; the keys of the values are column names.
 */
public interface ContentValuesable {

    ContentValues toContentValues();
}
