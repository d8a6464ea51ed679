/*
 * Reads an exec connection's output off the main thread and passes it to a listener on the main
 * thread: doInBackground calls getOutput, and onPostExecute hands the result on.
 */
package com.server.auditor.ssh.client.ssh;

import android.os.AsyncTask;

import com.valmenex.terminal.exec.ExecConnection;
import com.valmenex.terminal.exec.OnOutputListener;

import java.io.IOException;

public class SshCommandAsyncTask extends AsyncTask<Boolean, Integer, String> {

    private ExecConnection mExec;
    private OnOutputListener mListener;

    public SshCommandAsyncTask(ExecConnection exec, OnOutputListener listener) {
        mExec = exec;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Boolean... params) {
        String output = "";
        // A null connection yields an empty string, and an IOException yields "Unknown", so in
        // both cases the listener receives text instead of an error.
        if (mExec == null) {
            output = "";
        } else {
            try {
                output = mExec.getOutput();
            } catch (IOException e) {
                e.printStackTrace();
                output = "Unknown";
            }
        }
        return output;
    }

    @Override
    protected void onPostExecute(String out) {
        // The listener must be non-null; the Boolean parameters passed to execute are ignored.
        mListener.onOutput(out);
    }
}
