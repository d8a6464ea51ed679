package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.TerminalScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.AbsListView;
import android.widget.ViewFlipper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshServiceHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.TagAdditionalKeyboardBtn;
import com.valmenex.terminal.FunctionalKeyGetter;
import com.valmenex.terminal.TerminalKeyConverter;
import com.valmenex.terminal.TerminalKeys;
import com.valmenex.terminal.TerminalWidget;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Working inside the terminal and with the open terminals: keys of the key row reach the server,
 * selected text goes to the clipboard, and the drawer's Terminals screen lists the open session
 * and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalKeysAndSessionsTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    @Test
    public void keysOfTheKeyRowReachTheServerAsTheirCodes() {
        TerminalWidget widget = openShell("box");
        SshTerminalActivity terminal = sTerminal;
        typeLine(widget, "cat -v");

        // The arrows key opens a popup of arrows: Up is pressed and let go, then its Enter.
        key(terminal, "Arrows").performClick();
        DrawerScreens.idle();
        PopupWindow arrows = Shadows.shadowOf(sApp).getLatestPopupWindow();
        press(popupKey(arrows, "Up"));
        press(popupKey(arrows, "Enter"));
        arrows.dismiss();
        // The terminal on the server shows it as typed, and cat -v as it came: one line each.
        String up = "^[" + new String(TerminalKeyConverter.decodeKey(TerminalKeys.Key_UpArrow)).substring(1);
        Device.waitFor(() -> lines(widget, up) == 2);

        // Ctrl holds for the next key typed on the keyboard, and only for it.
        key(terminal, "Ctrl").performClick();
        type(widget, "c");
        sHost.waitForScreen(widget, "^C");
        // The shell's prompt after the interrupt: a line typed before it would still go to cat.
        Device.waitFor(() -> SshServiceHost.screen(widget).replaceFirst("(?s).*\\^C", "").trim().matches("(?s)[#$].*"));
        typeLine(widget, "echo done-$((2+2))");
        sHost.waitForScreen(widget, "done-4");

        // A vt100 keyboard has no F11 and F12: those keys of the Fn popup send nothing, not F10.
        assertNull(FunctionalKeyGetter.getFunctionalKey(19, "vt100"));
        assertNull(FunctionalKeyGetter.getFunctionalKey(20, "vt100"));
    }

    @Test
    public void selectedTextIsCopiedToTheClipboard() {
        TerminalWidget widget = openShell("box");
        SshTerminalActivity terminal = sTerminal;
        typeLine(widget, "echo copy-$((3*3))");
        sHost.waitForScreen(widget, "copy-9");

        // A long press starts the selection and shows the copy panel.
        widget.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        widget.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        DrawerScreens.idle();
        View panel = terminal.findViewById(R.id.copy_paste_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        terminal.findViewById(R.id.select_all_btn).performClick();
        terminal.findViewById(R.id.copy_btn).performClick();
        DrawerScreens.idle();
        ClipboardManager clipboard = (ClipboardManager) terminal.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("copy-9"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void terminalsScreenListsTheOpenSessionAndClosesIt() {
        openShell("box");
        assertEquals(1, sServer.getSessionCount());
        long session = sTerminal.getIntent().getLongExtra("parameter_history", -1);
        SshNavigationDrawerActivity app = backToTheApp();

        DrawerScreens.open(app, R.string.terminals_label);
        AbsListView list = shownList(app);
        View row = row(list);
        assertEquals("box", ((TextView) row.findViewById(R.id.indicator)).getText().toString());
        int position = list.getPositionForView(row);

        // A tap on the row goes back into the running session.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        DrawerScreens.idle();
        Intent again = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SshTerminalActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("connect", again.getAction());
        assertEquals(session, again.getLongExtra("parameter_history", -1));

        // Its close button ends the session on the server.
        row.findViewById(R.id.additional_info_btn).performClick();
        Device.waitFor(() -> {
            sHost.deliverServiceCommands();
            return sServer.getSessionCount() == 0;
        });
        DrawerScreens.idle();
        assertEquals(null, row(shownList(app)));
    }

    /** The list or the grid the screen in the drawer's content shows, whichever is shown. */
    private static AbsListView shownList(SshNavigationDrawerActivity app) {
        View screen = app.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.flipper);
        return flipper.getDisplayedChild() == 0
                ? ((StickyListHeadersListView) screen.findViewById(R.id.list)).getWrappedList()
                : (AbsListView) screen.findViewById(R.id.grid);
    }

    /** The only row of the list that shows a connection. */
    private static View row(AbsListView list) {
        View found = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.additional_info_btn) != null) {
                assertEquals(null, found);
                found = list.getChildAt(i);
            }
        }
        return found;
    }

    /** The key of the key row with this value. */
    private static View key(SshTerminalActivity terminal, String value) {
        ViewGroup row = (ViewGroup) terminal.findViewById(R.id.additional_keyboard_row);
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            TagAdditionalKeyboardBtn tag = (TagAdditionalKeyboardBtn) row.getChildAt(i).getTag();
            if (value.equals(tag.mValue)) {
                return row.getChildAt(i);
            }
            values.append(tag.mValue).append(' ');
        }
        throw new AssertionError("no key " + value + " in " + values);
    }

    /** The key of a popup of the key row with this text. */
    private static View popupKey(PopupWindow popup, String text) {
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridview_additional_keys);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView key = (TextView) grid.getChildAt(i).findViewById(R.id.tv_key_popup);
            if (text.equals(key.getText().toString())) {
                return key;
            }
        }
        throw new AssertionError("no key " + text);
    }

    /** Presses a key and lets it go at once. */
    private static void press(View key) {
        key.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        key.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
    }

    /** The number of lines on the terminal's screen that are this text. */
    private static int lines(TerminalWidget widget, String text) {
        int count = 0;
        for (String line : SshServiceHost.screen(widget).split("\n")) {
            if (line.trim().equals(text)) {
                count++;
            }
        }
        return count;
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 5, 5, 0);
    }
}
