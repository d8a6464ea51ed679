/*
 * Robolectric tests that save two hosts through HostManager before each test, one with a deploy
 * identity and a frontend tag and one in the servers group, then start the drawer activity through
 * DrawerScreens and check what the Hosts grid shows. One test opens the group by a tap and leaves
 * it with Back; the other types queries into the toolbar SearchView. The static helpers at the end
 * read and tap grid cells by title, and each step that changes the screen is followed by
 * DrawerScreens.idle before the grid is read.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Application;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.managers.HostManager;
import com.server.auditor.ssh.client.utils.managers.TagManager;

/**
 * The Hosts screen as the app shows it at start: the hosts and groups saved through the managers,
 * a group opened by a tap and left with Back, and the toolbar search.
 */
@RunWith(RobolectricTestRunner.class)
public class HostsScreenTest {

    @Before
    public void setUp() throws Exception {
        // Preferences are written on the Application from Device.withAndroidId before any host is
        // saved.
        returningUser(Device.withAndroidId());
        HostManager hostManager = new HostManager();
        // The int addHost returns is passed on as the host key when the tag is saved.
        int web = hostManager.addHost(new Host("web.example.org", "",
                new SshConfig(null, null, null, null, new SshIdentity("deploy", "", null, false)), null));
        TagManager.saveTagToDataBase(web, Arrays.asList(new TagDBModel("frontend")));
        hostManager.addHost(new Host("db.example.org", "", null, new GroupDBModel("servers")));
    }

    /**
     * A user who has used the app before: the what's new notes were confirmed and the purchase
     * screen was offered a few days ago.
     */
    public static void returningUser(Application app) throws Exception {
        // The back-dating is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms; commit writes
        // synchronously, so the values are stored before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("last_installed_version_code", CommonUtils.getCurrentVersionCode(app))
                .putLong("date_shown_purchase_screen", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000)
                .commit();
    }

    @Test
    public void startShowsSavedHostsAndGroupsAndATappedGroupListsItsHosts() {
        SshNavigationDrawerActivity activity = DrawerScreens.start();
        // Expected order puts the group first, then hosts in save order; the web host title joins
        // the identity username and address, while the db host, saved with no config, shows its
        // address alone.
        assertEquals(Arrays.asList("servers", "deploy@web.example.org", "db.example.org"), titles(activity));

        tap(activity, "servers");
        // Inside the group only the host saved with the servers GroupDBModel is listed, and the
        // path header holds the trail as three title cells.
        assertEquals(Arrays.asList("db.example.org"), titles(activity));
        assertEquals(Arrays.asList("Hosts", ">", "servers"), texts((ViewGroup) activity.findViewById(R.id.path_header)));

        // Back goes up to the top level first and leaves the app open.
        activity.onBackPressed();
        DrawerScreens.idle();
        assertEquals(Arrays.asList("servers", "deploy@web.example.org", "db.example.org"), titles(activity));
        // Back left the group rather than the activity.
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void searchNarrowsTheList() {
        SshNavigationDrawerActivity activity = DrawerScreens.start();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The action view is expanded before its SearchView takes a query; setQuery with false
        // changes the text without submitting.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("deploy", false);
        DrawerScreens.idle();
        assertEquals(Arrays.asList("deploy@web.example.org"), titles(activity));

        ((SearchView) search.getActionView()).setQuery("serv", false);
        DrawerScreens.idle();
        // Only the group title is expected here, so db.example.org inside it is not listed at the
        // top level.
        assertEquals(Arrays.asList("servers"), titles(activity));

        ((SearchView) search.getActionView()).setQuery("nothing-like-this", false);
        DrawerScreens.idle();
        // With no match the empty view shows the no_search_elements string.
        assertEquals(activity.getString(R.string.no_search_elements),
                ((TextView) activity.findViewById(R.id.text_empty)).getText().toString());

        search.collapseActionView();
        DrawerScreens.idle();
        assertEquals(3, titles(activity).size());
    }

    /** The titles of the cells the Hosts grid shows, in order. */
    public static List<String> titles(SshNavigationDrawerActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.stickyGrid);
        List<String> titles = new ArrayList<>();
        // getChildCount counts only cells the grid has laid out, so titles outside them are not
        // returned; children without the title view are skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.tv_group_base_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Taps the grid cell with the given title. */
    public static void tap(SshNavigationDrawerActivity activity, String title) {
        GridView grid = (GridView) activity.findViewById(R.id.stickyGrid);
        View cell = cell(grid, title);
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        DrawerScreens.idle();
    }

    /** Presses and holds the grid cell with the given title. */
    public static void longPress(SshNavigationDrawerActivity activity, String title) {
        GridView grid = (GridView) activity.findViewById(R.id.stickyGrid);
        View cell = cell(grid, title);
        int position = grid.getPositionForView(cell);
        // The long click listener is called directly; if the grid has none, this throws
        // NullPointerException.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, grid.getItemIdAtPosition(position));
        DrawerScreens.idle();
    }

    private static View cell(GridView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.tv_group_base_title);
            if (text != null && title.equals(text.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        // The first laid-out cell with an equal title is returned; otherwise AssertionError names
        // the title in the test failure.
        throw new AssertionError("no cell " + title);
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every header child is read as having a path_title view, separators included, which
            // is how ">" appears in the expected list.
            texts.add(((TextView) group.getChildAt(i).findViewById(R.id.path_title)).getText().toString());
        }
        return texts;
    }
}
