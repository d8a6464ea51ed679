/*
 * Walks key management from the app's start, through the Identities screen's floating buttons. It
 * covers generating an RSA key, importing PEM and PuTTY files from external storage, pasting a key
 * from the clipboard, and refusing passphrases that differ. The generation test goes on to save
 * hosts in the host editor and export the key over a password login into the server's
 * authorized_keys. It then builds an identity holding the key, exports again through a host that
 * logs in with only that identity, and deletes the key after confirming. Activities started by
 * buttons are only recorded by the shadow, so each one is taken from the started intent, checked
 * and built with Robolectric; every tap is followed by idling the main looper.
 */
package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.containers.BaseFloatingButtonFragment;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.keymanager.tool.KeyTool;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Keys and identities from the app's start: the Identities screen's buttons, the key screens they
 * open, the host editor, and a login to TestSshServer with the exported key.
 */
@RunWith(RobolectricTestRunner.class)
public class SshKeysTest {

    /**
     * The drawer activity all screens are opened in; key screens started from it are separate
     * activities built by startFromFab.
     */
    private SshNavigationDrawerActivity mActivity;

    @Before
    public void start() {
        // Each test starts the drawer activity anew, so no screen carries over between tests.
        Device.withAndroidId();
        mActivity = DrawerScreens.start();
    }

    @Test
    public void generatedKeyIsExportedAndLogsInThroughAnIdentityPickedInTheHostEditor() throws Exception {
        try (TestSshServer server = new TestSshServer()) {
            openScreen(R.string.fragment_identity_title);
            SshKeyGenActivity generator = startFromFab(R.string.generate_new_key, SshKeyGenActivity.class);
            type(generator, R.id.name_key, "laptop");
            // 2048 is checked again through KeyTool after saving.
            type(generator, R.id.size_key, "2048");
            type(generator, R.id.pass_phrase, "pw");
            type(generator, R.id.pass_phrase_repeat, "pw");
            shadowOf(generator).clickMenuItem(R.id.generate_key);
            // Generation ends by finishing the activity, so finishing is the sign that the key is
            // stored.
            Device.waitFor(generator::isFinishing);

            SshKeyItem item = listedKey("laptop");
            assertEquals("RSA", item.getType());
            // The list item's id is the local id in the key table, which gives the stored model
            // and its passphrase.
            SshKeyDBModel key = SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(item.getId());
            assertEquals("pw", key.getPassphrase());
            KeyTool keyTool = new KeyTool(key);
            // The stored private key is parsed back to confirm that the size typed above took
            // effect.
            keyTool.parsePrivateKey();
            assertEquals(2048, keyTool.getKeySize());

            // Exported over a password login, from the key's own menu.
            Host passwordHost = saveHostInEditor("by password", server.getPort(), TestSshServer.PASSWORD, null);
            SshKeyExpActivity exporter = exportFromList(item);
            exportTo(exporter, passwordHost);
            String authorized = new String(Files.readAllBytes(server.home.resolve(".ssh/authorized_keys")));
            // A public key line reads type, key body and comment separated by spaces; index 1 is
            // the body, so the check ignores the type and comment.
            assertTrue(authorized.contains(key.getPublicKey().trim().split(" ")[1]));

            // An identity with the key, picked in the host editor, logs in by the key alone.
            clickFab(R.string.new_identity);
            View identityEditor = currentFragment().getView();
            ((EditText) identityEditor.findViewById(R.id.title_edit_text)).setText("laptop identity");
            ((EditText) identityEditor.findViewById(R.id.username_edit_text)).setText(TestSshServer.USER);
            // The attach button opens a popup of keys, and pickFromPopup chooses one by title.
            identityEditor.findViewById(R.id.attach_key_image_button).performClick();
            pickFromPopup("laptop");
            shadowOf(mActivity).clickMenuItem(R.id.menu_edit_save_ssh_identity);
            idle();
            // With an identity, the editor gets no username or password, so the host authenticates
            // only through the identity.
            Host keyHost = saveHostInEditor("by key", server.getPort(), null, "laptop identity");
            // The host's authentication resolves to the very private key stored for the generated
            // item.
            assertEquals(key.getPrivateKey(), keyHost.getAuthentication().getSshKey().getPrivateKey());
            // This export connects as keyHost, so the success toast that exportTo asserts shows
            // that the key login worked.
            exportTo(exportFromList(item), keyHost);

            // The key is used by a host, so deleting it asks first.
            selectionMenu(item, R.id.delete);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(confirm.isShowing());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(SAFactory.getInstance().getSshKeyDBAdapter().getStorageKeysItemListView().stream()
                    .noneMatch(listed -> listed.getTitle().equals("laptop")));
        }
    }

    @Test
    public void pemAndPuttyKeyFilesAreImportedFromStorageAndAKeyIsPasted() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // One file sits in a subfolder; the import list must still show both, as the assertion of
        // 2 rows requires.
        copyResource("id_rsa_pem", new File(storage, "keys/id_rsa_pem"));
        copyResource("id_rsa.ppk", new File(storage, "id_rsa.ppk"));
        openScreen(R.string.fragment_identity_title);

        for (String name : new String[]{"id_rsa_pem", "id_rsa.ppk"}) {
            SshKeyManagerChangeActivity importer = startFromFab(R.string.import_key, SshKeyManagerChangeActivity.class);
            // The import screen opens with a dialog listing key files found in storage.
            Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ListView found = ShadowAlertDialog.getLatestAlertDialog().getListView();
            assertEquals(2, found.getCount());
            // The row is chosen by path ending: for "id_rsa.ppk", row 0 is taken only if its text
            // ends with that name, otherwise row 1.
            int position = ((String) found.getItemAtPosition(0)).endsWith(name) ? 0 : 1;
            shadowOf(found).performItemClick(position);
            idle();
            // The PEM key is encrypted: a wrong passphrase is refused, the right one is saved.
            if (name.equals("id_rsa_pem")) {
                // With a wrong passphrase, save leaves the screen open; the correct one then lets
                // the save below finish it.
                type(importer, R.id.key_change_passphrase, "wrong");
                shadowOf(importer).clickMenuItem(R.id.key_change_save);
                assertFalse(importer.isFinishing());
                type(importer, R.id.key_change_passphrase, "import-pass");
            }
            shadowOf(importer).clickMenuItem(R.id.key_change_save);
            assertTrue(importer.isFinishing());
            idle();
            assertEquals("RSA", listedKey(name).getType());
            // Clears the recorded dialogs, so the next pass waits for a newly shown dialog and not
            // this one.
            ShadowAlertDialog.reset();
        }

        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The PuTTY file's text is what the paste screen reads; like the import above, it needs no
        // passphrase.
        clipboard.setPrimaryClip(ClipData.newPlainText("key", new String(Files.readAllBytes(new File(storage, "id_rsa.ppk").toPath()))));
        SshKeyManagerChangeActivity paster = startFromFab(R.string.paste_dialog_title, SshKeyManagerChangeActivity.class);
        type(paster, R.id.key_change_title, "pasted");
        shadowOf(paster).clickMenuItem(R.id.key_change_save);
        assertTrue(paster.isFinishing());
        idle();
        assertEquals("RSA", listedKey("pasted").getType());
    }

    @Test
    public void generatorRefusesPassphrasesThatDiffer() {
        openScreen(R.string.fragment_identity_title);
        SshKeyGenActivity generator = startFromFab(R.string.generate_new_key, SshKeyGenActivity.class);
        type(generator, R.id.name_key, "mismatch");
        type(generator, R.id.pass_phrase, "one");
        type(generator, R.id.pass_phrase_repeat, "two");
        shadowOf(generator).clickMenuItem(R.id.generate_key);
        idle();
        // Refused on three counts: the toast, the screen staying open, and no key stored under the
        // name.
        assertEquals(generator.getString(R.string.Passphrases_are_different), ShadowToast.getTextOfLatestToast());
        assertFalse(generator.isFinishing());
        assertFalse(SAFactory.getInstance().getSshKeyDBAdapter().isSshKeyExists("mismatch"));
    }

    // ---------------------------------------------------------------------------------------
    private static void idle() {
        // Runs main looper tasks, including those posted up to 500 ms ahead, so short delayed
        // posts also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Fragment currentFragment() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void openScreen(int labelId) {
        DrawerScreens.open(mActivity, labelId);
        // Confirms that the drawer really switched, by the label the new fragment reports.
        assertEquals(labelId, ((Viewable) currentFragment()).getLabelId());
    }

    private void clickFab(int titleId) {
        // Floating buttons are told apart by their titles, so the view tree is searched for the
        // localized title.
        FloatingActionButton fab = findFab(currentFragment().getView(), mActivity.getString(titleId));
        assertNotNull(fab);
        fab.performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first button with that title, or null if none has it.
     */
    private static FloatingActionButton findFab(View view, String title) {
        if (view instanceof FloatingActionButton && title.equals(((FloatingActionButton) view).getTitle())) {
            return (FloatingActionButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FloatingActionButton found = findFab(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <T extends Activity> T startFromFab(int titleId, Class<T> type) {
        clickFab(titleId);
        // Consumes the recorded intent and checks that it targets the expected activity before
        // that activity is built.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume, so its views and menu are
        // ready.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private SshKeyItem listedKey(String title) {
        // Searches the current screen's adapter, comparing titles only on key rows; a missing
        // title fails the test.
        ListAdapter adapter = ((BaseFloatingButtonFragment) currentFragment()).getBaseAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SshKeyItem && title.equals(((SshKeyItem) item).getTitle())) {
                return (SshKeyItem) item;
            }
        }
        throw new AssertionError("key not listed: " + title);
    }

    /** Picks the row with that text from the drop-down list on screen. */
    private static void pickFromPopup(String text) {
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Starts after the header rows; items are either keys or identities and are compared by
        // title.
        ListView list = (ListView) popup.getContentView();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (text.equals(item instanceof SshKeyItem ? ((SshKeyItem) item).getTitle() : ((SshIdentity) item).getTitle())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("not in the list: " + text);
    }

    /** New host from the Hosts screen's button: address, port, then a password or an identity. */
    private Host saveHostInEditor(String alias, int port, String password, String identity) {
        openScreen(R.string.hosts_and_groups);
        clickFab(R.string.new_host);
        View editor = currentFragment().getView();
        ((EditText) editor.findViewById(R.id.connection_name)).setText(alias);
        ((EditText) editor.findViewById(R.id.host)).setText("127.0.0.1");
        ((EditText) editor.findViewById(R.id.port)).setText(String.valueOf(port));
        if (identity == null) {
            ((EditText) editor.findViewById(R.id.username)).setText(TestSshServer.USER);
            ((EditText) editor.findViewById(R.id.password)).setText(password);
        } else {
            editor.findViewById(R.id.browse_identity_btn).performClick();
            pickFromPopup(identity);
        }
        shadowOf(mActivity).clickMenuItem(R.id.action_item_save_connection);
        idle();
        for (Host host : SAFactory.getInstance().getHostDBAdapter().getItemsForBaseAdapter()) {
            if (alias.equals(host.getAlias())) {
                return host;
            }
        }
        throw new AssertionError("host not saved: " + alias);
    }

    private SshKeyExpActivity exportFromList(SshKeyItem item) throws Exception {
        // The export action starts SshKeyExpActivity, and its intent is taken from the activity
        // shadow.
        selectionMenu(item, R.id.action_key_export);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        return Robolectric.buildActivity(SshKeyExpActivity.class, intent).setup().get();
    }

    /** Long-press on the key in the Identities screen, then an item of the selection menu. */
    private void selectionMenu(SshKeyItem item, int actionId) throws Exception {
        openScreen(R.string.fragment_identity_title);
        BaseFloatingButtonFragment fragment = (BaseFloatingButtonFragment) currentFragment();
        // The row is matched by key id and long-pressed by calling the listener directly, which
        // starts the fragment's selection.
        AbsListView grid = (AbsListView) fragment.getView().findViewById(R.id.stickyGrid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i) instanceof SshKeyItem && ((SshKeyItem) grid.getItemAtPosition(i)).getId() == item.getId()) {
                grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, grid.getItemIdAtPosition(i));
            }
        }
        // The selection menu's items sit in its overflow; they are reached through the mode's menu.
        Field modeField = BaseFloatingButtonFragment.class.getDeclaredField("mActionMode");
        modeField.setAccessible(true);
        ActionMode mode = (ActionMode) modeField.get(fragment);
        mode.getMenu().performIdentifierAction(actionId, 0);
        idle();
    }

    /** Taps the host in the export screen and says yes to its host key. */
    private static void exportTo(SshKeyExpActivity exporter, Host host) throws Exception {
        ListView hosts = (ListView) exporter.findViewById(R.id.key_exp_hosts);
        for (int i = 0; i < hosts.getCount(); i++) {
            // The export list's rows are the hosts' header texts, so the row is matched by that
            // text.
            if (host.getHeaderText().equals(hosts.getItemAtPosition(i))) {
                shadowOf(hosts).performItemClick(i);
            }
        }
        // Each poll confirms any dialog that is showing, such as the host key question. The wait
        // ends on finishing or on a failure toast, so a failed export stops early and fails the
        // assertion below.
        Device.waitFor(() -> {
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            if (question != null && question.isShowing()) {
                question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            String toast = ShadowToast.getTextOfLatestToast();
            return exporter.isFinishing() || (toast != null && toast.startsWith("Key export failed"));
        });
        assertEquals(exporter.getString(R.string.ssh_key_exported_toast_text), ShadowToast.getTextOfLatestToast());
    }

    private static void copyResource(String name, File target) throws Exception {
        // Makes the target's folders, such as keys under storage.
        target.getParentFile().mkdirs();
        try (InputStream in = SshKeysTest.class.getResourceAsStream(name)) {
            // REPLACE_EXISTING keeps the copy from throwing when the file is already in storage.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
