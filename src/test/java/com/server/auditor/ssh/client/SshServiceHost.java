/*
 * Plays Android's side for terminal tests. The constructor creates one SshService and registers
 * its binder so the app's bindService reaches it, and deliverServiceCommands forwards startService
 * intents to that same instance. showTerminal and back move activities through their lifecycle
 * around a terminal screen, and mActivities records which of them are still alive. nextPrompt and
 * acceptHostKey build the prompt activities the app starts and answer them, and waitForScreen
 * polls the terminal buffer while delivering service commands. close must be called last.
 */
package com.server.auditor.ssh.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import com.server.auditor.ssh.client.ssh.FailConnectReceiver;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.ssh.SshUserInfoActivity;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalActivity;
import com.valmenex.terminal.BufferElementManager;
import com.valmenex.terminal.TerminalWidget;

/**
 * Test help, the host's part for terminals: Android creates the app's SshService for its binders
 * and hands it the app's startService intents, shows the terminal screens and prompts the app
 * starts, and pauses the screen under them.
 */
public final class SshServiceHost implements AutoCloseable {

    private final Application mApp;
    private final TestSshServer mServer;
    private final ServiceController<SshService> mService;
    /**
     * Screens still alive: each new terminal goes in front and the screen it came from goes at the
     * end, so close tears down the newest first.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    /** The server is the one the app connects to: on close, its sessions are waited for to end. */
    public SshServiceHost(Application app, TestSshServer server) {
        // Each test is a new process of the app, whose record of reported failures starts empty
        // (the sandbox keeps static fields from test to test).
        FailConnectReceiver.HANDLED_CONNECTIONS_IDS.clear();
        mApp = app;
        mServer = server;
        // The service is only created, not started; its commands arrive later through
        // deliverServiceCommands.
        mService = Robolectric.buildService(SshService.class).create();
        // From now on, binding to this component returns the binder from onBind without a real
        // binding taking place.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SshService.class),
                mService.get().onBind(new Intent(app, SshService.class)));
    }

    public SshService getService() {
        return mService.get();
    }

    /**
     * Shows the terminal screen the activity started, over the paused and stopped activity; the
     * window shown on top gets the input focus, so keys reach it.
     */
    public SshTerminalActivity showTerminal(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // The next activity started from the given screen must be the terminal; a null intent here
        // throws instead of failing the assertion.
        assertEquals(SshTerminalActivity.class.getName(), intent.getComponent().getClassName());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The screen underneath is paused and stopped before the terminal is built.
        instrumentation.callActivityOnPause(from);
        instrumentation.callActivityOnStop(from);
        SshTerminalActivity terminal = Robolectric.buildActivity(SshTerminalActivity.class, intent).setup().get();
        ((ShadowViewRootImpl) Shadow.extract(terminal.getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        mActivities.add(0, terminal);
        // The contains check keeps a screen from being listed twice when several terminals are
        // opened from it.
        if (!mActivities.contains(from)) {
            mActivities.add(from);
        }
        return terminal;
    }

    /** The user leaves the terminal with Back: it ends, the activity under it shows again, the session goes on. */
    public void back(SshTerminalActivity terminal, Activity to) {
        terminal.onBackPressed();
        DrawerScreens.idle();
        // Back must finish the terminal, or the test fails before any lifecycle call is made.
        assertTrue(terminal.isFinishing());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(terminal);
        instrumentation.callActivityOnStop(terminal);
        instrumentation.callActivityOnDestroy(terminal);
        mActivities.remove(terminal);
        // The screen underneath comes back through restart, start and resume, the path a stopped
        // activity takes when it returns.
        instrumentation.callActivityOnRestart(to);
        instrumentation.callActivityOnStart(to);
        instrumentation.callActivityOnResume(to);
        DrawerScreens.idle();
    }

    /** Shows the next prompt the app starts, as Android would, and checks its action. */
    public SshUserInfoActivity nextPrompt(String action) {
        // A one-element array lets the lambda hand its result out, because a lambda can only
        // capture effectively final locals.
        Intent[] prompt = new Intent[1];
        Device.waitFor(() -> {
            // Pending service commands are delivered on every poll, so a prompt that the service
            // starts in response can turn up in the same round.
            deliverServiceCommands();
            prompt[0] = Shadows.shadowOf(mApp).getNextStartedActivity();
            return prompt[0] != null;
        });
        assertEquals(action, prompt[0].getAction());
        // The prompt exists only as an intent until it is built and set up here.
        return Robolectric.buildActivity(SshUserInfoActivity.class, prompt[0]).setup().get();
    }

    /** Accepts the server's host key when the app asks for it. */
    public void acceptHostKey() {
        SshUserInfoActivity prompt = nextPrompt(SshUserInfoActivity.ACTION_PROMT_YES_NO);
        // The answer is the positive button of the latest alert dialog, which must come from the
        // prompt just shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawerScreens.idle();
        assertTrue(prompt.isFinishing());
    }

    /** Waits until the terminal's screen shows the text; the empty text waits for the prompt. */
    public void waitForScreen(SshTerminalActivity terminal, String text) {
        waitForScreen((TerminalWidget) terminal.findViewById(R.id.terminal_view), text);
    }

    public void waitForScreen(TerminalWidget widget, String text) {
        try {
            Device.waitFor(() -> {
                deliverServiceCommands();
                // The session must exist before the buffer can be read, and a blank screen never
                // counts, so an empty text waits until something is printed.
                return widget.getTerminalSession() != null && screen(widget).contains(text)
                        && !screen(widget).trim().isEmpty();
            });
        } catch (AssertionError e) {
            // On timeout the failure carries the screen as it was at that moment, or nothing when
            // no session was attached.
            throw new AssertionError("no " + text + " on the screen:\n"
                    + (widget.getTerminalSession() == null ? "" : screen(widget)), e);
        }
    }

    /** The text of the terminal's screen buffer, one line a row. */
    public static String screen(TerminalWidget widget) {
        StringBuilder text = new StringBuilder();
        // Every buffer element is turned into its character, and each row ends with a newline, the
        // last row included.
        for (long[] row : widget.getTerminalSession().getTerminalDisplay().getDisplayData()) {
            for (long element : row) {
                text.append(BufferElementManager.getChar(element));
            }
            text.append('\n');
        }
        return text.toString();
    }

    /** Hands the app's startService intents to the running SshService. */
    public void deliverServiceCommands() {
        Intent command;
        while ((command = Shadows.shadowOf(mApp).getNextStartedService()) != null) {
            if (command.getComponent() != null
                    && SshService.class.getName().equals(command.getComponent().getClassName())) {
                // onStartCommand is called directly on the one instance, with flags 0 and start id
                // 0.
                mService.get().onStartCommand(command, 0, 0);
            }
        }
    }

    /**
     * The app's process ends: Android destroys its screens and its service, which closes what is
     * open. The closed sessions' watchers then ask the service to close them again within half a
     * second; those requests die with the process and must not reach the next test's service,
     * where ids start at 1 again.
     */
    @Override
    public void close() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Terminals are paused and stopped before they are destroyed; the other screens were
        // already stopped by showTerminal and are only destroyed.
        for (Activity activity : mActivities) {
            if (activity instanceof SshTerminalActivity) {
                instrumentation.callActivityOnPause(activity);
                instrumentation.callActivityOnStop(activity);
            }
            instrumentation.callActivityOnDestroy(activity);
        }
        mService.destroy();
        // The test server must see every session closed after the service is destroyed.
        Device.waitFor(() -> mServer.getSessionCount() == 0);
        // The one-second window is twice the half second in which the watchers' late requests can
        // arrive.
        long end = System.currentTimeMillis() + 1000;
        Device.waitFor(() -> {
            while (Shadows.shadowOf(mApp).getNextStartedService() != null) {
                // dropped
            }
            // The condition depends only on the clock, so the poll keeps draining started-service
            // intents until the second has passed.
            return System.currentTimeMillis() > end;
        });
    }
}
