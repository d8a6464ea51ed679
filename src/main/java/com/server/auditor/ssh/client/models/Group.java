/*
 * Declares an empty model class with no fields or methods.
 */
package com.server.auditor.ssh.client.models;

public class Group {
}
