/*
 * Holds SSH transport settings read from SharedPreferences: the keep-alive interval and count, the
 * connection timeout and the compression level. The field defaults stand when a preference is
 * absent.
 */
package com.server.auditor.ssh.client.ssh;

import android.content.SharedPreferences;

public class SshSessionParameters
{
    /**
     * Defaults apply when init is never called. A later init keeps a field's previous value when
     * its string fails to parse.
     */
    private int mKeepAliveInterval = 60;
    private int mKeepAliveMaxCount = 1;
    private int mTimeout = 60;
    private int mLevelCompression = 0;

    public SshSessionParameters() { }

    SshSessionParameters(SharedPreferences prefs)
    {
        init(prefs);
    }

    public void init(SharedPreferences prefs)
    {
        // These three are stored as strings and parsed below, while the compression level is
        // stored as an int.
        String keepAliveStr = prefs.getString("keep_alive_interval", String.valueOf(60));
        String keepAliveCountStr = prefs.getString("keep_alive_max_count", String.valueOf(1));
        String timeoutStr = prefs.getString("ssh_connection_timeout", String.valueOf(60));
        mLevelCompression = prefs.getInt("compression_level_new", 0);

        try {
            // A non-numeric string such as "abc" leaves the previous value, 60 on first use,
            // instead of failing.
            mKeepAliveInterval = Integer.parseInt(keepAliveStr);
        } catch (NumberFormatException ignored) {}

        try {
            mKeepAliveMaxCount = Integer.parseInt(keepAliveCountStr);
        } catch (NumberFormatException ignored) {}

        try {
            mTimeout = Integer.parseInt(timeoutStr);
        } catch (NumberFormatException ignored) {}
    }

    public int getKeepAliveInterval()
    {
        return mKeepAliveInterval;
    }

    public int getKeepAliveMaxCount()
    {
        return mKeepAliveMaxCount;
    }

    public int getLevelCompression() {
        return mLevelCompression;
    }

    public int getTimeout() {
        return mTimeout;
    }
}
