/*
 * Callbacks for when the soft keyboard opens or closes, and for a help click.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

public interface IOnAdditionalKeyboardListener {
    void onSoftKeyboardOpen();
    void onSoftKeyboardClose();
    void onHelpClick();
}
