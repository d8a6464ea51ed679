/*
 * Routes taps on panel keys by the TagAdditionalKeyboardBtn that each key carries; views without
 * such a tag are ignored. Tag ids -1 and -2 belong to the trailing hard key: -1 asks the keyboard
 * listener to open the soft keyboard and -2 finishes the hosting Activity. Any other key is
 * classified from its value, logged twice to analytics (the value, then the type name) and handed
 * to the matching HandlerAdditionalKeys method.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.app.Activity;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups.ArrowsPopup;

/**
 * Click listener for the keys of the additional keyboard.
 */
class MoreKeyboardManager$OnAdditionalKeysClickListener implements View.OnClickListener {
    final MoreKeyboardManager manager;

    MoreKeyboardManager$OnAdditionalKeysClickListener(MoreKeyboardManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof TagAdditionalKeyboardBtn) {
            final TagAdditionalKeyboardBtn tag = (TagAdditionalKeyboardBtn) v.getTag();
            if (tag.mId == -1) {
                manager.mOnAdditionalKeyboardListener.onSoftKeyboardOpen();
            }
            else if (tag.mId == -2) {
                ((Activity)manager.mContext).finish();
            }
            else {
                AdditionalPanelKeys.TypeAdditionalPanelKey type = AdditionalPanelKeys.TypeAdditionalPanelKey.getType(tag.mValue);
                EasyTracker.getTracker().sendEvent(MoreKeyboardManager.ANALYTICS_CATEGORY, "Single Tap Key", tag.mValue, 0L);
                EasyTracker.getTracker().sendEvent(MoreKeyboardManager.ANALYTICS_CATEGORY, "Single Tap Key Type", type.name(), 0L);
                switch (type) {
                    case UsersCustomKeys:
                        manager.mHandlerAdditionalKeys.handleUsersCustomKey(tag.mValue);
                        break;
                    case TerminalInputKey:
                        manager.mHandlerAdditionalKeys.handleInputKeys(tag.mValue);
                        break;
                    case ArrowKeys:
                        // False means the value is not one of the eight navigation names, so the
                        // tap instead opens the arrows popup anchored on this key. Its touches go
                        // to the repeating arrow listener.
                        if (!manager.mHandlerAdditionalKeys.handleArrowsKeys(tag.mValue)) {
                            // The manager attaches this listener only to KeyTextView buttons, so
                            // the casts here and below hold.
                            KeyTextView tv = (KeyTextView) v;
                            tv.setDefaultPressed();
                            // Closing any open popup first keeps at most one popup showing.
                            manager.dismissPopupWindows();
                            manager.mArrowsPopup = new ArrowsPopup(manager.mContext);
                            manager.mArrowsPopup.setTerminalWidget(manager.mTerminalWidget);
                            manager.mArrowsPopup.setOnArrowsKeysClickListener(new MoreKeyboardManager$OnAdditionalArrowKeyClickListener(manager));
                            manager.mArrowsPopup.showWindow(tv);
                        }
                        break;
                    case RelatedKeys:
                        manager.mHandlerAdditionalKeys.handleRelativeKey(tag.mValue);
                        break;
                    case ControlKey:
                        manager.mHandlerAdditionalKeys.handleControlKey((KeyTextView) v, tag.mValue);
                        break;
                    case DifferentStateKey:
                        manager.mHandlerAdditionalKeys.handleDifferentStateKey((KeyTextView) v, tag.mValue);
                        break;
                }
            }
        }
    }
}
