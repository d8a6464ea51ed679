/*
 * Holds the permission name string for cloud-to-device messages as a constant.
 */
package com.server.auditor.ssh.client;

public final class Manifest$permission {
    public static final String C2D_MESSAGE="com.server.auditor.ssh.client.permission.C2D_MESSAGE";
}
