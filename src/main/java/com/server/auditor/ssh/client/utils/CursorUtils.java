/*
 * Fills one connection list row from an SSH URI: it builds a Host for the row's view holder and
 * picks the header and footer text.
 */
package com.server.auditor.ssh.client.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;

import java.net.URI;

public class CursorUtils {

    private CursorUtils() {

    }

    @SuppressLint("DefaultLocale")
    public static ConnectionViewHolder bindTagToView(View view, URI uri, String hostName,
                                                     String colorScheme, Integer fontSize, String charset) {
        // The view's tag must already be a ConnectionViewHolder; any other tag fails this cast.
        ConnectionViewHolder holder = (ConnectionViewHolder) view.getTag();
        String hostUser = "";
        if (uri != null) {
            hostUser = CommonUtils.makeSshTitle(uri);
            holder.connection = new Host(uri.getHost(), hostName,
                    new SshConfig(uri.getPort(), colorScheme, fontSize, charset,
                            new SshIdentity(uri.getUserInfo(), null, null, true)));
        }

        // With a name, the name is the header and user@host is the footer; without one, user@host
        // moves to the header and the footer is cleared. A null uri leaves holder.connection
        // unchanged and shows an empty user@host.
        if (TextUtils.isEmpty(hostName)) {
            holder.header.setText(hostUser);
            holder.footer.setText("");
        } else {
            holder.header.setText(hostName);
            holder.footer.setText(hostUser);
        }

        return holder;
    }
}
