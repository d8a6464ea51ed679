package com.server.auditor.ssh.client.fragments.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalActivity;
import com.server.auditor.ssh.client.utils.managers.GroupManager;
import com.server.auditor.ssh.client.utils.managers.HostManager;

/**
 * Hosts and groups made, changed and deleted from the Hosts screen through the editors, quick
 * connect, and a host made from an ssh:// link of another app.
 */
@RunWith(RobolectricTestRunner.class)
public class HostEditorTest {

    private SAFactory mFactory;
    /**
     * Local id of old.example.org, stored in setUp in group servers with no alias and no config.
     */
    private long mStoredHostId;

    @Before
    public void setUp() throws Exception {
        HostsScreenTest.returningUser(Device.withAndroidId());
        mFactory = SAFactory.getInstance();
        // addHost returns an int, widened here to the long field.
        mStoredHostId = new HostManager().addHost(new Host("old.example.org", "", null, new GroupDBModel("servers")));
    }

    @Test
    public void hostMadeInTheEditorShowsInItsGroupAndReadsBack() {
        SshNavigationDrawerActivity activity = DrawerScreens.start();
        // Opening servers first makes the new host land in that group.
        HostsScreenTest.tap(activity, "servers");
        fab(activity, R.string.new_host);

        type(activity, R.id.host, "new.example.org");
        type(activity, R.id.port, "2222");
        type(activity, R.id.username, "root");
        type(activity, R.id.password, "secret");
        activity.findViewById(R.id.tags_chooser_btn).performClick();
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        // Each tag is typed into the search field and added; the dialog's positive button then
        // applies both.
        for (String tag : Arrays.asList("web", "db")) {
            ((EditText) tags.findViewById(R.id.search_text)).setText(tag);
            tags.findViewById(R.id.add_item).performClick();
        }
        tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.charset_button).performClick();
        ShadowAlertDialog charsets = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The charset is picked by its position in the dialog's item list, so the test does not
        // depend on the list's order.
        charsets.clickOnItem(Arrays.asList(charsets.getItems()).indexOf("ISO-8859-1"));
        activity.findViewById(R.id.font_settings_button).performClick();
        AlertDialog font = ShadowAlertDialog.getLatestAlertDialog();
        Spinner schemes = (Spinner) font.findViewById(R.id.spinner_color_scheme);
        // The last color scheme is picked and its name kept for the assertion, whatever the list
        // holds.
        schemes.setSelection(schemes.getCount() - 1);
        String scheme = schemes.getSelectedItem().toString();
        SeekBar fontSize = (SeekBar) font.findViewById(R.id.seekBar_font_size);
        // One DPAD_RIGHT press moves the seek bar up a step; the stored font size is expected to
        // be the progress plus 2, so progress 12 means size 14.
        fontSize.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int size = fontSize.getProgress() + 2;
        DrawerScreens.idle();
        font.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawerScreens.idle();
        save(activity);

        // Titles in list order: the setUp host has an empty alias and shows its address, while the
        // new one shows user@address:port.
        assertEquals(Arrays.asList("old.example.org", "root@new.example.org:2222"), HostsScreenTest.titles(activity));
        Host host = find("new.example.org");
        assertEquals(Integer.valueOf(2222), host.getPort());
        assertEquals("root", host.getUser());
        assertEquals("secret", host.getPassword());
        assertEquals("servers", host.getGroup().getTitle());
        assertEquals("ISO-8859-1", host.getCharset());
        assertEquals(scheme, host.getColorScheme());
        assertEquals(Integer.valueOf(size), host.getFontSize());
        assertEquals(new HashSet<>(Arrays.asList("web", "db")),
                new HashSet<>(mFactory.getTagDBAdapter().getTagsByHostId(host.getId())));
    }

    @Test
    public void editChangesTheHostAndMovesItToTheTopAndAnEmptyAddressIsRefused() {
        SshNavigationDrawerActivity activity = DrawerScreens.start();
        // A long press selects the host and shows the selection bar, whose edit item opens the
        // editor filled from the stored row.
        HostsScreenTest.longPress(activity, "old.example.org");
        activity.findViewById(R.id.edit).performClick();
        DrawerScreens.idle();
        assertEquals("old.example.org", ((EditText) activity.findViewById(R.id.host)).getText().toString());
        type(activity, R.id.connection_name, "renamed");
        type(activity, R.id.port, "2200");
        // Out of its group, to the top level: the first place of the group picker's path.
        activity.findViewById(R.id.quick_connect_group_add_btn).performClick();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) groups.findViewById(R.id.path_header)).getChildAt(0).performClick();
        // The path header's first entry is the top level, so confirming moves the host out of
        // servers; afterwards the screen lists the group and the renamed host side by side, and
        // the host's group is null.
        groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawerScreens.idle();
        save(activity);
        assertEquals(Arrays.asList("servers", "renamed"), HostsScreenTest.titles(activity));
        Host host = mFactory.getHostDBAdapter().getApplicationModel(mStoredHostId);
        assertEquals("renamed", host.getAlias());
        assertEquals(Integer.valueOf(2200), host.getPort());
        assertNull(host.getGroup());

        fab(activity, R.string.new_host);
        type(activity, R.id.username, "root");
        // A new host with a user but no address is refused: the error toast shows, the editor
        // stays open and the count of hosts stays at 1.
        save(activity);
        assertEquals(activity.getString(R.string.error_you_have_not_host_in_connection), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.host));
        assertEquals(1, mFactory.getHostDBAdapter().getItemsForBaseAdapter().size());
    }

    @Test
    public void aGroupPickedAfterTypingKeepsTheTypedUserAndPassword() {
        // The group staff carries its own identity, deploy/group-pw, which must not replace what
        // was typed before the group was picked.
        new GroupManager(RuntimeEnvironment.getApplication(), groupId -> { }, mFactory.getSyncServiceHelper())
                .saveGroupToDataBase(new GroupDBModel("staff", new SshConfig(null, null, null, null,
                new SshIdentity("deploy", "group-pw", null, false)), null));
        SshNavigationDrawerActivity activity = DrawerScreens.start();
        fab(activity, R.string.new_host);
        type(activity, R.id.host, "typed.example.org");
        type(activity, R.id.username, "root");
        type(activity, R.id.password, "secret");
        activity.findViewById(R.id.quick_connect_group_add_btn).performClick();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) groups.findViewById(R.id.item_list);
        // The row is found by its title, so the order of the picker's list does not matter.
        for (int i = 0; i < list.getCount(); i++) {
            if ("staff".equals(((GroupDBModel) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(null, i, 0);
            }
        }
        groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawerScreens.idle();
        save(activity);
        Host host = find("typed.example.org");
        assertEquals("staff", host.getGroup().getTitle());
        assertEquals("root", host.getUser());
        assertEquals("secret", host.getPassword());
    }

    @Test
    public void groupsAreMadeNestedRenamedAndDeletedWithTheirHostsAfterAsking() {
        SshNavigationDrawerActivity activity = DrawerScreens.start();
        HostsScreenTest.tap(activity, "servers");
        fab(activity, R.string.new_group);
        type(activity, R.id.connection_name, "databases");
        save(activity);
        // The nested group is listed before the host inside servers.
        assertEquals(Arrays.asList("databases", "old.example.org"), HostsScreenTest.titles(activity));
        GroupDBModel nested = group("databases");
        // Made while inside servers, the new group's parent id is that of servers.
        assertEquals(group("servers").getIdInDatabase(), nested.getParentGroupId().longValue());

        HostsScreenTest.longPress(activity, "databases");
        activity.findViewById(R.id.edit).performClick();
        DrawerScreens.idle();
        type(activity, R.id.connection_name, "db");
        save(activity);
        assertEquals(Arrays.asList("db", "old.example.org"), HostsScreenTest.titles(activity));
        assertEquals("db", mFactory.getGroupDBAdapter().getItemByLocalId(nested.getIdInDatabase()).getTitle());

        // Back leaves servers for the top level, where servers itself can be long-pressed.
        activity.onBackPressed();
        DrawerScreens.idle();
        HostsScreenTest.longPress(activity, "servers");
        // Delete sits in the selection bar or its overflow; the assertion fails when
        // actionModeItem finds it nowhere.
        assertTrue(actionModeItem(activity.getWindow().getDecorView(), R.id.delete));
        DrawerScreens.idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_message_warning_delete_group),
                Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawerScreens.idle();
        // Confirming deletes servers together with the nested group and old.example.org inside it,
        // leaving no titles, hosts or groups.
        assertEquals(0, HostsScreenTest.titles(activity).size());
        assertEquals(0, mFactory.getHostDBAdapter().getItemsForBaseAdapter().size());
        assertEquals(0, mFactory.getGroupDBAdapter().getItemListWhichNotDeleted().size());
    }

    @Test
    public void quickConnectOpensATerminalWithoutSavingAHost() {
        SshNavigationDrawerActivity activity = DrawerScreens.start();
        DrawerScreens.open(activity, R.string.quick_connect);
        type(activity, R.id.host, "quick.example.org");
        type(activity, R.id.username, "guest");
        save(activity);
        // The terminal gets the host as the parcelable extra parameter_connection.
        Intent terminal = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SshTerminalActivity.class.getName(), terminal.getComponent().getClassName());
        assertEquals("quick.example.org", ((Host) terminal.getParcelableExtra("parameter_connection")).getHost());
        // Still only the setUp host is stored, so quick connect saved nothing.
        assertEquals(1, mFactory.getHostDBAdapter().getItemsForBaseAdapter().size());
    }

    @Test
    public void sshLinkMakesAHostOnceAndConnects() {
        // User alice and port 2200 come from the link; the host is put in a group, and tagged,
        // with the title ConnectBot.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://alice@link.example.org:2200"));
        ActivityController<SshNavigationDrawerActivity> controller =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class, link).setup();
        SshNavigationDrawerActivity activity = controller.get();
        DrawerScreens.idle();
        Host host = find("link.example.org");
        assertEquals("alice", host.getUser());
        assertEquals(Integer.valueOf(2200), host.getPort());
        assertEquals("ConnectBot", host.getGroup().getTitle());
        assertEquals(Arrays.asList("ConnectBot"), mFactory.getTagDBAdapter().getTagsByHostId(host.getId()));
        assertTrue(HostsScreenTest.titles(activity).contains("ConnectBot"));
        Intent terminal = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SshTerminalActivity.class.getName(), terminal.getComponent().getClassName());

        // The same link again reuses the stored host.
        controller.newIntent(link);
        DrawerScreens.idle();
        // Two hosts, the setUp one and the link's, so the same link found its stored host rather
        // than adding another.
        assertEquals(2, mFactory.getHostDBAdapter().getItemsForBaseAdapter().size());

        // A link without a port is port 22; the saved host at that address has no user, so is not it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://bob@old.example.org")));
        DrawerScreens.idle();
        assertEquals(3, mFactory.getHostDBAdapter().getItemsForBaseAdapter().size());
        assertEquals(Integer.valueOf(22), mFactory.getHostDBAdapter().getItemsForBaseAdapter().stream()
                .filter(saved -> "bob".equals(saved.getUser())).findFirst().get().getPort());
    }

    /**
     * Expands the floating menu and clicks the button whose title is the given string; fails with
     * the missing title when no button matches.
     */
    private static void fab(SshNavigationDrawerActivity activity, int titleId) {
        FloatingActionsMenu menu = (FloatingActionsMenu) activity.findViewById(R.id.floating_actions_menu);
        menu.expand();
        DrawerScreens.idle();
        // The menu dims the screen but leaves the list in place under it.
        assertTrue(activity.findViewById(R.id.content_frame).getHeight() > 0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton
                    && activity.getString(titleId).equals(((FloatingActionButton) child).getTitle())) {
                child.performClick();
                DrawerScreens.idle();
                return;
            }
        }
        throw new AssertionError("no button " + activity.getString(titleId));
    }

    /** Picks the item from the selection bar, from its overflow where it has no room. */
    private static boolean actionModeItem(View view, int id) {
        // Searches the view tree depth first and stops at the first ActionMenuView whose menu has
        // the id; false means no such menu was found anywhere below the view.
        if (view instanceof ActionMenuView && ((ActionMenuView) view).getMenu().findItem(id) != null) {
            ((ActionMenuView) view).getMenu().performIdentifierAction(id, 0);
            DrawerScreens.idle();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (actionModeItem(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the text directly, with no key events, so only text watchers see the change.
     */
    private static void type(SshNavigationDrawerActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The editors' save button in the toolbar. */
    private static void save(SshNavigationDrawerActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Checking that save is visible first makes a missing save item fail the test instead of
        // the action doing nothing.
        assertTrue(toolbar.getMenu().findItem(R.id.action_item_save_connection).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_item_save_connection, 0);
        DrawerScreens.idle();
    }

    /**
     * Returns the first stored host with exactly that address, or fails the test if there is none.
     */
    private Host find(String address) {
        for (Host host : mFactory.getHostDBAdapter().getItemsForBaseAdapter()) {
            if (address.equals(host.getHost())) {
                return host;
            }
        }
        throw new AssertionError("no host " + address);
    }

    private GroupDBModel group(String title) {
        // Deleted groups are left out, and the first group with the title wins.
        List<GroupDBModel> groups = mFactory.getGroupDBAdapter().getItemListWhichNotDeleted();
        for (GroupDBModel group : groups) {
            if (title.equals(group.getTitle())) {
                return group;
            }
        }
        throw new AssertionError("no group " + title);
    }
}
