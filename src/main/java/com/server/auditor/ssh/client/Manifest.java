/*
 * Declares a final class with no members in this package.
 */
package com.server.auditor.ssh.client;

public final class Manifest {
}
