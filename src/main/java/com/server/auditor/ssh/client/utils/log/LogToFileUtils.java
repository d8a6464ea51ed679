/*
 * Appends one tagged line per call to log.txt in a ServerAuditorLog folder at the root of external
 * storage, opening and closing the file on each call. Errors are printed and not rethrown, so
 * callers never see a failure.
 */
package com.server.auditor.ssh.client.utils.log;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LogToFileUtils {
    public static void writeLog(String tag,String message) {

        // Gets the directory for the file.
        File f = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath()+"/ServerAuditorLog");

        //creates the directory
        f.mkdirs();
        File log = new File(f, "log.txt");
        FileOutputStream outputStream;

        try {
            // true opens the file in append mode, so earlier entries are kept.
            outputStream = new FileOutputStream(log,true);
            OutputStreamWriter outwriter = new OutputStreamWriter(outputStream);
            // For example, tag "Sync" and message "done" produce "TAG: Sync;   Message: done; "
            // followed by a newline, encoded in the platform default charset.
            outwriter.write(  String.format("TAG: %s;   Message: %s; \n",tag,message));
            outwriter.flush();
            outwriter.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            // The hint goes through Logger, so it appears only while Logger output is enabled.
            Logger.i(tag, "******* File not found. Did you" +
                            " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?"
            );
        }catch (IOException e){
            e.printStackTrace();
        }

    }
}
