package com.server.auditor.ssh.client.fragments.pfrules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshServiceHost;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.containers.BaseFloatingButtonFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.SshUserInfoActivity;
import com.server.auditor.ssh.client.utils.managers.HostManager;

/**
 * Port forwarding from the app's start: a host to the test SSH server, rules made on the PF
 * screen's editor and started from its list; bytes go to an echo server on 127.0.0.1. SshService
 * runs the intents the app sends it, and SshUserInfoActivity answers the host-key question.
 */
@RunWith(RobolectricTestRunner.class)
public class PortForwardingTest {

    /**
     * Positions in the editor's type spinner, passed to setSelection.
     */
    private static final int LOCAL = 0, REMOTE = 1, DYNAMIC = 2;

    private TestSshServer mServer;
    private ServerSocket mEcho;
    private Application mApp;
    private SshServiceHost mHost;
    /**
     * The id addHost returns, used to tie the auto-forwarding rule to the stored host.
     */
    private long mHostId;
    private SshNavigationDrawerActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = new TestSshServer();
        // Port 0 lets the system choose a free port; 50 is the accept backlog.
        mEcho = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread echo = new Thread(this::echo);
        // A daemon thread, so that the loop blocked in accept does not keep the JVM running.
        echo.setDaemon(true);
        echo.start();

        // Kept so that pump can read the activities started on the application.
        mApp = Device.withAndroidId();
        mHostId = new HostManager().addHost(new Host("127.0.0.1", "pf", new SshConfig(mServer.getPort(), null, null,
                "UTF-8", new SshIdentity(TestSshServer.USER, TestSshServer.PASSWORD, null, false))));
        mHost = new SshServiceHost(mApp, mServer);
        // Started after the host is stored, so the Hosts screen already lists it.
        mActivity = DrawerScreens.start();
    }

    @After
    public void tearDown() throws Exception {
        mHost.close();
        mServer.close();
        mEcho.close();
    }

    @Test
    public void localRuleCarriesBytesUntilStopped() throws Exception {
        int port = freePort();
        // For a local rule, the upper port is the one the app listens on and the lower port is the
        // echo server's.
        PFRuleViewItem rule = createAndStart(LOCAL, port, "127.0.0.1", mEcho.getLocalPort());
        assertTrue(rule.isActive());
        assertEcho(new Socket("127.0.0.1", port));

        // Stop from the list's action mode, as a long press and "Stop" do.
        AdapterView<?> grid = grid(list().getView());
        // Position 1 is the rule's row, since position 0 is the list header.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, grid.getItemIdAtPosition(1));
        ActionMode mode = actionMode(list());
        assertTrue(mode.getMenu().findItem(R.id.id_action_stop).isVisible());
        mode.getMenu().performIdentifierAction(R.id.id_action_stop, 0);
        // Waits until the list shows the rule as inactive; after that, a connection to its port
        // must be refused.
        pump(() -> !ruleItem().isActive());
        try (Socket refused = new Socket("127.0.0.1", port)) {
            fail("port still open");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void remoteRuleOpensServerPortToEcho() throws Exception {
        int serverPort = freePort();
        // The editor shows a remote rule's ports swapped: the server's port first.
        createAndStart(REMOTE, serverPort, "127.0.0.1", mEcho.getLocalPort());
        // The server runs on this machine, so its forwarded port is reached on 127.0.0.1.
        assertEcho(new Socket("127.0.0.1", serverPort));
    }

    @Test
    public void dynamicRuleAnswersSocksConnect() throws Exception {
        int port = freePort();
        // A dynamic rule has no destination, so a null host skips the host and destination port
        // fields.
        createAndStart(DYNAMIC, port, null, 0);
        Socket socks = new Socket("127.0.0.1", port);
        OutputStream out = socks.getOutputStream();
        DataInputStream in = new DataInputStream(socks.getInputStream());
        // SOCKS5 greeting: version 5, one method offered, method 0 (no authentication). The reply
        // must choose method 0.
        out.write(new byte[]{5, 1, 0});
        byte[] method = new byte[2];
        in.readFully(method);
        assertArrayEquals(new byte[]{5, 0}, method);
        int echoPort = mEcho.getLocalPort();
        // SOCKS5 CONNECT: version, command 1, a reserved byte, address type 1 (IPv4), the four
        // address bytes, then the port big-endian. For example, port 40000 (0x9C40) gives the
        // bytes 0x9C and 0x40.
        out.write(new byte[]{5, 1, 0, 1, 127, 0, 0, 1, (byte) (echoPort >> 8), (byte) echoPort});
        byte[] reply = new byte[10];
        // An IPv4 reply is 10 bytes, and byte 1 is the status, where 0 means success. The same
        // socket then carries the echoed data.
        in.readFully(reply);
        assertEquals("SOCKS reply", 0, reply[1]);
        assertEcho(socks);
    }

    @Test
    public void portInUseIsReported() throws Exception {
        // Holding the port open makes the rule's listener fail to bind it.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            createRule(LOCAL, taken.getLocalPort(), "127.0.0.1", mEcho.getLocalPort());
            clickRule();
            // Waits for any toast, then requires its text to name the taken port and the rule to
            // stay inactive.
            pump(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(
                    String.valueOf(taken.getLocalPort())));
            assertFalse(ruleItem().isActive());
        }
    }

    @Test
    public void autoForwardingRuleStartsWithItsHost() throws Exception {
        int port = freePort();
        RuleDBModel rule = new RuleDBModel(mHostId, "Local Rule", "127.0.0.1", port, "127.0.0.1", mEcho.getLocalPort());
        // The flag comes with rules from the sync; the editor has no field for it.
        rule.setAutoForwarding(true);
        // Stored through the API adapter rather than the editor, so that the auto-forwarding flag
        // is kept.
        SAFactory.getInstance().getPFRulesApiAdapter().postItem(rule);

        // Connect to the host from the Hosts screen, the start screen.
        AdapterView<?> hosts = grid(mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
        // Clicks every Host row and skips other items such as headers; only one host is stored, so
        // a single connection is made.
        for (int i = 0; i < hosts.getCount(); i++) {
            if (hosts.getItemAtPosition(i) instanceof Host) {
                hosts.performItemClick(hosts.getAdapter().getView(i, null, hosts), i, hosts.getItemIdAtPosition(i));
            }
        }
        // A non-empty current rule set means the auto-forwarding rule started together with the
        // host's session.
        pump(() -> !SAFactory.getInstance().getCurrentPFRules().isEmpty());
        assertEcho(new Socket("127.0.0.1", port));
    }

    @Test
    public void aNewRuleWithNoHostChosenAsksForOne() throws Exception {
        createRule(LOCAL, freePort(), "127.0.0.1", mEcho.getLocalPort());
        // The first rule was saved with a host. The second save skips the host picker, so it must
        // be refused with the toast, leave the editor open and keep one stored rule.
        saveRule(false, LOCAL, freePort(), "127.0.0.1", mEcho.getLocalPort());
        assertEquals(mActivity.getString(R.string.toast_pf_host_is_not_chosen), ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof CreatePFRuleFragment);
        assertEquals(1, SAFactory.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted().size());
    }

    // ---------------------------------------------------------------------------------------

    private PFRuleViewItem createAndStart(int type, int upperPort, String host, int lowerPort) throws Exception {
        createRule(type, upperPort, host, lowerPort);
        clickRule();
        // Waits for the rule to become active, then reads the item again, because the list may
        // hold a new item object after refreshing.
        pump(() -> ruleItem().isActive());
        return ruleItem();
    }

    /** The PF screen's add button, the host picker, the type spinner, the fields and Save. */
    private void createRule(int type, int upperPort, String host, int lowerPort) {
        saveRule(true, type, upperPort, host, lowerPort);
        // Being back on the list means the save was accepted.
        assertTrue(current() instanceof PFRulesFragment);
    }

    private void saveRule(boolean chooseHost, int type, int upperPort, String host, int lowerPort) {
        // Opens the PF screen every time, so the method works from whatever screen is current.
        DrawerScreens.open(mActivity, R.string.pf_rules_label);
        list().getView().findViewById(R.id.fab_expand_menu_button).performClick();
        DrawerScreens.idle();
        View editor = current().getView();
        if (chooseHost) {
            editor.findViewById(R.id.tv_choose_host).performClick();
            DrawerScreens.idle();
            // The host picker is shown inside the editor's container, and every Host row in it is
            // clicked.
            AdapterView<?> picker = grid(editor.findViewById(R.id.container));
            for (int i = 0; i < picker.getCount(); i++) {
                if (picker.getItemAtPosition(i) instanceof Host) {
                    picker.performItemClick(null, i, picker.getItemIdAtPosition(i));
                }
            }
            DrawerScreens.idle();
        }
        ((Spinner) editor.findViewById(R.id.spinner_type_port_forwarding)).setSelection(type);
        // The looper is idled after the type change, so the editor's response to it runs before
        // the fields are filled.
        DrawerScreens.idle();
        ((EditText) editor.findViewById(R.id.port_local)).setText(String.valueOf(upperPort));
        if (host != null) {
            ((EditText) editor.findViewById(R.id.host)).setText(host);
            ((EditText) editor.findViewById(R.id.port_destination)).setText(String.valueOf(lowerPort));
        }
        // Save is a menu item of the activity, so it is clicked through the activity's shadow.
        shadowOf(mActivity).clickMenuItem(R.id.action_save_app);
        DrawerScreens.idle();
    }

    private void clickRule() {
        AdapterView<?> grid = grid(list().getView());
        // Passes a real row view from the adapter, so that click handlers that read the view
        // receive one.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getItemIdAtPosition(1));
    }

    /** The one rule in the PF list (position 0 is its header). */
    private PFRuleViewItem ruleItem() {
        return (PFRuleViewItem) grid(list().getView()).getItemAtPosition(1);
    }

    /**
     * Runs the intents the app sends to SshService and the prompts the service opens, accepting
     * the host key, until the condition holds (20 s at most).
     */
    private void pump(BooleanSupplier done) throws InterruptedException {
        // Deadline 20 seconds from now; once it passes, the assertion fails the test instead of
        // looping forever.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            mHost.deliverServiceCommands();
            Intent intent;
            // Drains every started activity. Only SshUserInfoActivity intents are built and
            // answered, and the others are dropped.
            while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
                if (isFor(intent, SshUserInfoActivity.class)) {
                    Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                    DrawerScreens.idle();
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    // Presses the positive button only on an AlertDialog that is showing, so a
                    // dialog that was already dismissed is not clicked again.
                    if (dialog instanceof AlertDialog && dialog.isShowing()) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    }
                }
            }
            ShadowLooper.idleMainLooper();
            // The short sleep gives background socket and SSH threads time to work before the
            // condition is checked again.
            Thread.sleep(20);
        }
    }

    private static boolean isFor(Intent intent, Class<?> component) {
        // Implicit intents have no component, so they never match.
        return intent.getComponent() != null && component.getName().equals(intent.getComponent().getClassName());
    }

    private static void assertEcho(Socket socket) throws IOException {
        // Closes the socket it is given, so each socket can be checked only once.
        try (Socket s = socket) {
            // A 10-second read timeout makes a broken forward fail the test instead of hanging it.
            s.setSoTimeout(10000);
            s.getOutputStream().write("ping".getBytes());
            byte[] back = new byte[4];
            new DataInputStream(s.getInputStream()).readFully(back);
            assertEquals("ping", new String(back));
        }
    }

    /**
     * Accepts clients until mEcho is closed, which makes accept throw and ends the loop. Each
     * client gets its own thread that writes back whatever it reads until end of stream, when read
     * returns -1.
     */
    private void echo() {
        while (true) {
            Socket client;
            try {
                client = mEcho.accept();
            } catch (IOException closed) {
                return;
            }
            new Thread(() -> {
                try (Socket c = client) {
                    InputStream in = c.getInputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        c.getOutputStream().write(buffer, 0, n);
                    }
                } catch (IOException ignored) {
                }
            }).start();
        }
    }

    private static int freePort() throws IOException {
        // Binds port 0 to learn a free port number, then closes the socket so the rule can bind
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private Fragment current() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private PFRulesFragment list() {
        return (PFRulesFragment) current();
    }

    /** The action mode a long press started (the screen keeps it in a private field). */
    private static ActionMode actionMode(PFRulesFragment fragment) throws Exception {
        Field field = BaseFloatingButtonFragment.class.getDeclaredField("mActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(fragment);
    }

    /**
     * Depth-first search that returns the view itself if it is an AdapterView, otherwise the first
     * one among its descendants. It returns null if there is none, including when the view is
     * null.
     */
    private static AdapterView<?> grid(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = grid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
