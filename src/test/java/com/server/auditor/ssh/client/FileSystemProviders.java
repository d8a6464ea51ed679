/*
 * A JUnit run listener that fills the JDK's provider list under the system class loader before any
 * test runs, then puts back the thread's own loader.
 */
package com.server.auditor.ssh.client;

import java.nio.file.spi.FileSystemProvider;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Lists the JDK's file-system providers once, with the system class loader, before the first test
 * of the JVM (surefire registers it as a listener). Robolectric's first set-up reads its fonts
 * through a jar file system, which makes the JDK list them; listed from inside the sandbox, the SSH
 * server library's SFTP provider fails to load and every later test fails with it. The list is kept.
 */
public class FileSystemProviders extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        thread.setContextClassLoader(ClassLoader.getSystemClassLoader());
        try {
            // The return value is unused; the call is made only so that the provider list exists
            // before the first sandbox does.
            FileSystemProvider.installedProviders();
        } finally {
            // Restored in finally, so the runner's loader is back even if listing the providers
            // throws.
            thread.setContextClassLoader(loader);
        }
    }
}
