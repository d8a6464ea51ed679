/*
 * Builds an AlertDialog with three check boxes for the terminal bell, filled from the default
 * SharedPreferences. Turning the first box off greys out the other two, and OK passes all three
 * states to the registered IOnBellSettingsChanged. Cancel does nothing, and the dialog never
 * writes the preferences.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.IOnBellSettingsChanged;

/**
 * Dialog for the terminal bell: whether it is shown, and whether it vibrates and plays a sound.
 * The choice reaches the listener only when OK is pressed; storing it is left to the listener.
 */
public class BellSettingsDialog {

    private final Context mContext;
    /**
     * Only read here, to seed the boxes each time a dialog is built.
     */
    private final SharedPreferences mSharedPreferences;
    /**
     * May stay null; OK then closes the dialog and nothing is reported.
     */
    private IOnBellSettingsChanged mOnBellSettingsChanged;

    private CheckBox mEnabledCheckBox;
    private CheckBox mVibrationCheckBox;
    private CheckBox mSoundCheckBox;

    public BellSettingsDialog(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Can be set before or after initDialogBuilder, since the OK handler reads the field when it
     * is clicked.
     */
    public void setOnBellSettingChangedListener(IOnBellSettingsChanged listener) {
        mOnBellSettingsChanged = listener;
    }

    /**
     * Must run before updateEnabledState, which uses the check boxes this method creates; the
     * dialog is returned unshown.
     */
    public AlertDialog initDialogBuilder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bell_settings, null);
        mEnabledCheckBox = (CheckBox) view.findViewById(R.id.checkBoxForEnabled);
        mVibrationCheckBox = (CheckBox) view.findViewById(R.id.checkBoxForVibration);
        mSoundCheckBox = (CheckBox) view.findViewById(R.id.checkBoxForSound);

        // All three keys default to true, so a fresh install shows every box checked.
        mEnabledCheckBox.setChecked(mSharedPreferences.getBoolean("bell_settings", true));
        mVibrationCheckBox.setChecked(mSharedPreferences.getBoolean("bell_vibration", true));
        mSoundCheckBox.setChecked(mSharedPreferences.getBoolean("bell_sound", true));
        // Brings the sub-options in line with the stored state at once, since the listener below
        // fires only on later changes.
        updateEnabledState(mEnabledCheckBox.isChecked());

        // Vibration and sound only mean something while the bell is on.
        mEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateEnabledState(isChecked);
            }
        });

        return new AlertDialog.Builder(mContext)
                .setTitle(R.string.bell_settings_dialog_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The states are read when OK is clicked, so any toggling done in the
                        // dialog is included.
                        if (mOnBellSettingsChanged != null) {
                            mOnBellSettingsChanged.onBellSettingsChanged(mEnabledCheckBox.isChecked(),
                                    mVibrationCheckBox.isChecked(), mSoundCheckBox.isChecked());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Only greys the boxes out; their checked states stay and are still reported on OK.
     */
    final void updateEnabledState(boolean isEnabled) {
        mVibrationCheckBox.setEnabled(isEnabled);
        mSoundCheckBox.setEnabled(isEnabled);
    }
}
