/*
 * Login result callback carrying a success flag and an ApiKey.
 */
package com.server.auditor.ssh.client.interfaces;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

public interface IOnLogin {
    public void onLogin(boolean isSuccessful, ApiKey account);

}
