/*
 * Declares how open sessions are handed over for keeping: SFTP sessions keyed by a numeric request
 * id, terminal sessions by a string request id plus a connection history id, and port-forwarding
 * sessions by URI.
 */
package com.server.auditor.ssh.client.ssh;

import android.support.annotation.NonNull;

import com.valmenex.terminal.TerminalSession;
import com.valmenex.terminal.portforwarding.PortForwardingSession;
import com.valmenex.terminal.sftp.SftpSession;

import java.net.URI;

public interface SessionStorage {
    void saveSftpSession(long requestId, @NonNull SftpSession sesession);

    void saveSshTerminalSession(@NonNull TerminalSession sessionCalback,
                                @NonNull String reqId,
                                long connectionHistoryId);

    void saveSshPFSession(@NonNull URI uri, @NonNull PortForwardingSession session);
}
