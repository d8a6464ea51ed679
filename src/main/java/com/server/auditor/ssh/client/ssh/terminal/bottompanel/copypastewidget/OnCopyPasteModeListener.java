package com.server.auditor.ssh.client.ssh.terminal.bottompanel.copypastewidget;

/*
 * interface for listening actions in the mode panel of copy and paste
 * all output is included inside a callback method
 * */

public interface OnCopyPasteModeListener {
    /**
     * Gets the id returned by the selection copy and the copied selection text.
     */
    void onCopy(int resId, String urlFromSelection);

    void onGoogleFind(int resId, String urlFromSelection);

    void onServerFault(int resId, String urlFromSelection);

    /**
     * Takes no arguments, since the paste button hands over no selection.
     */
    void onPaste();
}
