/*
 * Appends one tagged message line to a log file on external storage, creating the directory first
 * if needed. I/O failures are printed and logged, not rethrown.
 */
package com.valmenex.terminal.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LogToFileUtils {
    public static void writeLog(String tag, String msg) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ServerAuditorLog";
        File dir = new File(path);
        // The result of mkdirs is ignored; a directory that already exists is fine.
        dir.mkdirs();
        File file = new File(dir, "log.txt");

        FileOutputStream fos = null;
        try {
            // Opening in append mode keeps earlier entries, so every call adds one line.
            fos = new FileOutputStream(file, true);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            // For tag A and message b this writes "TAG: A;   Message: b; " followed by a newline.
            writer.write(String.format("TAG: %s;   Message: %s; \n", tag, msg));
            writer.flush();
            writer.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file also produces a permission hint in logcat under the caller's tag.
            Log.i(tag, "******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
