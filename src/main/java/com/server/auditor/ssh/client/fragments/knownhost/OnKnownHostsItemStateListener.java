/*
 * Maps item-state callbacks onto the known hosts file. Add-to-hosts and connect go straight to the
 * KnownHostsChanger, while edit, clone and change-and-connect do nothing. onDelete(long) reads
 * every line, drops the one at that zero-based index, writes the rest back and then notifies the
 * changer.
 */
package com.server.auditor.ssh.client.fragments.knownhost;

import android.content.Context;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.interfaces.IOnChangeItemState;
import com.server.auditor.ssh.client.models.SshConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Класс, обрабатывающий нажатия на элементы
 */
public class OnKnownHostsItemStateListener implements IOnChangeItemState {

    private final Context mContext;
    private final OnKnownHostsItemStateListener$KnownHostsChanger mNotifier;

    public OnKnownHostsItemStateListener(OnKnownHostsItemStateListener$KnownHostsChanger knownHostsChanger, Context context){
        mNotifier = knownHostsChanger;
        mContext = context;
    }

    @Override
    public void onEdit(long position) {
    }

    @Override
    public void onClone(SshConnection model) {
    }

    @Override
    public void onChangeAndConnect(SshConnection model) {

    }

    @Override
    public void onAddConnectionToHost(SshConnection model) {
        mNotifier.addToHost(model);
    }

    @Override
    public void onConnectToSelect(SshConnection model, long position) {
        mNotifier.connectToSelectTag(position);
    }

    @Override
    public void onDelete(long position) {
        File file = SAFactory.getInstance().getKnownHostsFile();
        BufferedReader bufferedReader;
        List<String> fileItems = new ArrayList<String>();
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            while( (line = bufferedReader.readLine()) != null ) {
                fileItems.add(line);
            }
            bufferedReader.close();
            // For lines a, b and c, position 1 leaves a and c. A position past the end throws
            // IndexOutOfBoundsException, which the IOException catch does not take.
            fileItems.remove((int)position);
            byte[] data;
            // The file is truncated and each kept line is written with "\n" appended, using the
            // platform default charset of getBytes.
            OutputStream outputStream = new FileOutputStream(file);
            for (String hostToWrite : fileItems) {
                hostToWrite += "\n";
                data = hostToWrite.getBytes();
                outputStream.write(data);
            }
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The changer is notified even after an IOException.
        mNotifier.notifyKnownHostsChanged();
    }

    @Override
    public void onDelete(long[] positions) {
         // Walks the array from the last element to the first, so with ascending input, such as
         // from KnownHostsFragment, the higher lines are removed first and the pending indexes
         // stay valid.
         long onePosition = positions.length - 1;
         while (onePosition > -1) {
             onDelete(positions[(int)onePosition]);
             onePosition--;
         }
        mNotifier.notifyKnownHostsChanged();
    }
}
