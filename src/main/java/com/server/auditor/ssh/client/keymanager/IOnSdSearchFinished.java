/*
 * Callback that receives the result of a search for key files on external storage.
 */
package com.server.auditor.ssh.client.keymanager;

import java.util.List;

/**
 * Gets the paths of the key files found on external storage.
 */
public interface IOnSdSearchFinished {
    void onSearchFinished(List<String> paths);
}
