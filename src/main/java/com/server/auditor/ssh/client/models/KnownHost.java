/*
 * Plain holder for one known-hosts entry as it is shown on screen.
 */
package com.server.auditor.ssh.client.models;

/**
 * One line of the known hosts file: host, optional port and key, plus whether a stored host has
 * this address.
 */
public class KnownHost {

    /**
     * Host and key are fixed at construction, while port, line and the in-hosts flag are filled in
     * afterwards through setters.
     */
    private final String mHost;
    private final String mKey;
    private String mPort;
    /**
     * False until setIsInHosts marks a matching stored host.
     */
    private boolean mIsInHosts;
    /**
     * 0 until setLine is called.
     */
    private int mLine;

    public KnownHost(String host, String key) {
        mHost = host;
        mKey = key;
    }

    public String getHost() {
        return mHost;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Null when the line names no port.
     */
    public String getPort() {
        return mPort;
    }

    public void setPort(String port) {
        mPort = port;
    }

    /**
     * The line of the known hosts file the entry was read from, counted from 0.
     */
    public int getLine() {
        return mLine;
    }

    public void setLine(int line) {
        mLine = line;
    }

    public boolean getIsInHosts() {
        return mIsInHosts;
    }

    public void setIsInHosts(boolean isInHosts) {
        mIsInHosts = isInHosts;
    }
}
