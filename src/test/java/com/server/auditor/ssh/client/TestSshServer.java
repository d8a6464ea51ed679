/*
 * Runs a local SSH server for tests on Apache MINA SSHD, built and started in the constructor and
 * stopped by close(). Password logins check fixed credentials, and key logins read authorized_keys
 * under a fresh temporary home. Both the interactive shell and exec commands run /bin/sh through
 * HomeShell, which points HOME at that folder, so each command's cd lands there. SFTP is rooted at
 * the same folder, so files written through SFTP and by shell commands meet in one place.
 */
package com.server.auditor.ssh.client;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.InvertedShellWrapper;
import org.apache.sshd.server.shell.ProcessShell;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An SSH server for the tests: Apache MINA SSHD on 127.0.0.1 and a free port, password and
 * public-key auth, a real /bin/sh as shell and exec, SFTP, and port forwarding. The user's home is
 * a temporary folder: the shell starts there, SFTP's root is there, and public keys are read from
 * its .ssh/authorized_keys.
 */
public class TestSshServer implements Closeable {

    /**
     * The only user name and password the password authenticator accepts; both must match exactly.
     */
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    public final Path home;

    private final SshServer mServer;

    public TestSshServer() throws IOException {
        home = Files.createTempDirectory("sshd-home");
        Files.createDirectories(home.resolve(".ssh"));
        mServer = SshServer.setUpDefaultServer();
        mServer.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port at start(); getPort() then reports the port
        // actually bound.
        mServer.setPort(0);
        mServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        mServer.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        // No authorized_keys file is written here, so key logins depend on what is put at this
        // path later.
        mServer.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(home.resolve(".ssh/authorized_keys")));
        // The shell runs on a pseudo-terminal (util-linux script), as a terminal client's shell
        // does: it echoes what is typed, turns Enter's CR into a new line and Ctrl+C into SIGINT.
        mServer.setShellFactory(channel -> new InvertedShellWrapper(new HomeShell("cd \"$HOME\"; exec script -qfec \"/bin/sh -i\" /dev/null")));
        // Exec requests run the client's command after cd, joined with && so the command does not
        // run if cd fails.
        mServer.setCommandFactory((channel, command) -> new InvertedShellWrapper(new HomeShell("cd \"$HOME\" && " + command)));
        mServer.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        mServer.setFileSystemFactory(new VirtualFileSystemFactory(home));
        mServer.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        // Started last, once every factory, authenticator and filter is set.
        mServer.start();
    }

    public int getPort() {
        return mServer.getPort();
    }

    /** The number of SSH sessions open on the server. */
    public int getSessionCount() {
        return mServer.getActiveSessions().size();
    }

    @Override
    public void close() throws IOException {
        // stop(true) stops at once rather than waiting for open sessions to close.
        mServer.stop(true);
    }

    /** /bin/sh running a command with HOME set to the server's home folder. */
    private class HomeShell extends ProcessShell {
        HomeShell(String command) {
            super("/bin/sh", "-c", command);
        }

        @Override
        protected Map<String, String> resolveShellEnvironment(Map<String, String> env) {
            // HOME is set on the environment the base class resolves, so "$HOME" in both command
            // strings expands to the temporary home; PS1 fixes the interactive prompt to "$ ".
            Map<String, String> resolved = super.resolveShellEnvironment(env);
            resolved.put("HOME", home.toString());
            resolved.put("PS1", "$ ");
            return resolved;
        }
    }
}
