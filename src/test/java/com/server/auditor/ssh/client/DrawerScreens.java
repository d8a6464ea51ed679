package com.server.auditor.ssh.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.nio.file.spi.FileSystemProvider;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Test help: starts the app as its launcher does and picks screens from its drawer as a user does.
 */
public final class DrawerScreens {

    private DrawerScreens() {
    }

    public static SshNavigationDrawerActivity start() {
        loadFileSystemProviders();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class, launch)
                .setup().get();
        idle();
        return activity;
    }

    /** Opens the drawer, clicks the row labelled labelId and lets the drawer close. */
    public static void open(SshNavigationDrawerActivity activity, int labelId) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer.getRootView());
        System.out.println("OPEN " + drawer.isDrawerOpen(GravityCompat.START)+" "+drawer.isDrawerVisible(GravityCompat.START));
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.left_drawer_list)).getWrappedList();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Viewable && ((Viewable) item).getLabelId() == labelId) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                System.out.println("CLICKED " + i + " " + row);
                settle(drawer.getRootView());
                System.out.println("OPEN " + drawer.isDrawerOpen(GravityCompat.START)+" "+drawer.isDrawerVisible(GravityCompat.START));
                return;
            }
        }
        throw new AssertionError("no drawer row " + activity.getString(labelId));
    }

    /**
     * Robolectric reads asset fonts through a jar file system, which makes the JDK list its file
     * system providers once; listed from inside the sandbox, the SSH server library's SFTP
     * provider fails to load. Listed once with the system class loader, the list is kept.
     */
    private static void loadFileSystemProviders() {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        thread.setContextClassLoader(ClassLoader.getSystemClassLoader());
        try {
            FileSystemProvider.installedProviders();
        } finally {
            thread.setContextClassLoader(loader);
        }
    }

    /** The drawer slides only as it is drawn: it is drawn frame by frame until it rests. */
    private static void settle(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            view.draw(canvas);
        }
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}
