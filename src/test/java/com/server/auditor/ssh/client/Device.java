/*
 * Test helpers that make Robolectric's environment behave like a device for the app's start-up.
 * withAndroidId gives the device an id, clears the key left in the storage singleton, reruns the
 * app's data loading and waits until a local encryption key exists. installedNow and
 * withPlayBilling adjust the package record and the billing bind. waitFor is the polling loop
 * these rely on; it idles the main looper so posted work runs.
 */
package com.server.auditor.ssh.client;

import java.util.function.BooleanSupplier;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.android.vending.billing.InAppBillingService;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.database.DataLoadingHelper;

/**
 * The host's part for tests: Robolectric's device has no ANDROID_ID, which a real device has and
 * from which the app derives its local encryption key at start. This gives it one and runs the
 * app's start-up loading again, as on a device.
 */
public final class Device {

    /**
     * No instances; only static helpers.
     */
    private Device() {
    }

    public static Application withAndroidId() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before mergeOldData so that the start-up loading reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d1e2b4a67");
        // A new test is a new install: the key an earlier test left in the app's singleton is not its key.
        ServerAuditorStorage.getInstance().setEncryptionKeyLocal(null);
        // The key is polled for rather than read at once, because the loading may finish only
        // after looper work runs.
        DataLoadingHelper.mergeOldData(app);
        waitFor(() -> ServerAuditorStorage.getInstance().getEncryptionKeyLocal(app) != null);
        return app;
    }

    /** The package as a device has it: installed now, not at the epoch as Robolectric's says. */
    public static void installedNow(Application app) {
        // Edits the package record that the shadow package manager serves to the app.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
    }

    /** Google Play's billing service (its stand-in) answers the app's bind, which Robolectric does not by package. */
    public static void withPlayBilling(Application app) {
        // The intent carries the same action and package the app binds with, so the shadow can
        // match it.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The shadow answers a bind with this intent using the binder from the service's own
        // onBind.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(billing));
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 20 seconds of wall time, checked on every pass of the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so one that already holds never fails.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs everything queued on the main looper, then sleeps 20 ms to give background
            // threads time to progress.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
