package com.server.auditor.ssh.client.ssh.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.FailConnectReceiver;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.ssh.SshUserInfoActivity;
import com.server.auditor.ssh.client.utils.managers.HostManager;
import com.valmenex.terminal.BufferElementManager;
import com.valmenex.terminal.TerminalWidget;

/**
 * Test help for the terminal: an SSH server, the app started as its launcher does, a saved host
 * tapped on the Hosts screen, and the host's part Android plays around the screens and the
 * app's SshService.
 */
final class TerminalScreens {

    static TestSshServer sServer;
    static Application sApp;
    static SshService sService;
    static ServiceController<SshService> sServiceController;
    static ActivityController<SshNavigationDrawerActivity> sDrawer;
    static ActivityController<SshTerminalActivity> sTerminal;

    private TerminalScreens() {
    }

    static void start() throws Exception {
        sServer = new TestSshServer();
        // Each test is a new process of the app, whose record of reported failures starts empty
        // (the sandbox keeps static fields from test to test).
        FailConnectReceiver.HANDLED_CONNECTIONS_IDS.clear();
        sApp = Device.withAndroidId();
        HostsScreenTest.returningUser(sApp);
        // Android creates the app's SshService for its binders.
        sServiceController = Robolectric.buildService(SshService.class).create();
        sService = sServiceController.get();
        Shadows.shadowOf(sApp).setComponentNameAndServiceForBindService(new ComponentName(sApp, SshService.class),
                sService.onBind(new Intent(sApp, SshService.class)));
    }

    /** The app's process ends: Android destroys its screens and its service, which closes what is open. */
    static void stop() throws Exception {
        if (sTerminal != null) {
            sTerminal.pause().stop().destroy();
        }
        sDrawer.destroy();
        sServiceController.destroy();
        // The closed sessions' watchers report the end within half a second, and the app then
        // asks the service to close them again; those requests die with the process, so they
        // must not reach the next test's service, where ids start at 1 again.
        Device.waitFor(() -> sServer.getSessionCount() == 0);
        long end = System.currentTimeMillis() + 1000;
        Device.waitFor(() -> {
            while (Shadows.shadowOf(sApp).getNextStartedService() != null) {
                // dropped
            }
            return System.currentTimeMillis() > end;
        });
        sServer.close();
        sTerminal = null;
    }

    static long addHost(String alias, String password) {
        return new HostManager().addHost(new Host("127.0.0.1", alias, new SshConfig(sServer.getPort(), null, null, "UTF-8",
                new SshIdentity(TestSshServer.USER, password, null, false))));
    }

    /** Starts the app, taps the host on the Hosts screen and shows the terminal it opens. */
    static SshTerminalActivity openTerminal(String alias) {
        sDrawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        DrawerScreens.idle();
        HostsScreenTest.tap(sDrawer.get(), alias);
        Intent intent = Shadows.shadowOf(sDrawer.get()).getNextStartedActivity();
        assertEquals(SshTerminalActivity.class.getName(), intent.getComponent().getClassName());
        // The screen under the new one is paused and stopped, and the window shown on top gets
        // the input focus, so keys reach it.
        sDrawer.pause().stop();
        sTerminal = Robolectric.buildActivity(SshTerminalActivity.class, intent).setup();
        ((ShadowViewRootImpl) Shadow.extract(sTerminal.get().getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        return sTerminal.get();
    }

    /** Opens the terminal of a host with the right password, accepts its key and waits for the shell. */
    static TerminalWidget openShell(String alias) {
        addHost(alias, TestSshServer.PASSWORD);
        SshTerminalActivity terminal = openTerminal(alias);
        acceptHostKey();
        TerminalWidget widget = (TerminalWidget) terminal.findViewById(R.id.terminal_view);
        waitForScreen(widget, "");
        return widget;
    }

    /** Leaves the terminal with Back: the Hosts screen shows again, the session goes on. */
    static SshNavigationDrawerActivity backToTheApp() {
        sTerminal.get().onBackPressed();
        DrawerScreens.idle();
        assertTrue(sTerminal.get().isFinishing());
        sTerminal.pause().stop().destroy();
        sTerminal = null;
        sDrawer.restart().resume();
        DrawerScreens.idle();
        return sDrawer.get();
    }

    /** Shows the next prompt the app starts, as Android would, and checks its action. */
    static SshUserInfoActivity nextPrompt(String action) {
        Intent[] prompt = new Intent[1];
        Device.waitFor(() -> {
            deliverServiceCommands();
            prompt[0] = Shadows.shadowOf(sApp).getNextStartedActivity();
            return prompt[0] != null;
        });
        assertEquals(action, prompt[0].getAction());
        return Robolectric.buildActivity(SshUserInfoActivity.class, prompt[0]).setup().get();
    }

    static void acceptHostKey() {
        SshUserInfoActivity prompt = nextPrompt(SshUserInfoActivity.ACTION_PROMT_YES_NO);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawerScreens.idle();
        assertTrue(prompt.isFinishing());
    }

    /** Hands the app's startService intents to the running SshService. */
    static void deliverServiceCommands() {
        Intent command;
        while ((command = Shadows.shadowOf(sApp).getNextStartedService()) != null) {
            if (SshService.class.getName().equals(command.getComponent().getClassName())) {
                sService.onStartCommand(command, 0, 0);
            }
        }
    }

    /** Types text on the soft keyboard, as the input method hands it to the terminal. */
    static void type(TerminalWidget widget, String text) {
        widget.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /** Types a line and Enter on the soft keyboard. */
    static void typeLine(TerminalWidget widget, String line) {
        InputConnection input = widget.onCreateInputConnection(new EditorInfo());
        input.commitText(line, 1);
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Waits for the text on the terminal's screen; the empty text waits for the shell's prompt. */
    static void waitForScreen(TerminalWidget widget, String text) {
        try {
            Device.waitFor(() -> {
                deliverServiceCommands();
                return widget.getTerminalSession() != null && screen(widget).contains(text)
                        && !screen(widget).trim().isEmpty();
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " on the screen:\n"
                    + (widget.getTerminalSession() == null ? "" : screen(widget)), e);
        }
    }

    /** The text of the terminal's screen buffer, one line a row. */
    static String screen(TerminalWidget widget) {
        StringBuilder text = new StringBuilder();
        for (long[] row : widget.getTerminalSession().getTerminalDisplay().getDisplayData()) {
            for (long element : row) {
                text.append(BufferElementManager.getChar(element));
            }
            text.append('\n');
        }
        return text.toString();
    }
}
