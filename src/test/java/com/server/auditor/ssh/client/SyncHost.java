/*
 * Lets the sync code run against a local test server. startServer starts the server and points the
 * app at its URL through a system property, and stopServer undoes both. runUntil polls a condition
 * and runs the pending intent services before each check; runStartedServices performs one such
 * drain on the calling thread.
 */
package com.server.auditor.ssh.client;

import java.util.function.BooleanSupplier;

import android.app.IntentService;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.synchronization.restclient.RequestGetter;

import stubs.syncserver.SyncServer;

/**
 * The host's part for the account and sync tests: a device runs the intent services an app
 * starts, Robolectric does not. Each intent service the app started (the sync service, the push
 * service) is run here in turn, as the device would run it, while the main looper idles. The app
 * is pointed at the sync server stand-in through RequestGetter's setting.
 */
public final class SyncHost {

    private SyncHost() {
    }

    public static SyncServer startServer() throws Exception {
        SyncServer server = new SyncServer();
        server.start(0);
        System.setProperty(RequestGetter.HOST_PROPERTY, server.getBaseUrl());
        // A new process has no helper yet: no screen left by an earlier test takes its results.
        SAFactory.getInstance().setSyncServiceHelper(null);
        return server;
    }

    public static void stopServer(SyncServer server) {
        // The property is cleared before the server stops, so a later test cannot reach the
        // stopped server through an old URL.
        System.clearProperty(RequestGetter.HOST_PROPERTY);
        server.stop();
    }

    /** Runs the started intent services until the condition holds; fails after 20 seconds. */
    public static void runUntil(BooleanSupplier condition) {
        Device.waitFor(() -> {
            runStartedServices();
            return condition.getAsBoolean();
        });
    }

    /** Runs every intent service started so far, and those they start; other services are left. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        // Services started while an intent is handled join the same queue, so this loop runs them
        // too before it returns.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents without a component are dropped.
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                // Intents for services that are not intent services are taken off the queue and
                // dropped.
                if (IntentService.class.isAssignableFrom(service)) {
                    // create and then handleIntent run the service's handling of this one intent
                    // on the calling thread.
                    Robolectric.buildIntentService((Class<IntentService>) service, intent).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                // A component class that cannot be loaded fails the test at once.
                throw new AssertionError(e);
            }
        }
    }
}
