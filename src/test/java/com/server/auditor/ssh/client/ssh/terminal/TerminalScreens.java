package com.server.auditor.ssh.client.ssh.terminal;

import android.app.Application;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshServiceHost;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.utils.managers.HostManager;
import com.valmenex.terminal.TerminalWidget;

/**
 * Test help for the terminal: an SSH server, the app started as its launcher does, a saved host
 * tapped on the Hosts screen, and the host's part Android plays around the screens and the
 * app's SshService (SshServiceHost).
 */
final class TerminalScreens {

    static TestSshServer sServer;
    static Application sApp;
    static SshServiceHost sHost;
    static SshService sService;
    static SshNavigationDrawerActivity sDrawer;
    static SshTerminalActivity sTerminal;

    private TerminalScreens() {
    }

    static void start() throws Exception {
        sServer = new TestSshServer();
        sApp = Device.withAndroidId();
        HostsScreenTest.returningUser(sApp);
        sHost = new SshServiceHost(sApp, sServer);
        sService = sHost.getService();
    }

    /** The app's process ends: Android destroys its screens and its service, which closes what is open. */
    static void stop() throws Exception {
        sHost.close();
        sServer.close();
        sTerminal = null;
    }

    static long addHost(String alias, String password) {
        return new HostManager().addHost(new Host("127.0.0.1", alias, new SshConfig(sServer.getPort(), null, null, "UTF-8",
                new SshIdentity(TestSshServer.USER, password, null, false))));
    }

    /** Starts the app, taps the host on the Hosts screen and shows the terminal it opens. */
    static SshTerminalActivity openTerminal(String alias) {
        sDrawer = DrawerScreens.start();
        HostsScreenTest.tap(sDrawer, alias);
        sTerminal = sHost.showTerminal(sDrawer);
        return sTerminal;
    }

    /** Opens the terminal of a host with the right password, accepts its key and waits for the shell. */
    static TerminalWidget openShell(String alias) {
        addHost(alias, TestSshServer.PASSWORD);
        SshTerminalActivity terminal = openTerminal(alias);
        sHost.acceptHostKey();
        TerminalWidget widget = (TerminalWidget) terminal.findViewById(R.id.terminal_view);
        sHost.waitForScreen(widget, "");
        return widget;
    }

    /** Leaves the terminal with Back: the Hosts screen shows again, the session goes on. */
    static SshNavigationDrawerActivity backToTheApp() {
        sHost.back(sTerminal, sDrawer);
        sTerminal = null;
        return sDrawer;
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
}
