package com.server.auditor.ssh.client;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.shadows.ShadowAlertDialog;

import com.server.auditor.ssh.client.ssh.FailConnectReceiver;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.ssh.SshUserInfoActivity;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalActivity;
import com.valmenex.terminal.BufferElementManager;
import com.valmenex.terminal.TerminalWidget;

/**
 * Test help, the host's part for terminals: Android creates the app's SshService for its binders
 * and hands it the app's startService intents, shows the terminal screens the app starts, and
 * pauses the screen under them.
 */
public final class SshServiceHost implements AutoCloseable {

    private final Application mApp;
    private final ServiceController<SshService> mService;
    private final List<Activity> mActivities = new ArrayList<>();

    public SshServiceHost(Application app) {
        // Each test is a new process of the app, whose record of reported failures starts empty
        // (the sandbox keeps static fields from test to test).
        FailConnectReceiver.HANDLED_CONNECTIONS_IDS.clear();
        mApp = app;
        mService = Robolectric.buildService(SshService.class).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SshService.class),
                mService.get().onBind(new Intent(app, SshService.class)));
    }

    /** Shows the terminal screen the activity started, over the paused and stopped activity. */
    public SshTerminalActivity showTerminal(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(SshTerminalActivity.class.getName(), intent.getComponent().getClassName());
        SshTerminalActivity terminal = Robolectric.buildActivity(SshTerminalActivity.class, intent).setup().get();
        mActivities.add(0, terminal);
        if (!mActivities.contains(from)) {
            mActivities.add(from);
        }
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(from);
        instrumentation.callActivityOnStop(from);
        return terminal;
    }

    /** The user leaves the terminal with Back and is on the activity under it again. */
    public void back(SshTerminalActivity terminal, Activity to) {
        terminal.onBackPressed();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(to);
        instrumentation.callActivityOnStart(to);
        instrumentation.callActivityOnResume(to);
        DrawerScreens.idle();
    }

    /** Accepts the server's host key when the app asks for it. */
    public void acceptHostKey() {
        Intent[] prompt = new Intent[1];
        Device.waitFor(() -> {
            deliverServiceCommands();
            prompt[0] = Shadows.shadowOf(mApp).getNextStartedActivity();
            return prompt[0] != null;
        });
        assertEquals(SshUserInfoActivity.ACTION_PROMT_YES_NO, prompt[0].getAction());
        Robolectric.buildActivity(SshUserInfoActivity.class, prompt[0]).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawerScreens.idle();
    }

    /** Waits until the terminal's screen shows the text; the empty text waits for the prompt. */
    public void waitForScreen(SshTerminalActivity terminal, String text) {
        TerminalWidget widget = (TerminalWidget) terminal.findViewById(R.id.terminal_view);
        try {
            Device.waitFor(() -> {
                deliverServiceCommands();
                return widget.getTerminalSession() != null && screen(widget).contains(text)
                        && !screen(widget).trim().isEmpty();
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " on the screen:\n"
                    + (widget.getTerminalSession() == null ? "" : screen(widget)), e);
        }
    }

    private static String screen(TerminalWidget widget) {
        StringBuilder text = new StringBuilder();
        for (long[] row : widget.getTerminalSession().getTerminalDisplay().getDisplayData()) {
            for (long element : row) {
                text.append(BufferElementManager.getChar(element));
            }
            text.append('\n');
        }
        return text.toString();
    }

    public void deliverServiceCommands() {
        Intent command;
        while ((command = Shadows.shadowOf(mApp).getNextStartedService()) != null) {
            if (SshService.class.getName().equals(command.getComponent().getClassName())) {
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
        for (Activity activity : mActivities) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        }
        mService.destroy();
        long end = System.currentTimeMillis() + 1000;
        Device.waitFor(() -> {
            while (Shadows.shadowOf(mApp).getNextStartedService() != null) {
                // dropped
            }
            return System.currentTimeMillis() > end;
        });
    }
}
