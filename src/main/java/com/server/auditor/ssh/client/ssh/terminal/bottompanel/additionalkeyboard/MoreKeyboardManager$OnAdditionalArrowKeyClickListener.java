/*
 * Drives key repeat for the arrows popup: touch-down logs the key, stores it on the manager and
 * starts a timer that resends it every mTerminalCursorSpeed ms, and touch-up cancels the timer and
 * clears the key.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.os.CountDownTimer;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups.ArrowsPopup;

/**
 * Repeats the touched arrow key of the arrows popup while it is held down.
 */
class MoreKeyboardManager$OnAdditionalArrowKeyClickListener implements ArrowsPopup.OnArrowsKeyClickListener {
    final MoreKeyboardManager manager;

    MoreKeyboardManager$OnAdditionalArrowKeyClickListener(MoreKeyboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTouch(String value, boolean isDown) {
        if (isDown) {
            EasyTracker.getTracker().sendEvent(MoreKeyboardManager.ANALYTICS_CATEGORY, "Single Tap Arrows", value, 0L);
            manager.mLastArrowKeySymbol = value;
            // The timer runs for 1,000,000 ms, about 16.7 minutes, so a held key repeats until it
            // is released. CountDownTimer ticks once right at start, so the first move is
            // immediate; with a 100 ms interval the next one follows at 200 ms.
            manager.mArrowKeysRepeater = new CountDownTimer(1000000L, manager.mTerminalCursorSpeed) {
                int tickCounts = 0;
                public void onTick(long millisUntilFinished) {
                    // The key is read from the manager on every tick, so once release clears it, a
                    // late tick sends nothing.
                    String lastSymbol = manager.mLastArrowKeySymbol;
                    // the second tick is skipped
                    if (lastSymbol == null || tickCounts == 1) {
                        tickCounts++;
                        return;
                    }
                    manager.mHandlerAdditionalKeys.handleArrowsKeys(lastSymbol);
                    tickCounts++;
                }

                public void onFinish() {
                }
            }.start();
        }
        else {
            if (manager.mArrowKeysRepeater != null) {
                manager.mArrowKeysRepeater.cancel();
                manager.mArrowKeysRepeater = null;
                manager.mLastArrowKeySymbol = null;
            }
        }
    }
}
