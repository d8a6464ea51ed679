/*
 * Drives the app's navigation drawer in Robolectric tests the way a user would. startApp builds
 * the launcher activity through its whole setup and drains the main looper. open and openAccount
 * then open the drawer, click a row and let the slide finish. settle advances the slide by drawing
 * the root view into an off-screen bitmap while stepping the looper clock, and idle is the shared
 * wait that every step ends with. find walks a view tree depth first, and actionMenu uses it to
 * reach the menu of the current action mode.
 */
package com.server.auditor.ssh.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Test help: starts the app as its launcher does and picks screens from its drawer as a user does.
 */
public final class DrawerScreens {

    private DrawerScreens() {
    }

    /**
     * Returns only the activity and drops its controller, so a caller of start cannot later pause
     * or stop the app.
     */
    public static SshNavigationDrawerActivity start() {
        return startApp().get();
    }

    /** Starts the app as its launcher does, keeping the controller to move it to the background. */
    public static ActivityController<SshNavigationDrawerActivity> startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SshNavigationDrawerActivity> app =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class, launch).setup();
        // Runs the tasks that setup posted, so the caller sees the screen after they are done.
        idle();
        return app;
    }

    /** Opens the drawer, clicks the row labelled labelId and lets the drawer close. */
    public static void open(SshNavigationDrawerActivity activity, int labelId) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The drawer list is searched only after the open slide has finished, so its rows are laid
        // out as children that can be clicked.
        settle(drawer.getRootView());
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.left_drawer_list)).getWrappedList();
        // Rows are matched by the label resource id of their Viewable item, not by their text;
        // items that are not Viewable are passed over.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Viewable && ((Viewable) item).getLabelId() == labelId) {
                // getChildAt counts only the visible children, so the adapter position is shifted
                // by the first visible one: position 5 with first visible 2 is child 3. A row
                // scrolled out of view gives null here.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                settle(drawer.getRootView());
                return;
            }
        }
        // getString turns the resource id into its text, so the failure names the missing label.
        throw new AssertionError("no drawer row " + activity.getString(labelId));
    }

    /** Opens the drawer, clicks its account row (above the screen rows) and lets the drawer close. */
    public static void openAccount(SshNavigationDrawerActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer.getRootView());
        ((View) activity.findViewById(R.id.profile_spinner_text).getParent()).performClick();
        settle(drawer.getRootView());
    }

    /** The drawer slides only as it is drawn: it is drawn frame by frame until it rests. */
    private static void settle(View view) {
        // The bitmap takes the root view's current size, so the view must already be laid out: a
        // zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // 100 frames of 16 ms move the looper clock by 1.6 seconds in all, and each frame is drawn
        // so the drawer can work out its next slide offset.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            view.draw(canvas);
        }
        idle();
    }

    /** The menu of the action mode a long press on a list item started. */
    public static Menu actionMenu(Activity activity) {
        // The first search finds the action mode's context bar in the decor view and the second
        // finds the menu view inside it. A null from the first search makes the second return
        // null, so either missing piece ends in the assertion.
        ActionMenuView menuView = find(find(activity.getWindow().getDecorView(), ActionBarContextView.class), ActionMenuView.class);
        if (menuView == null) {
            throw new AssertionError("no action mode");
        }
        return menuView.getMenu();
    }

    /**
     * Pre-order search that returns the first view of the type, the starting view included. It
     * returns null when nothing matches, and also when the starting view is null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        // Runs every main-looper task that falls due within the next two seconds of its clock, so
        // delayed posts up to then also fire.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}
