package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.TerminalScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory;
import com.server.auditor.ssh.client.ssh.SshUserInfoActivity;
import com.valmenex.terminal.TerminalWidget;

/**
 * The SSH terminal from the app's start: a saved host tapped on the Hosts screen opens the
 * terminal, the host key is confirmed, the shell runs what is typed; a wrong password ends in a
 * message to the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SshTerminalTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    @Test
    public void tappedHostOpensATerminalThatRunsTypedCommands() throws Exception {
        long hostId = addHost("box", TestSshServer.PASSWORD);
        SshTerminalActivity terminal = openTerminal("box");

        // The host key is confirmed and kept in the known hosts file.
        sHost.acceptHostKey();
        TerminalWidget widget = (TerminalWidget) terminal.findViewById(R.id.terminal_view);
        sHost.waitForScreen(widget, "");
        String knownHosts = new String(Files.readAllBytes(SAFactory.getInstance().getKnownHostsFile().toPath()),
                StandardCharsets.UTF_8);
        assertTrue(knownHosts, knownHosts.contains("[127.0.0.1]:" + sServer.getPort()));

        typeLine(widget, "echo hello-$((6*7))");
        sHost.waitForScreen(widget, "hello-42");

        // The session is in the service's notification and in the history, and the OS probe
        // has set the host's icon type.
        assertEquals(String.format(sService.getString(ru.gloria.ssh_account.R.string.notification_connections_text), 1),
                Shadows.shadowOf(sService).getLastForegroundNotification().extras.getCharSequence("android.text").toString());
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
        sHost.acceptHostKey();
        // The server refuses the saved password; the app asks for another once for each way of
        // logging in with a password, and the user gives up each time.
        int[] prompts = {0};
        Device.waitFor(() -> {
            sHost.deliverServiceCommands();
            Intent prompt = Shadows.shadowOf(sApp).getNextStartedActivity();
            if (prompt != null) {
                assertEquals(SshUserInfoActivity.ACTION_PROMPT_PASSWORD, prompt.getAction());
                prompts[0]++;
                Robolectric.buildActivity(SshUserInfoActivity.class, prompt).setup();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            // The failure is shown half a second after it is reported.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return snackbarText(terminal) != null;
        });
        assertTrue("prompts: " + prompts[0], prompts[0] <= 2);
        assertEquals(terminal.getString(R.string.message_authorization_failed) + " for " + TestSshServer.USER
                + "@127.0.0.1:" + sServer.getPort(), snackbarText(terminal));
    }

    private static String snackbarText(SshTerminalActivity terminal) {
        TextView text = (TextView) terminal.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
