/*
 * Single-method callback through which a seek bar preference reports where its bar now stands.
 */
package com.prirorio.seekbarpreference;

public interface OnSeekBarPreferenceListener {
    /**
     * Receives the raw progress of the seek bar each time it moves.
     */
    void onSeekBarListener(int value);
}
