/*
 * Runs a local SOCKS5 proxy whose CONNECT requests travel over the SSH session. A daemon thread
 * accepts clients, and each client gets its own thread for the handshake. After a successful
 * connect, a second thread copies client bytes to the channel while the client thread copies
 * channel bytes back. The mClientSockets monitor guards both the open sockets and the open
 * channels, so stop() can tear everything down while serving threads add and remove their own
 * entries. The threads end only when stop() closes the sockets or one side of a connection goes
 * away.
 */
package com.valmenex.terminal.portforwarding;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.Session;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/**
 * Dynamic forwarding: a SOCKS5 server on the bound address and local port. Each client CONNECT
 * request opens a "direct-tcpip" channel on the SSH session to the asked host and port, and the
 * bytes are copied both ways until one side closes. The server socket is bound in the
 * constructor; a failed bind is kept in getException() and no thread is started.
 */
public class DynamicForwarder {

    private static final int SOCKS_VERSION = 5;
    private static final int CMD_CONNECT = 1;
    private static final int ATYP_IPV4 = 1;
    private static final int ATYP_DOMAIN = 3;
    private static final int ATYP_IPV6 = 4;
    private static final int REPLY_SUCCEEDED = 0;
    private static final int REPLY_GENERAL_FAILURE = 1;
    private static final int REPLY_HOST_UNREACHABLE = 4;
    private static final int REPLY_COMMAND_NOT_SUPPORTED = 7;
    private static final int REPLY_ADDRESS_NOT_SUPPORTED = 8;
    /**
     * Milliseconds given to the SSH channel connect; past this the client is told the host is
     * unreachable.
     */
    private static final int CHANNEL_CONNECT_TIMEOUT = 30000;

    private final Session mSession;
    private ServerSocket mServerSocket;
    private Exception mException;
    /**
     * Read by the accept and client threads without locking, hence volatile. It is checked again
     * under the mClientSockets lock before a socket or channel is registered, so nothing is added
     * after stop() has cleared the sets.
     */
    private volatile boolean mIsStopped = false;
    /**
     * Guarded by its own monitor, which also guards mChannels.
     */
    private final Set<Socket> mClientSockets = new HashSet<Socket>();
    private final Set<Channel> mChannels = new HashSet<Channel>();

    public DynamicForwarder(int localPort, Session session, String boundAddress) {
        mSession = session;
        try {
            // "*" or an empty address listens on all interfaces, as for the other forward kinds.
            InetAddress bindAddress = (boundAddress == null || boundAddress.length() == 0
                    || "*".equals(boundAddress)) ? null : InetAddress.getByName(boundAddress);
            mServerSocket = new ServerSocket();
            // Address reuse lets the port be bound again right after an earlier listener on it
            // closed, while its old connections may still linger.
            mServerSocket.setReuseAddress(true);
            // Port 0 binds an ephemeral port, which getLocalPort then reports.
            mServerSocket.bind(new InetSocketAddress(bindAddress, localPort));
        } catch (Exception e) {
            mException = e;
            // A socket that was created but not bound is closed and dropped, so getLocalPort gives
            // -1 and stop() has nothing to close.
            closeQuietly(mServerSocket);
            mServerSocket = null;
            return;
        }
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptClients();
            }
        }, "DynamicForwarder " + localPort);
        // Daemon, so an unstopped forwarder does not keep the process alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public Exception getException() {
        return mException;
    }

    public int getLocalPort() {
        // Gives -1 when the bind failed in the constructor.
        return mServerSocket != null ? mServerSocket.getLocalPort() : -1;
    }

    /**
     * Closes the listening socket and every client connection; their channels close with them.
     */
    public void stop() {
        // Set before closing, so the accept thread, woken by the closed socket, leaves its loop
        // instead of accepting again.
        mIsStopped = true;
        closeQuietly(mServerSocket);
        // Closing a client socket ends its serving thread's copy, and that thread's finally block
        // then removes its entries under this same lock. That removal waits until this loop has
        // cleared the sets.
        synchronized (mClientSockets) {
            for (Socket socket : mClientSockets) {
                closeQuietly(socket);
            }
            mClientSockets.clear();
            for (Channel channel : mChannels) {
                channel.disconnect();
            }
            mChannels.clear();
        }
    }

    private void acceptClients() {
        // Checked both here and under the lock, because stop() can run between accept returning
        // and the add.
        while (!mIsStopped) {
            final Socket client;
            try {
                client = mServerSocket.accept();
            } catch (IOException e) {
                // The server socket was closed by stop(), or failed for good.
                break;
            }
            synchronized (mClientSockets) {
                // A client accepted just as stop() ran would otherwise survive the clear and never
                // be closed.
                if (mIsStopped) {
                    closeQuietly(client);
                    break;
                }
                mClientSockets.add(client);
            }
            Thread clientThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serveClient(client);
                }
            }, "DynamicForwarder client");
            clientThread.setDaemon(true);
            clientThread.start();
        }
    }

    private void serveClient(Socket client) {
        Channel channel = null;
        try {
            // DataInputStream gives readFully and unsigned reads. A stream that ends early throws
            // EOFException, which the outer catch prints before cleanup.
            DataInputStream in = new DataInputStream(client.getInputStream());
            final OutputStream out = client.getOutputStream();

            // Greeting: version, method count, methods. Only "no authentication" (0) is offered.
            if (in.readUnsignedByte() != SOCKS_VERSION) {
                return;
            }
            // The method count is one unsigned byte, so 0 to 255 methods. A count of zero leaves
            // noAuth false and leads to the 0xFF refusal.
            byte[] methods = new byte[in.readUnsignedByte()];
            in.readFully(methods);
            boolean noAuth = false;
            for (byte method : methods) {
                if (method == 0) {
                    noAuth = true;
                }
            }
            // 0xFF tells the client that none of its offered methods is acceptable; the connection
            // is then dropped.
            out.write(new byte[]{SOCKS_VERSION, (byte) (noAuth ? 0 : 0xFF)});
            out.flush();
            if (!noAuth) {
                return;
            }

            // Request: version, command, reserved, address type, address, port.
            if (in.readUnsignedByte() != SOCKS_VERSION) {
                return;
            }
            int command = in.readUnsignedByte();
            // Reserved byte, read and ignored.
            in.readUnsignedByte();
            int addressType = in.readUnsignedByte();
            String host;
            if (addressType == ATYP_IPV4) {
                byte[] address = new byte[4];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
            } else if (addressType == ATYP_IPV6) {
                byte[] address = new byte[16];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
            } else if (addressType == ATYP_DOMAIN) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                // The domain name is length-prefixed with no terminator, for example a length of
                // 11 followed by eleven name bytes. It is passed to the channel unresolved.
                host = new String(name, "US-ASCII");
            } else {
                // The address type is checked before the port is read, so an unknown type ends the
                // connection with the rest of the request unread.
                sendReply(out, REPLY_ADDRESS_NOT_SUPPORTED);
                return;
            }
            // The port is big-endian: bytes 0x01 0xBB give 443.
            int port = in.readUnsignedShort();
            // The whole request is read before the command is checked, so the reply always follows
            // a complete request.
            if (command != CMD_CONNECT) {
                sendReply(out, REPLY_COMMAND_NOT_SUPPORTED);
                return;
            }
            // A null or disconnected session answers general failure instead of trying to open a
            // channel.
            if (mSession == null || !mSession.isConnected()) {
                sendReply(out, REPLY_GENERAL_FAILURE);
                return;
            }

            // The channel is opened synchronously, so the client hears of a refused target.
            ChannelDirectTCPIP tcpChannel = (ChannelDirectTCPIP) mSession.openChannel("direct-tcpip");
            channel = tcpChannel;
            // With the stopped check under the lock, either stop() sees this channel, or this
            // thread returns and its finally disconnects the channel.
            synchronized (mClientSockets) {
                if (mIsStopped) {
                    return;
                }
                mChannels.add(channel);
            }
            tcpChannel.setHost(host);
            tcpChannel.setPort(port);
            // The originator address and port go into the channel open request as the source of
            // the connection.
            tcpChannel.setOrgIPAddress(client.getInetAddress().getHostAddress());
            tcpChannel.setOrgPort(client.getPort());
            InputStream fromRemote = tcpChannel.getInputStream();
            final OutputStream toRemote = tcpChannel.getOutputStream();
            try {
                tcpChannel.connect(CHANNEL_CONNECT_TIMEOUT);
            } catch (Exception e) {
                // Any failure to connect the channel, refused or timed out, is reported as host
                // unreachable.
                sendReply(out, REPLY_HOST_UNREACHABLE);
                return;
            }
            // From here on the socket carries raw bytes in both directions.
            sendReply(out, REPLY_SUCCEEDED);

            final InputStream fromClient = in;
            final Socket clientSocket = client;
            // The upstream thread ends when the client closes or the socket is closed. It then
            // closes the channel's output and the socket, and closing the socket also ends the
            // downstream copy below.
            Thread upstream = new Thread(new Runnable() {
                @Override
                public void run() {
                    copy(fromClient, toRemote);
                    // The client closed its side: let the remote side see the end too.
                    closeQuietly(toRemote);
                    closeQuietly(clientSocket);
                }
            }, "DynamicForwarder upstream");
            upstream.setDaemon(true);
            upstream.start();

            // Runs on this thread until the remote side closes or the socket is closed; the
            // finally then tears down both directions.
            copy(fromRemote, out);
        } catch (Exception e) {
            // Covers short reads, failed writes and a failed channel open; the finally still
            // cleans up.
            e.printStackTrace();
        } finally {
            // Disconnecting the channel also stops the upstream copy's writes if that thread is
            // still running.
            if (channel != null) {
                channel.disconnect();
            }
            closeQuietly(client);
            synchronized (mClientSockets) {
                mClientSockets.remove(client);
                // When no channel was opened, removing null leaves the set unchanged.
                mChannels.remove(channel);
            }
        }
    }

    /**
     * Success and failure replies both carry the unspecified address 0.0.0.0:0 as bound address.
     */
    private static void sendReply(OutputStream out, int reply) throws IOException {
        // Ten bytes: version, reply code, reserved, IPv4 type, four zero address bytes and two
        // zero port bytes.
        out.write(new byte[]{SOCKS_VERSION, (byte) reply, 0, ATYP_IPV4, 0, 0, 0, 0, 0, 0});
        out.flush();
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            int count;
            // Loops until read returns -1 at end of stream; a blocking read with a non-empty
            // buffer otherwise returns at least one byte.
            while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
                // Each chunk is flushed so small interactive writes reach the other side at once.
                out.flush();
            }
        } catch (IOException e) {
            // One side went away; the caller closes both.
        }
    }

    /**
     * Accepts null so callers can pass a socket that was never created.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                /* ignore */
            }
        }
    }
}
