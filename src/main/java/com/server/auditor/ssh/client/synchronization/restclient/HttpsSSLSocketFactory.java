/*
 * Creates TLS sockets for the Apache HTTP client. The truststore passed in goes to the superclass,
 * but sockets actually come from a separate TLS context whose trust managers are built from the
 * platform default trust store. Sockets layered over an existing connection are checked against
 * the hostname verifier configured on the superclass before they are returned.
 */
package com.server.auditor.ssh.client.synchronization.restclient;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpsSSLSocketFactory extends SSLSocketFactory {
    /**
     * The field is initialised before the constructor body runs, so the context exists when init
     * is called. Because getInstance can throw NoSuchAlgorithmException, the constructor has to
     * declare it.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public HttpsSSLSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {
        super(truststore);

        // validate server certificates against the platform's default trust store
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);

        // Null key managers mean no client certificate is offered, and a null random source lets
        // the provider pick its default.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over an already connected plain socket.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                port, autoClose);
        // verify throws on a hostname mismatch, so a socket whose certificate does not match the
        // host is never returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket; the HTTP client connects it later.
        return sslContext.getSocketFactory().createSocket();
    }
}
