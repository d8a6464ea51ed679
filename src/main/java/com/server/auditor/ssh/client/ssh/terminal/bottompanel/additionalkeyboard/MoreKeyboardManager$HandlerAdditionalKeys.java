/*
 * Turns the value of a tapped panel key into terminal input, reading the owning manager's session,
 * widget, popups and listeners directly. The click listener picks one handle method by the key's
 * type: navigation names become TerminalKeys symbols, plain and user-defined keys are sent as
 * strings, "Ctrl+x" and "Alt+x" values become modified characters, toggle keys flip Ctrl or Alt
 * state, and control keys each run their own action. Before writing, these paths check that the
 * manager's session or widget is set, so taps made before setTerminalSession or setTerminalWidget
 * write nothing.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.valmenex.terminal.FunctionalKeyGetter;
import com.valmenex.terminal.TerminalKeys;
import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.UsersAdditionalKeysAdapter;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups.PopupFnKeys;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.toggles.ToggleBtnType;
import com.server.auditor.ssh.client.utils.SshUtils;

final class MoreKeyboardManager$HandlerAdditionalKeys {
    /**
     * Fetched once from the factory at construction and used only to look up the expressions of
     * user-defined keys.
     */
    private UsersAdditionalKeysAdapter mUsersAdditionalKeysAdapter;
    final MoreKeyboardManager manager;

    public MoreKeyboardManager$HandlerAdditionalKeys(MoreKeyboardManager manager) {
        this.manager = manager;
        mUsersAdditionalKeysAdapter = SAFactory.getInstance().getUsersAdditionalKeysAdapter();
    }

    /**
     * Maps a navigation name to its TerminalKeys symbol and sends it. The result is true only for
     * the eight named navigation keys, even when no session is set, so the caller learns that the
     * name was recognised. Enter and Back Space go to the widget as synthetic key-down events
     * instead and return false, as does any other name; the click listener opens the arrows popup
     * on false.
     */
    public boolean handleArrowsKeys(String value) {
        boolean result = false;

        TerminalKeys symbol = null;
         if (value.equals("Up")) {
            symbol = TerminalKeys.Key_UpArrow;
        }
        else if (value.equals("Down")) {
            symbol = TerminalKeys.Key_DownArrow;
        }
        else if (value.equals("Left")) {
            symbol = TerminalKeys.Key_LeftArrow;
        }
        else if (value.equals("Right")) {
            symbol = TerminalKeys.Key_RightArrow;
        }
        else if (value.equals("Home")) {
            symbol = TerminalKeys.Key_Home;
        }
        else if (value.equals("End")) {
            symbol = TerminalKeys.Key_End;
        }
        else if (value.equals("Page Down")) {
            symbol = TerminalKeys.Key_Page_Down;
        }
        else if (value.equals("Page Up")) {
            symbol = TerminalKeys.Key_Page_Up;
        }
        else if (value.equals("Enter")) {
            if (manager.mTerminalWidget != null) {
                KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
                manager.mTerminalWidget.onKey(manager.mTerminalWidget, KeyEvent.KEYCODE_ENTER, ke);
            }
        }
        else if (value.equals("Back Space")) {
            if (manager.mTerminalWidget != null) {
                KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                manager.mTerminalWidget.onKey(manager.mTerminalWidget, KeyEvent.KEYCODE_DEL, ke);
            }
        }
        // A recognised symbol is dropped when there is no session, but the result below still
        // reports it as handled.
        if (symbol != null && manager.mTerminalSession != null) {
            manager.mTerminalSession.acceptSymbol(symbol);
        }
        result = symbol != null;
        return result;
    }

    /**
     * Sends the key's label text itself as typed input, with no translation.
     */
    public void handleInputKeys(String value) {
        if (manager.mTerminalSession != null) {
            manager.mTerminalSession.acceptString(value);
        }
    }

    public void handleUsersCustomKey(String value) {
        if (manager.mTerminalSession != null) {
            // The label is used as a title to find the user's saved expression; a null or empty
            // result sends nothing.
            String usersCustomValue = mUsersAdditionalKeysAdapter.getExpressionByTitle(value);
            if (!TextUtils.isEmpty(usersCustomValue))
                manager.mTerminalSession.acceptString(usersCustomValue);
        }
    }

    /**
     * Splits the value on '+', so "Ctrl+C" becomes ["Ctrl", "C"] and 'C' is sent with the Ctrl
     * flag, while "Alt+x" sets the Alt flag instead. Only the first character of the second part
     * is used, so "Ctrl+AB" sends 'A'. A value such as "Ctrl+" splits to one part because split
     * drops trailing empty strings, so it is ignored, and with two parts the second is never
     * empty.
     */
    public void handleRelativeKey(String value) {
        if (manager.mTerminalSession != null) {
            String aValue[] = value.split("\\+");
            if (aValue.length == 2) {
                if (aValue[0].equals("Ctrl")) {
                    manager.mTerminalSession.acceptSymbol(aValue[1].toCharArray()[0], true, false);
                }
                else if (aValue[0].equals("Alt")) {
                    manager.mTerminalSession.acceptSymbol(aValue[1].toCharArray()[0], false, true);
                }
            }
        }
    }

    public void handleDifferentStateKey(KeyTextView tv, String value) {
        // Every button carrying this value is flipped first, so the state read from tv below is
        // already the new one.
        manager.toggleBtn(value);

        // value must be the exact name of a ToggleBtnType constant; valueOf throws
        // IllegalArgumentException for any other string.
        ToggleBtnType type =  ToggleBtnType.valueOf(value);
        KeyTextView.State state = tv.getToggleState();
        // The toggle listener's methods call into mTerminalWidget directly, so they run only once
        // a widget is set; the button still changes its look without one.
        if (manager.mTerminalWidget != null) {
            if (state == KeyTextView.State.Initial) {
                manager.mOnToogleBtnStateListener.StatusOff(type);
            }
            else if (state == KeyTextView.State.Pressed) {
                manager.mOnToogleBtnStateListener.StatusOn(type);
            }
            else if (state == KeyTextView.State.Hold) {
                manager.mOnToogleBtnStateListener.StatusHold(type);
            }
        }
    }

    /**
     * Picks the action by which entry of ARRAY_ADDITIONAL_CONTROL the value equals, testing
     * entries 0 through 9 in order; a value matching none does nothing. For entries 0, 1, 4, 8 and
     * 9 a missing session makes the test fail, and the chain moves on to later entries, which
     * match only other strings.
     */
    public void handleControlKey(KeyTextView tv, String value) {
        if (value.equals(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[0]) && manager.mTerminalSession != null) {
            manager.mTerminalSession.acceptSymbol(TerminalKeys.Key_Esc);
        }
        else if (value.equals(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[1]) && manager.mTerminalSession != null) {
            // The key's pressed look is reset and any other popup is closed, so only the Fn popup
            // is showing.
            tv.setDefaultPressed();
            manager.dismissPopupWindows();
            manager.mPopupFnKeys = new PopupFnKeys(manager.mContext);
            manager.mPopupFnKeys.setTerminalWidget(manager.mTerminalWidget);
            manager.mPopupFnKeys.showWindow(tv);
            manager.mPopupFnKeys.setOnFnKeyClickListener(new PopupFnKeys.OnFnKeyClickListener() {
                @Override public void onClick(int position) {
                    EasyTracker.getTracker().sendEvent(MoreKeyboardManager.ANALYTICS_CATEGORY, "Single Tap FN",
                            String.format("F%d", position + 1), 0L);
                    // position is zero-based: position 0 is logged as "F1" and passed to
                    // FunctionalKeyGetter as 9, together with the session's emulation type. The
                    // session is read from the manager when a popup item is tapped, not when the
                    // popup opened.
                    manager.mTerminalSession.acceptSymbol(FunctionalKeyGetter.getFunctionalKey(position + 9,
                            manager.mTerminalSession.getSessionChannel().getEmulationType()));
                }
            });
        }
        else if (value.equals(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[2])) {
            ((Activity)manager.mContext).finish();
        }
        else if (value.equals(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[3])) {
            // Needs the URI given through setUriAndId. The service is asked to close the
            // connection with the current session id, and the URI travels in the extras as written
            // by SshUtils.insertUri.
            if (manager.mUri != null) {
                Intent i = new Intent(manager.mContext, SshService.class);
                i.setAction("com.valmenex.gloria.CLOSE_CONNECTION");
                i.putExtra("idOfCloseConnection", manager.mCurrentIdSession);

                Bundle extras = new Bundle();
                extras = SshUtils.insertUri(manager.mUri, extras);
                i.putExtras(extras);
                manager.mContext.startService(i);
            }
        }
        else if (value.equals(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[4]) && manager.mTerminalSession != null) {
            manager.mTerminalSession.acceptSymbol('\t');
        }
        else if (value.equals(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[5])) {
            if (manager.mTerminalWidget != null) {
                KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
                manager.mTerminalWidget.onKey(manager.mTerminalWidget, KeyEvent.KEYCODE_ENTER, ke);
            }
        }
        else if (value.equals(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[6])) {
            if (manager.mOnAdditionalKeyboardListener != null) {
                manager.mOnAdditionalKeyboardListener.onHelpClick();
            }
        }
        else if (value.equals(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[7])) {
            if (manager.mTerminalWidget != null) {
                KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                manager.mTerminalWidget.onKey(manager.mTerminalWidget, KeyEvent.KEYCODE_DEL, ke);
            }
        }
        else if (value.equals(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[8]) && manager.mTerminalSession != null) {
            manager.mTerminalSession.acceptSymbol(TerminalKeys.Key_Insert);
        } else if (value.equals(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[9]) && manager.mTerminalSession != null) {
            manager.mTerminalSession.acceptSymbol(TerminalKeys.Key_Delete);
        }
    }
}
