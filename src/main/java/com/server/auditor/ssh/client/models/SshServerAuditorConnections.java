/*
 * Pairs a terminal session with a type string; both fields can be replaced later through their
 * setters, so holders of this object see the change.
 */
package com.server.auditor.ssh.client.models;

import com.valmenex.terminal.TerminalSession;

public class SshServerAuditorConnections {

    private TerminalSession mSession;
    private String mType;

    public SshServerAuditorConnections(TerminalSession session, String type){
        mSession = session;
        mType = type;
    }

    public TerminalSession getSession() {
        return mSession;
    }

    public void setSession(TerminalSession session) {
        mSession = session;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}
