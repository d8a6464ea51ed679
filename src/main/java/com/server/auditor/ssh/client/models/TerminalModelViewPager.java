/*
 * Holds a terminal widget, its session, a session URI and an alias. All four are set once in the
 * constructor, and there are no setters. The getters return the same references that were passed
 * in, so changes made through the widget or the session remain visible to anyone holding those
 * objects.
 */
package com.server.auditor.ssh.client.models;

import com.valmenex.terminal.TerminalSession;
import com.valmenex.terminal.TerminalWidget;

import java.net.URI;

public class TerminalModelViewPager {

    private TerminalWidget mTerminalWidget;
    private TerminalSession mSession;
    private URI mSessionUri;
    private String mAlias;

    public TerminalModelViewPager(TerminalWidget terminalWidget, TerminalSession session, URI sessionUri, String alias) {
        mTerminalWidget = terminalWidget;
        mSession = session;
        mSessionUri = sessionUri;
        mAlias = alias;
    }

    public TerminalWidget getTerminalWidget() {
        return mTerminalWidget;
    }

    public TerminalSession getTerminalSession() {
        return mSession;
    }

    public URI getSessionUri() {
        return mSessionUri;
    }

    public String getAlias() {
        return mAlias;
    }
}
