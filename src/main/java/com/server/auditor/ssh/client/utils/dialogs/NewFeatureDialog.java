/*
 * Shows a one-time "what's new" alert listing the release notes for every version code between the
 * last acknowledged one and the installed one. showWhatsNew reads the stored code from the default
 * shared preferences and compares it with the installed code. It builds the text through
 * constructMessage from the static WHATS_NEW table, and pressing OK writes the installed code back
 * through setLastVersionCode so the same notes are not shown again.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.CommonUtils;

public class NewFeatureDialog {

    /**
     * Preference key under which the last acknowledged version code is stored as an int.
     */
    public static final String LAST_INSTALLED_VERSION_CODE_KEY = "last_installed_version_code";
    /**
     * Fallback used both when nothing is stored yet and when the installed code cannot be read, so
     * with no stored key and an installed code of 24 no dialog appears.
     */
    public static final int DEFAULT_VERSION_CODE = 24;
    /**
     * HTML release notes keyed by version code; codes without an entry contribute nothing to the
     * message.
     */
    public static final SparseArray<String> WHATS_NEW = new SparseArray<>();
    static {

        // 1.5.1 Version
        WHATS_NEW.put(DEFAULT_VERSION_CODE, "<i>Version 1.5.1</i><br/>---------<br/> + New version");
        // 1.7.3 Version
        WHATS_NEW.put(DEFAULT_VERSION_CODE + 1, "<i>Version 1.7.3</i><br/>---------<br/> + Nothing new");
    }

    public static void showWhatsNew(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int lastVersion = getLastVersionCode(defaultSharedPreferences);
        int currentVersion = DEFAULT_VERSION_CODE;
        try {
            // If the package lookup fails, currentVersion stays at DEFAULT_VERSION_CODE and the
            // exception is swallowed.
            currentVersion = CommonUtils.getCurrentVersionCode(context);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        final int currentVersionFinal = currentVersion;
        // Strictly greater only: stored 24 and installed 25 shows the notes, while stored 25 and
        // installed 25 shows nothing.
        if (lastVersion < currentVersion) {
            builder.setTitle(R.string.whats_new)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(constructMessage(currentVersion, lastVersion))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button records the version, so closing the dialog
                            // any other way leaves the stored code unchanged and the notes
                            // reappear on the next call.
                            setLastVersionCode(defaultSharedPreferences, currentVersionFinal);
                        }
                    })
                    .create()
                    .show();
        }
    }

    private static int getLastVersionCode(SharedPreferences sp) {
        return sp.getInt(LAST_INSTALLED_VERSION_CODE_KEY, DEFAULT_VERSION_CODE);
    }

    static void setLastVersionCode(SharedPreferences sp, int versionCode) {
        // commit() writes to storage synchronously before returning.
        sp.edit().putInt(LAST_INSTALLED_VERSION_CODE_KEY, versionCode).commit();
    }

    private static Spanned constructMessage(int currentVersion, int lastVersion) {
        StringBuilder message = new StringBuilder();
        // The range excludes lastVersion itself: last 24 and current 25 visits only 25 and appends
        // its entry, with entries concatenated in ascending code order.
        for (int i = lastVersion + 1; i <= currentVersion; i++) {
            String s = WHATS_NEW.get(i);
            if (s != null) {
                message.append(s);
            }
        }
        // Html.fromHtml turns the italic and line-break markup into styled text that the dialog
        // can display.
        return Html.fromHtml(message.toString());
    }
}
