/*
 * Static helpers for the app's own package metadata, network connectivity, SSH connection titles
 * and small text formatting. Each method stands alone and keeps no state; the package lookups all
 * use the calling app's own package name.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;
import java.net.URI;
import java.text.ParseException;

public class CommonUtils {

    /**
     * Pattern of SQLite text timestamps, with the date and time separated by a single space;
     * convertSQLiteDatetimeToViewDatetime splits on that space.
     */
    public static final String SQLITE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String HINT_PATTERN = "<small>%s</small>";

    /**
     * Returns the package's versionName, or an empty string if the package lookup fails.
     */
    public static String getCurrentAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * Splits at each space, so a value in SQLITE_FORMAT yields two elements: the date part, then
     * the time part.
     */
    public static String[] convertSQLiteDatetimeToViewDatetime(String datetime) throws ParseException {
        return datetime.split(" ");
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and this check then reports
        // offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static int getCurrentVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return packageInfo.versionCode;
    }

    /**
     * Gives user@host when the port is null, 22 or 0, and user@host:port otherwise; with an empty
     * user the result is only the host, even for another port. Example: (h, root, 2222) gives
     * root@h:2222, and (h, root, 22) gives root@h.
     */
    public static String makeSshTitle(String host, String user, Integer port) {
        String result = host;

        if(port == null || port == 22 || port == 0) {
            if(!TextUtils.isEmpty(user))
                result = String.format("%s@%s", user, host);

        } else {
            if(!TextUtils.isEmpty(user))
                result = String.format("%s@%s:%d", user, host, port);

        }

        return result;
    }

    public static String makeSshTitle(URI uri) {
        return makeSshTitle(uri.getHost(), uri.getUserInfo(), uri.getPort());
    }

    public static String nullToEmptyString(String str) {
        return str != null ? str : "";
    }

    public static CharSequence getSmallHint(String hint) {
        return Html.fromHtml(String.format(HINT_PATTERN, hint));
    }

    /**
     * Uses the modification time of the installed package file as the app's install or update
     * time; returns null if the package lookup fails.
     */
    public static Long getAppUpdateTime(Context context) {
        Long time = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            time = new File(ai.sourceDir).lastModified();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return time;
    }
}
