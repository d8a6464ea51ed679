package com.server.auditor.ssh.client.utils;

import android.os.Bundle;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;

public class SshUtils {

    //Keys represent ssh `user`, ssh `host`, ssh `port` and ssh `password`:
    private static final String USER = "user";
    private static final String HOST = "hostName";
    private static final String PASSWORD = "password";
    private static final String PORT = "port";

    //Make ssh connection uri:
    public static URI makeSshUri(String user, String host, Integer port) {
        if (user == null || host == null) return null;
        // A null, zero or missing (-1, as Uri.getPort gives) port falls back to 22, so the later
        // null check on port always picks port.
        if (port == null || port <= 0) port = 22;
        URI uri = null;
        try {
            String format = "ssh://%s@%s:%d";
            uri = new URI(String.format(format, user, host, port != null ? port : 22));
            // java.net.URI can fall back to a registry-based authority that it cannot split into
            // user, host and port, which leaves getHost and getUserInfo null; such results are
            // turned into null here.
            if (uri.getHost() == null || uri.getUserInfo() == null)
                uri = null;
        } catch (URISyntaxException e) {
            // A parse failure is printed, and uri stays null.
            e.printStackTrace();
        }
        return uri;
    }

    /************************Extract / Insert Methods*********************************/
    public static String extractHost(Bundle bundle) {
        return bundle.getString(HOST);
    }

    public static Bundle insertHost(String hostName, Bundle bundle) {
        bundle.putString(HOST, hostName);
        return bundle;
    }

    public static int extractPort(Bundle bundle) {
        // getInt gives 0 when no port was stored, and makeSshUri then turns that 0 into 22.
        return bundle.getInt(PORT);
    }

    public static Bundle insertPort(int port, Bundle bundle) {
        bundle.putInt(PORT, port);
        return bundle;
    }

    public static String extractUser(Bundle bundle) {
        return bundle.getString(USER);
    }

    public static Bundle insertUser(String user, Bundle bundle) {
        bundle.putString(USER, user);
        return bundle;
    }

    public static String extractPassword(Bundle bundle) {
        return bundle.getString(PASSWORD);
    }

    public static Bundle insertPassword(String password, Bundle bundle) {
        bundle.putString(PASSWORD, password);
        return bundle;
    }

    public static URI extractUri(Bundle bundle) {
        // A bundle without a user or host entry gives null.
        return makeSshUri(extractUser(bundle), extractHost(bundle), extractPort(bundle));
    }

    public static Bundle insertUri(URI uri, Bundle into) {
        // getPort gives -1 for a URI with no port and is stored as it is; extractUri later maps it
        // to 22, and a URI with no user info stores a null user, which makes extractUri return
        // null.
        insertHost(uri.getHost(), into);
        insertPort(uri.getPort(), into);
        insertUser(uri.getUserInfo(), into);
        return into;
    }

    public static Bundle insertPrivateKey(String privateKey, Bundle into) {
        into.putString("privateKey", privateKey);
        return into;
    }

    public static String extractPrivateKey(Bundle bundle) {
        return bundle.getString("privateKey");
    }

    public static Bundle insertPublicKey(String publicKey, Bundle into) {
        into.putString("publickey", publicKey);
        return into;
    }

    public static String extractPublicKey(Bundle bundle) {
        return bundle.getString("publickey");
    }

    public static Bundle insertPassPhrase(String passPhrase, Bundle into) {
        into.putString("passPhrase", passPhrase);
        return into;
    }

    public static Bundle insertTitleOfKey(String title, Bundle into) {
        into.putString("titlteOfKey", title);
        return into;
    }

    public static String extractPassPhrase(Bundle bundle) {
        return bundle.getString("passPhrase");
    }

    /**
     * Leaves any title entry already in the bundle as it is, unlike the five-argument overload.
     */
    public static Bundle insertKey(String publicKey, String privateKey, String passPhrase, Bundle into) {
        insertPublicKey(publicKey, into);
        insertPrivateKey(privateKey, into);
        insertPassPhrase(passPhrase, into);
        return into;
    }

    public static Bundle insertKey(String title, String publicKey, String privateKey, String passPhrase, Bundle into) {
        insertTitleOfKey(title, into);
        insertPublicKey(publicKey, into);
        insertPrivateKey(privateKey, into);
        insertPassPhrase(passPhrase, into);
        return into;
    }

    /*******************************************************************************/

    private SshUtils() {
    }

    /**
     * Entries follow the set's iteration order.
     */
    public static String[] convertUriSetToArray(Set<URI> uriSet) {
        String[] array = new String[uriSet.size()];
        int i = 0;
        for (URI uri : uriSet) {
            array[i++] = uri.toString();
        }
        return array;
    }



    /**
     * "/a/b" splits into "", "a", "b" and gives "b"; a trailing slash is dropped by split, so
     * "/a/" gives "a", and "/" splits into no parts and gives "".
     */
    public static String getLastPathSegment(URI uri) {
        String path = uri.getPath();
        String segments[] = path.split("/");
        return segments.length == 0 ? "" : segments[segments.length - 1];
    }

}
