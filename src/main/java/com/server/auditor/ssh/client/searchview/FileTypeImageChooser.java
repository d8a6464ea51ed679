/*
 * Maps a file name to the drawable resource id used as its icon. getResForFile stores the context
 * in a static field and passes the name to getResImageForFile, which takes the text after the last
 * dot as the extension; getResForExtension reads that stored context to find a drawable named
 * after the lowercased extension. If no drawable matches, it falls back to a general document
 * icon. A null name or context, or a thrown exception, yields 0.
 */
package com.server.auditor.ssh.client.searchview;

import android.content.Context;

import com.server.auditor.ssh.client.R;

import java.util.Locale;

public class FileTypeImageChooser {

    private static final String DRAWABLE_TYPE = "drawable";
    private static final String DOT_SYMBOL = "\\.";
    private static final int RES_MASK = 0x7F000000;
    private static Context mContext;

    public static int getResForFile(final Context context, final String filename) {
        int iResId = 0;
        if (filename != null && context != null) {
            mContext = context;
            try {
                iResId = getResImageForFile(filename);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iResId;
    }

    private static int getResImageForFile(final String filename) {
        int iResId = 0;
        // The -1 limit keeps trailing empty pieces, so "notes." yields an empty extension rather
        // than "notes"; a name with no dot yields the whole name as its extension.
        String[] stringsFile = filename.split(DOT_SYMBOL, -1);
        if (stringsFile.length > 0) {
            iResId = getResForExtension(stringsFile[stringsFile.length - 1]);
        }
        return iResId;
    }

    /**
     * Каждое расширение можно реализовать отдельно добавив к имени расширения
     * документов из выделенной папки resorces/drawable и придерживаясь правил
     * именования ресурсов, напиример расширение txt
     * R.drawable.txt = "txt"
     */

    private static int getResForExtension(String extension) {
        int resId = mContext.getResources().getIdentifier(extension.toLowerCase(Locale.US), DRAWABLE_TYPE, mContext.getPackageName());
        // getIdentifier returns 0 when no drawable matches, which is below RES_MASK, so unknown
        // extensions such as "xyz" get the general document icon.
        if (resId < RES_MASK) {
            resId = R.drawable.holo_dark_general_doc;
        }
        return resId;
    }
}
