/*
 * Callback that a help page fires when its close button is tapped. A parent fragment must
 * implement it when no listener was given.
 */
package com.server.auditor.ssh.client.help;

public interface IOnCloseBtnClickListener {
    void onCloseBtnClicked();
}
