/*
 * Actions on checked list items: connect, edit with or without a position, and delete.
 */
package com.server.auditor.ssh.client.interfaces;

public interface IOnItemManager {
    public void connectCheckedItem();

    public void editCheckedItem();

    public void editCheckedItem(int position);

    public void deleteCheckedItems();
}
