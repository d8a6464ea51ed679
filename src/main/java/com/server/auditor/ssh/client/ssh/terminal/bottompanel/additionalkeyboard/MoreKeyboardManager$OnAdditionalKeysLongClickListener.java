/*
 * Opens the key chooser on a long press of any panel key except the hard key, whose ids -1 and -2
 * are consumed without any action. The pressed look is reset and other popups are closed before
 * the chooser shows. When the chooser reports a changed key set, the manager rebuilds the row
 * through changeOrientation.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups.ChooseKeyPopup;

/**
 * Long click listener for the keys of the additional keyboard; opens the key chooser.
 */
class MoreKeyboardManager$OnAdditionalKeysLongClickListener implements View.OnLongClickListener {
    final MoreKeyboardManager manager;

    MoreKeyboardManager$OnAdditionalKeysLongClickListener(MoreKeyboardManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getTag() instanceof TagAdditionalKeyboardBtn) {
            TagAdditionalKeyboardBtn tag = (TagAdditionalKeyboardBtn) v.getTag();

            if (tag.mId == -1 || tag.mId == -2) {
                return true;
            }
            KeyTextView ktv = (KeyTextView)v;
            ktv.setDefaultPressed();

            EasyTracker.getTracker().sendEvent(MoreKeyboardManager.ANALYTICS_CATEGORY, "Long Press Key", tag.mValue, 0L);

            manager.dismissPopupWindows();

            manager.mChooseKeyPopup = new ChooseKeyPopup(manager.mContext);
            manager.mChooseKeyPopup.setTerminalWidget(manager.mTerminalWidget);
            manager.mChooseKeyPopup.showWindow(v);
            manager.mChooseKeyPopup.setOnNotifyKeySEtChangeListener(new ChooseKeyPopup.OnNotifySetKeysChanges() {
                @Override
                public void notifyChanges() {
                    manager.changeOrientation();
                }
            });
        }
        // Returning true consumes the long press, so Android does not deliver a click for it as
        // well; this holds even for views without a tag.
        return true;
    }
}
