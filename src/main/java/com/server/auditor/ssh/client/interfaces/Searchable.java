/*
 * Lets a caller filter an implementer's content by a key string.
 */
package com.server.auditor.ssh.client.interfaces;

public interface Searchable {
    void filter(String key);
}
