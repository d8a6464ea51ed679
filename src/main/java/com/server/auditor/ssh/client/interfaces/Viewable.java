/*
 * Supplies a label id, an image id and an array of menu item ids.
 */
package com.server.auditor.ssh.client.interfaces;

public interface Viewable {
    int getLabelId();
    int getImageId();
    int[] getMenuItemsIds();
}
