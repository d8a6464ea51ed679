package com.server.auditor.ssh.client.ssh.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.ssh.SshUserInfoActivity;
import com.server.auditor.ssh.client.utils.managers.HostManager;
import com.valmenex.terminal.BufferElementManager;
import com.valmenex.terminal.TerminalWidget;

/**
 * The SSH terminal from the app's start: a saved host tapped on the Hosts screen opens the
 * terminal, the host key is confirmed, the shell runs what is typed; a wrong password ends in a
 * message to the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SshTerminalTest {

    static TestSshServer sServer;
    static SshService sService;
    static org.robolectric.android.controller.ServiceController<SshService> sServiceController;
    static Application sApp;

    @Before
    public void setUp() throws Exception {
        sServer = new TestSshServer();
        sApp = Device.withAndroidId();
        HostsScreenTest.returningUser(sApp);
        // The host's part: Android creates the app's SshService for its binders.
        sServiceController = Robolectric.buildService(SshService.class).create();
        sService = sServiceController.get();
        Shadows.shadowOf(sApp).setComponentNameAndServiceForBindService(new ComponentName(sApp, SshService.class),
                sService.onBind(new Intent(sApp, SshService.class)));
    }

    @After
    public void tearDown() throws Exception {
        // The app's process ends: Android destroys its service, which closes what is open.
        sServiceController.destroy();
        sServer.close();
    }

    @Test
    public void tappedHostOpensATerminalThatRunsTypedCommands() throws Exception {
        long hostId = addHost("box", TestSshServer.PASSWORD);
        SshTerminalActivity terminal = openTerminal("box");

        // The host key is asked once and kept in the known hosts file.
        answerYesNo(true);
        TerminalWidget widget = (TerminalWidget) terminal.findViewById(R.id.terminal_view);
        waitForScreen(widget, "");
        String knownHosts = new String(Files.readAllBytes(SAFactory.getInstance().getKnownHostsFile().toPath()),
                StandardCharsets.UTF_8);
        assertTrue(knownHosts, knownHosts.contains("[127.0.0.1]:" + sServer.getPort()));

        type(widget, "echo hello-$((6*7))");
        waitForScreen(widget, "hello-42");

        // The session is in the service's notification and in the history, and the OS probe
        // has set the host's icon type.
        CharSequence text = Shadows.shadowOf(sService).getLastForegroundNotification().extras
                .getCharSequence("android.text");
        assertTrue(String.valueOf(text), String.valueOf(text).contains("1"));
        long historyId = terminal.getIntent().getLongExtra("parameter_history", -1);
        HistoryDBModel history = SAFactory.getInstance().getHistoryDBAdapter().getItemByLocalId(historyId);
        assertEquals(hostId, history.getHostId());
        Device.waitFor(() -> SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(hostId).getOsModelType()
                != HostIconFactory.OsModelType.none);
    }

    @Test
    public void wrongPasswordIsReportedToTheUser() throws Exception {
        addHost("box", "not-the-password");
        SshTerminalActivity terminal = openTerminal("box");
        answerYesNo(true);
        // The server refuses the saved password; the app asks for another, the user gives up.
        SshUserInfoActivity prompt = nextPrompt(SshUserInfoActivity.ACTION_PROMPT_PASSWORD);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.waitFor(prompt::isFinishing);
        Device.waitFor(() -> snackbarText(terminal) != null);
        assertTrue(snackbarText(terminal), snackbarText(terminal).contains(TestSshServer.USER + "@127.0.0.1:" + sServer.getPort()));
    }

    static long addHost(String alias, String password) {
        return new HostManager().addHost(new Host("127.0.0.1", alias, new SshConfig(sServer.getPort(), null, null, "UTF-8",
                new SshIdentity(TestSshServer.USER, password, null, false))));
    }

    /** Starts the app, taps the host on the Hosts screen and shows the terminal it opens. */
    static SshTerminalActivity openTerminal(String alias) {
        SshNavigationDrawerActivity drawer = DrawerScreens.start();
        HostsScreenTest.tap(drawer, alias);
        Intent intent = Shadows.shadowOf(drawer).getNextStartedActivity();
        assertEquals(SshTerminalActivity.class.getName(), intent.getComponent().getClassName());
        SshTerminalActivity terminal = Robolectric.buildActivity(SshTerminalActivity.class, intent).setup().get();
        // The host's part: the window shown on top gets the input focus, so keys reach it.
        ((ShadowViewRootImpl) Shadow.extract(terminal.getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        return terminal;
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

    static void answerYesNo(boolean yes) {
        SshUserInfoActivity prompt = nextPrompt(SshUserInfoActivity.ACTION_PROMT_YES_NO);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        DrawerScreens.idle();
        assertTrue(prompt.isFinishing());
    }

    /** The host's part: hands the app's startService intents to the running SshService. */
    static void deliverServiceCommands() {
        Intent command;
        while ((command = Shadows.shadowOf(sApp).getNextStartedService()) != null) {
            if (SshService.class.getName().equals(command.getComponent().getClassName())) {
                sService.onStartCommand(command, 0, 0);
            }
        }
    }

    /** Types a line on the soft keyboard, as the input method hands it to the terminal. */
    static void type(TerminalWidget widget, String line) {
        InputConnection input = widget.onCreateInputConnection(new EditorInfo());
        input.commitText(line, 1);
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static void waitForScreen(TerminalWidget widget, String text) {
        try {
            Device.waitFor(() -> {
                deliverServiceCommands();
                // The empty text waits for the shell's prompt, whatever it is.
                return widget.getTerminalSession() != null && screen(widget).contains(text)
                        && !screen(widget).trim().isEmpty();
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " on the screen:\n" + (widget.getTerminalSession() == null ? "" : screen(widget)), e);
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

    private static String snackbarText(SshTerminalActivity terminal) {
        deliverServiceCommands();
        TextView text = (TextView) terminal.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
