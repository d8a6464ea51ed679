/*
 * Walks the external storage directory recursively on a background task, collecting the paths of
 * files that JSch accepts as identities, then hands the list to a listener on the UI thread. Paths
 * build up in mListPath and identities in mJschHandle; neither is cleared, so a second search adds
 * to the results of the first.
 */
package com.server.auditor.ssh.client.keymanager;

import android.os.AsyncTask;
import android.os.Environment;

import com.jcraft.jsch.JSch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SshKeySDSearch {
    List<String> mListPath = new ArrayList<String>();
    JSch mJschHandle = new JSch();
    IOnSdSearchFinished mOnSearchFinishedListener;

    public SshKeySDSearch() {
        super();
    }

    public void setOnSearchFinishedListener(IOnSdSearchFinished listener) {
        // A null listener is rejected here, but onPostExecute still checks for null because a
        // search can start before any listener is set.
        if (listener == null) {
            throw new NullPointerException("IOnSDSearchFinished listener is null");
        } else {
            this.mOnSearchFinishedListener = listener;
        }
    }

    public void startSearch() {
        SshKeySmartSearchAsyncTask task = new SshKeySmartSearchAsyncTask(this);
        task.execute();
    }

    public static class SshKeySmartSearchAsyncTask extends AsyncTask<Void, Void, Void> {
        final SshKeySDSearch search;

        public SshKeySmartSearchAsyncTask(SshKeySDSearch search) {
            this.search = search;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File sd = Environment.getExternalStorageDirectory().getAbsoluteFile();
            fill(sd);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (search.mOnSearchFinishedListener != null) {
                search.mOnSearchFinishedListener.onSearchFinished(search.mListPath);
            }
        }

        private void fill(File folder) {
            File[] files = folder.listFiles();
            // listFiles returns null for directories that cannot be listed or on an I/O error;
            // those branches are skipped.
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    fill(file);
                } else {
                    String filePath = file.getAbsolutePath();
                    // Only readable files from 701 to 4100 bytes are tried, so a 600-byte file is
                    // skipped without parsing. The path is added only after addIdentity succeeds,
                    // so files it rejects never reach the list.
                    if (file.length() > 700 && file.length() <= 4100 && file.canRead()) {
                        try {
                            search.mJschHandle.addIdentity(filePath);
                            search.mListPath.add(filePath);
                        } catch (Exception e) {
                            // Not a loadable key file, skip it
                        }
                    }
                }
            }
        }
    }

}
