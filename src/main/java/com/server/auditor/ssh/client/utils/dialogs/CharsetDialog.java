/*
 * Shows an AlertDialog with one row for each charset name the Java runtime reports, the current
 * one checked. A row click passes that name to the listener and dismisses the dialog; cancel just
 * closes it.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Single choice list of the charsets this runtime supports, with the current one checked; a
 * click hands the chosen name to the listener and closes the dialog.
 */
public class CharsetDialog {

    /**
     * Gets the canonical name of the chosen charset.
     */
    public interface OnCharsetChooseListener {
        void onCharsetChose(String charset);
    }

    private final Context mContext;
    private final String mCurrentCharset;
    private final OnCharsetChooseListener mListener;

    public CharsetDialog(Context context, String currentCharset, OnCharsetChooseListener listener) {
        mContext = context;
        mCurrentCharset = currentCharset;
        mListener = listener;
    }

    public void show() {
        // availableCharsets is a sorted map, so the rows are in alphabetical order of canonical
        // names.
        final List<String> charsets = new ArrayList<>(Charset.availableCharsets().keySet());
        // No current charset means the default UTF-8 is in use.
        int checked = charsets.indexOf(mCurrentCharset == null ? "UTF-8" : mCurrentCharset);

        new AlertDialog.Builder(mContext)
                .setTitle("Charset")
                .setSingleChoiceItems(charsets.toArray(new String[charsets.size()]), checked,
                        new DialogInterface.OnClickListener() {
                            // Runs on the first click, so there is no separate OK button.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list the rows were built from, so the position maps straight
                                // to the name shown.
                                mListener.onCharsetChose(charsets.get(which));
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
