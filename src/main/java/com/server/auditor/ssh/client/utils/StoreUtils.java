package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class StoreUtils {

    public static String getApplicationMarketUri(Context context) {
        String packageName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        final String uri = "market://details?id=" + packageName;
        return uri;
    }

}
