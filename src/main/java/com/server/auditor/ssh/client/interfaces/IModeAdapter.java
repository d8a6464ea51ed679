/*
 * Gets and sets whether items are shown as a list or grid.
 */
package com.server.auditor.ssh.client.interfaces;

public interface IModeAdapter {
    ViewMode getMode();
    void setMode(ViewMode viewMode);

    enum ViewMode {
        LIST_MODE,
        GRID_MODE
    }
}
