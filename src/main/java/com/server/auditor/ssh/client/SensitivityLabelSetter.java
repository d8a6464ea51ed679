package com.server.auditor.ssh.client;

/**
 * Maps a shake sensitivity from 0 to 100 onto a label array. The first and last labels are
 * reserved for the exact ends of the range.
 */
class SensitivityLabelSetter
{
    private final int numberOfSensitivityLevels;
    final String[] sensitivityLevels;
    final SettingsFragment settingsFragment;

    SensitivityLabelSetter(SettingsFragment fragment, String[] sensitivityLevels)
    {
        this.settingsFragment = fragment;
        this.sensitivityLevels = sensitivityLevels;
        numberOfSensitivityLevels = this.sensitivityLevels.length;
    }

    public String getSensitivityLabelByValue(final int value)
    {
        String labelValue;
        if (value == SettingsFragment.MIN_SHAKE_SENSITIVITY)
        {
            labelValue = sensitivityLevels[0];
        }
        else if (value == SettingsFragment.MAX_SHAKE_SENSITIVITY)
        {
            labelValue = sensitivityLevels[numberOfSensitivityLevels - 1];
        }
        else
        {
            // Requires more than two labels; with exactly two the divisor is 0 and this throws.
            // For example, with 5 labels step = 100/3 = 33, so 50 maps to 50/33+1 = 2, and 99 maps
            // to 3+1 = 4, capped at 3 so the last label stays reserved for the maximum.
            int step = SettingsFragment.MAX_SHAKE_SENSITIVITY / (numberOfSensitivityLevels - 2);
            int index = Math.min(value / step + 1, numberOfSensitivityLevels - 2);
            labelValue = sensitivityLevels[index];
        }
        return labelValue;
    }
}
