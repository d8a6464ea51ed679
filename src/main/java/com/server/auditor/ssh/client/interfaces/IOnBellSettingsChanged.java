/*
 * Callback taking the three bell options: sound, vibration and flash.
 */
package com.server.auditor.ssh.client.interfaces;

public interface IOnBellSettingsChanged {
    public void onBellSettingsChanged(boolean play_sound, boolean vibrates, boolean flashes);
}
