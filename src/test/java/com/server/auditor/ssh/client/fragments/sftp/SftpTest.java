/*
 * Drives the drawer's SFTP screen end to end under Robolectric, with a TestSshServer as the remote
 * side and the JVM's external storage folder as the device side. setUp seeds both sides with files
 * and saves a host for the server. It then opens the screen, points the first pane at that host
 * and the second at Local, and waits until each pane lists its seeded entries. Each test acts only
 * through the panes' rows, selection menus, popups and dialogs, using the helpers below, and
 * checks the outcome on the real files of both sides. Every UI step is followed by
 * DrawerScreens.idle or a Device.waitFor poll, because listings and transfers are awaited rather
 * than assumed to be done.
 */
package com.server.auditor.ssh.client.fragments.sftp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import static com.server.auditor.ssh.client.DrawerScreens.find;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshServiceHost;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.managers.HostManager;
import com.valmenex.terminal.sftp.FileModel;
import com.valmenex.terminal.sftp.SftpSessionLocalChannel;

/**
 * The drawer's SFTP screen against the test SSH server: the first pane on a saved host of the
 * server, the second on the device's files; browsing, copying both ways, new folder, rename,
 * delete, and the app's dialog for a name that already exists.
 */
@RunWith(RobolectricTestRunner.class)
public class SftpTest {

    /**
     * A new server for each test, closed in tearDown; its home is the root the remote pane lists,
     * so the pane's "/docs" is home.resolve("docs").
     */
    private TestSshServer mServer;
    private SshNavigationDrawerActivity mActivity;
    /**
     * The SftpFragment's first pane, set in setUp; after pick it lists the server's home.
     */
    private SftpFileSystemFragment mRemote;
    /**
     * The SftpFragment's second pane, pointed at the device's files by pick(mLocal, "Local").
     */
    private SftpFileSystemFragment mLocal;
    /**
     * The folder the local pane starts on; files made here show up in names(mLocal).
     */
    private File mDevice;

    @Before
    public void setUp() throws Exception {
        mServer = new TestSshServer();
        // docs/notes.txt is the file that browseAndCopyBothWays copies down and
        // opensRemoteFileAndUploadsItBack edits.
        Files.createDirectories(mServer.home.resolve("docs"));
        Files.write(mServer.home.resolve("docs/notes.txt"), "remote notes\n".getBytes("UTF-8"));
        // The device's files as the local pane starts on them (its channel keeps the first
        // external storage folder of this JVM, as a process keeps it on a device).
        mDevice = new File(new SftpSessionLocalChannel().getHomePath());
        // The device folder outlives each test in this JVM, so the notes.txt copied down by an
        // earlier run is removed; otherwise the waitFor on names(mLocal) in browseAndCopyBothWays
        // could pass before any copy.
        new File(mDevice, "notes.txt").delete();
        new File(mDevice, "docs").mkdirs();
        Files.write(new File(mDevice, "docs/local.txt").toPath(), "local\n".getBytes("UTF-8"));
        // The bytes include 0, 255, LF and CR, so the byte-for-byte comparison after upload
        // catches any text-mode or charset conversion.
        Files.write(new File(mDevice, "upload.bin").toPath(), new byte[]{0, 1, 2, (byte) 255, 10, 13});

        Device.withAndroidId();
        // The alias "sftp host" is what pick looks for; the identity logs in with the server's
        // user and password.
        new HostManager().addHost(new Host("127.0.0.1", "sftp host", new SshConfig(mServer.getPort(), null, null, "UTF-8",
                new SshIdentity(TestSshServer.USER, TestSshServer.PASSWORD, null, false))));
        // The host's part: Android runs the app's SshService for those who bind to it.
        SshServiceHost host = new SshServiceHost(RuntimeEnvironment.getApplication(), mServer);

        mActivity = DrawerScreens.start();
        DrawerScreens.open(mActivity, R.string.fragment_tab_name_sftp);
        // The SFTP screen is the fragment in content_frame once the drawer has switched to it.
        SftpFragment sftp = (SftpFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        mRemote = sftp.mFirstFileSystemFragment;
        mLocal = sftp.mSecondFileSystemFragment;

        // Picking the host starts the connection, and its host key must be accepted before
        // anything is listed, so the waitFor for "docs" comes after acceptHostKey.
        pick(mRemote, "sftp host");
        host.acceptHostKey();
        Device.waitFor(() -> names(mRemote).contains("docs"));
        // The Local entry needs no host key, so its listing is awaited straight away.
        pick(mLocal, "Local");
        Device.waitFor(() -> names(mLocal).contains("upload.bin"));
    }

    @After
    public void tearDown() throws Exception {
        // setUp starts a new server every time, so each one is closed here.
        mServer.close();
    }

    @Test
    public void browseAndCopyBothWays() throws Exception {
        open(mRemote, "docs");
        Device.waitFor(() -> names(mRemote).contains("notes.txt"));
        // The path is reported relative to the server's home, not as a path on the host machine.
        assertEquals("/docs", mRemote.getCurrentPath());

        // A copy goes into the folder shown in the other pane, here /docs, which is why the upload
        // is looked for at docs/upload.bin.
        select(mLocal, "upload.bin", R.id.action_copy_file);
        Path uploaded = mServer.home.resolve("docs/upload.bin");
        Device.waitFor(() -> names(mRemote).contains("upload.bin"));
        assertArrayEquals(Files.readAllBytes(new File(mDevice, "upload.bin").toPath()), Files.readAllBytes(uploaded));

        // The other way round, the file lands in the local pane's current folder, the device root
        // that setUp cleared of notes.txt.
        select(mRemote, "notes.txt", R.id.action_copy_file);
        Device.waitFor(() -> names(mLocal).contains("notes.txt"));
        assertArrayEquals(Files.readAllBytes(mServer.home.resolve("docs/notes.txt")),
                Files.readAllBytes(new File(mDevice, "notes.txt").toPath()));
    }

    @Test
    public void opensRemoteFileAndUploadsItBack() throws Exception {
        open(mRemote, "docs");
        Device.waitFor(() -> names(mRemote).contains("notes.txt"));
        // Opening a file row shows a dialog without a text field, so answer(null) only confirms
        // it.
        open(mRemote, "notes.txt");
        answer(null);
        // peek leaves the intent in place so it can be read on the next line;
        // getNextStartedActivity then consumes it.
        Device.waitFor(() -> Shadows.shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent view = Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The ACTION_VIEW intent carries the path of the downloaded local copy, which must match
        // the remote content.
        File copy = new File(view.getData().getPath());
        assertEquals("remote notes\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

        // The other app edits the copy and returns; the app offers to upload it back.
        Files.write(copy.toPath(), "edited notes\n".getBytes("UTF-8"));
        // Hands the viewer's RESULT_OK back to the SFTP screen; the dialog it then shows is
        // confirmed by the next answer(null).
        Shadows.shadowOf(mActivity).receiveResult(view, android.app.Activity.RESULT_OK, null);
        DrawerScreens.idle();
        answer(null);
        Path remote = mServer.home.resolve("docs/notes.txt");
        // read gives an empty array while the file can't be read, so this poll keeps going instead
        // of throwing.
        Device.waitFor(() -> new String(read(remote)).equals("edited notes\n"));
    }

    @Test
    public void newFolderRenameDelete() throws Exception {
        // The header's quick actions button opens a popup whose items are matched by title.
        mRemote.getView().findViewById(R.id.header_editor_quick_actions).performClick();
        choosePopupItem(mActivity.getString(R.string.action_new_dir));
        // The typed name becomes the folder's name, created in the server's home because the pane
        // is still at the root.
        answer("made");
        Device.waitFor(() -> names(mRemote).contains("made"));
        assertTrue(Files.isDirectory(mServer.home.resolve("made")));

        // Rename is reached through the long-press selection menu; the checks below require the
        // old name gone and the new one still a directory.
        select(mRemote, "made", R.id.action_to_rename);
        answer("renamed");
        Device.waitFor(() -> names(mRemote).contains("renamed"));
        assertFalse(Files.exists(mServer.home.resolve("made")));
        assertTrue(Files.isDirectory(mServer.home.resolve("renamed")));

        // docs still holds notes.txt from setUp, so this deletes a folder that isn't empty, and
        // the whole folder must be gone.
        select(mRemote, "docs", R.id.action_delete_file);
        answer(null);
        Device.waitFor(() -> !names(mRemote).contains("docs"));
        assertFalse(Files.exists(mServer.home.resolve("docs")));
    }

    @Test
    public void aFolderThatFailsToOpenLeavesADeleteInTheFolderShown() throws Exception {
        // gone exists only long enough to be listed; it is deleted on the server before the pane
        // opens it, so that open fails.
        Files.createDirectories(mServer.home.resolve("docs/gone"));
        // A notes.txt in the home acts as a decoy with the same name as the file in docs.
        Files.write(mServer.home.resolve("notes.txt"), "home notes\n".getBytes("UTF-8"));
        open(mRemote, "docs");
        Device.waitFor(() -> names(mRemote).contains("gone"));
        Files.delete(mServer.home.resolve("docs/gone"));
        open(mRemote, "gone");

        // After the failed open the pane must still be on /docs, so this delete has to hit
        // docs/notes.txt and not the one in the home.
        select(mRemote, "notes.txt", R.id.action_delete_file);
        answer(null);
        Path shown = mServer.home.resolve("docs/notes.txt");
        Path home = mServer.home.resolve("notes.txt");
        // The wait ends when either file disappears, so a delete in the wrong folder fails the
        // assertions below instead of timing out.
        Device.waitFor(() -> !Files.exists(shown) || !Files.exists(home));
        assertTrue(Files.exists(home));
        assertFalse(Files.exists(shown));
    }

    @Test
    public void existingNameIsReportedByDialog() throws Exception {
        // The remote pane is at the root, where docs already exists, so copying the local docs
        // folder produces the app's name-clash dialog.
        select(mLocal, "docs", R.id.action_copy_file);
        // The latest dialog could be another one, so the wait also requires the Skip button of the
        // error dialog.
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonErrorSkip) != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(error).getMessage().toString().contains("docs"));
        // Skip leaves the folder as it is and goes on with what is inside it.
        error.findViewById(R.id.buttonErrorSkip).performClick();
        // local.txt was only on the device, so its arrival shows that Skip went on into the
        // folder's contents.
        Device.waitFor(() -> Files.exists(mServer.home.resolve("docs/local.txt")));
        assertEquals("local\n", new String(Files.readAllBytes(mServer.home.resolve("docs/local.txt")), "UTF-8"));
    }

    /** Opens the pane's host picker and taps the row of the connection with this alias. */
    private void pick(SftpFileSystemFragment pane, String alias) {
        // The button shows the host list inside the pane's container; find returns the AdapterView
        // found there.
        pane.getView().findViewById(R.id.open_hosts_btn).performClick();
        DrawerScreens.idle();
        AdapterView<?> grid = find(pane.getView().findViewById(R.id.container), AdapterView.class);
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            // Only SshConnection rows are compared, so rows of other types are skipped; the test
            // fails if no alias matches.
            if (item instanceof SshConnection && alias.equals(((SshConnection) item).getAlias())) {
                grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
                DrawerScreens.idle();
                return;
            }
        }
        fail("no host " + alias);
    }

    /** Taps a folder row. */
    private void open(SftpFileSystemFragment pane, String name) {
        // Also used for file rows, where the tap brings up a dialog instead of a listing.
        int position = names(pane).indexOf(name);
        pane.mListView.performItemClick(null, position, position);
        DrawerScreens.idle();
    }

    /** Long-presses a row, which starts the selection, and taps an action of its menu. */
    private void select(SftpFileSystemFragment pane, String name, int action) {
        int position = names(pane).indexOf(name);
        // The long-click listener is called directly with no row view; it opens the selection, and
        // the pane keeps it in mActionMode.
        pane.mListView.getOnItemLongClickListener().onItemLongClick(pane.mListView, null, position, position);
        DrawerScreens.idle();
        // The menu item is looked up in the selection's own menu and passed to the pane's handler,
        // so no toolbar view is needed.
        pane.onActionItemClicked(pane.mActionMode, pane.mActionMode.getMenu().findItem(action));
        DrawerScreens.idle();
    }

    /** Types into the latest dialog's field, if it has one, and taps its positive button. */
    private void answer(String text) {
        // This is the most recent dialog the app created, so callers must make sure the step
        // before them has shown one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            // The dialog's first EditText is found by searching its window's view tree.
            find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        }
        // Idling afterwards lets the confirmed work start before the caller polls for its effect.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawerScreens.idle();
    }

    /**
     * Picks a popup item by the text that its toString gives, failing the test when nothing
     * matches.
     */
    private void choosePopupItem(String title) {
        DrawerScreens.idle();
        // The latest popup of the whole application, which here is the one the quick actions
        // button just opened.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                DrawerScreens.idle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /**
     * Gives an empty array for a missing or unreadable file, so waitFor lambdas can poll a file
     * that is still being written.
     */
    private static byte[] read(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    /**
     * The names come from the pane's adapter and not from row views, so entries that aren't on
     * screen count too.
     */
    private static List<String> names(SftpFileSystemFragment pane) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pane.mFileListAdapter.getCount(); i++) {
            names.add(((FileModel) pane.mFileListAdapter.getItem(i)).getFileName());
        }
        return names;
    }
}
