package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.toggles;

/*
 * interface for listening status changing ToggleButton
 * */

public interface OnToggleBtnStateListener {
    /**
     * Called with the toggle whose state changed.
     */
    void StatusHold(ToggleBtnType type);

    void StatusOff(ToggleBtnType type);

    void StatusOn(ToggleBtnType type);
}
