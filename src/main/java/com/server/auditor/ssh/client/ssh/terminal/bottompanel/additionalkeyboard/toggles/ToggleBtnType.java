/*
 * Names the two modifier toggles, Alt and Ctrl, that state listeners report on.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.toggles;

public enum ToggleBtnType {
    Alt, Ctrl
}
