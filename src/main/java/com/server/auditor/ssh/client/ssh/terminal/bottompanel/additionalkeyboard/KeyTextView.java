/*
 * A TextView that keeps a three-step State and shows it through the view's flags: it is selected
 * while Pressed or Hold, and activated only while Hold. toggleBtn moves the state along a cycle,
 * and resetState goes back to the start. setDefaultPressed and setDefaultInitial change only the
 * look for a while and leave the stored state as it is.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Key of the additional keyboard. Ctrl and Alt keys step through three states: off, on for one
 * key and held; the key looks selected while on or held.
 */
public class KeyTextView extends TextView {

    public enum State {
        Initial,
        Pressed,
        Hold
    }

    /**
     * Only setState writes this field, so the flags follow it except while setDefaultPressed has
     * forced the view to selected.
     */
    private State mState = State.Initial;

    public KeyTextView(Context context) {
        super(context);
    }

    public KeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetState() {
        setState(State.Initial);
    }

    public void setState(State state) {
        mState = state;
        setSelected(mState != State.Initial);
        setActivated(mState == State.Hold);
    }

    public State getToggleState() {
        return mState;
    }

    /**
     * Initial goes to Pressed, Pressed to Hold and Hold back to Initial.
     */
    public void toggleBtn() {
        // Steps by ordinal modulo the three states. Hold has ordinal 2, and (2 + 1) % 3 = 0 gives
        // Initial. Reordering the enum changes the cycle.
        setState(State.values()[(mState.ordinal() + 1) % State.values().length]);
    }

    /**
     * Looks pressed while the popup of this key is open.
     */
    public void setDefaultPressed() {
        // Changes the selected flag alone and keeps mState, which is what setDefaultInitial later
        // restores from.
        setSelected(true);
    }

    /**
     * Brings back the look of the current state when the popup closes.
     */
    public void setDefaultInitial() {
        setState(mState);
    }
}
