/*
 * Callback taking a new font size and font name together.
 */
package com.server.auditor.ssh.client.interfaces;

public interface IOnFontSettingsChanged {
    public void onFontSettingsChanged(Integer fontSize, String fontName);
}
