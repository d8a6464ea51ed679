/*
 * Turns volume-key presses, hardware Ctrl/Alt keys and device shakes into terminal actions. The
 * activity forwards key events to dispatchKeyEvent and onKeyLongPress and registers this object as
 * a sensor listener. setShakeSettings and setKeyListenerSettings must run before events arrive,
 * because the handlers call isEnabled on the stored actions directly. An action is either a
 * terminal key, sent to the SSH session (Return as a synthesized Enter, Ctrl/Alt as held
 * modifiers), or a control key routed to finishing the activity, closing the connection, font size
 * or tab swiping. Modifier state is mirrored into both the TerminalWidget and the
 * MoreKeyboardManager toggle button.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.KeyEvent;

import com.valmenex.terminal.TerminalAdditionalActionsKeys;
import com.valmenex.terminal.TerminalAdditionalActionsKeys$ControlKey;
import com.valmenex.terminal.TerminalAdditionalActionsKeys$TypeActionsKey;
import com.valmenex.terminal.TerminalKeys;
import com.valmenex.terminal.TerminalWidget;
import com.server.auditor.ssh.client.interfaces.IOnSwipeTabListener;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;
import com.server.auditor.ssh.client.ssh.SshServiceTerminalConnection;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.MoreKeyboardManager;
import com.server.auditor.ssh.client.utils.log.Logger;

final class UserInputListeners implements SensorEventListener {

    private Context mContext;
    private TerminalAdditionalActionsKeys mVolumeUpAction;
    private TerminalAdditionalActionsKeys mVolumeDownAction;
    private TerminalAdditionalActionsKeys mShakeAction;
    /**
     * These flags record that a volume key is already held, so auto-repeated ACTION_DOWN events do
     * not re-apply a Ctrl/Alt modifier.
     */
    private boolean mVolumeKeyUpIsDown = false;
    private boolean mVolumeKeyDownIsDown = false;
    /**
     * Threshold compared against the speed computed in onSensorChanged; a shake fires only when
     * the speed exceeds it.
     */
    private int mShakeSensetive;
    /**
     * The last three fields hold the previous accelerometer sample, used as the baseline for the
     * next speed computation.
     */
    private float mSensorX;
    private float mSensorY;
    private float mSensorZ;
    /**
     * Time of the last processed sample in milliseconds; it starts at 0, so the first event always
     * passes the 100 ms gate.
     */
    private long mTimeLastShake;

    private MoreKeyboardManager mMoreKeyboardManager;
    private TerminalWidget mTerminalWidget;
    private SshServiceTerminalConnection mServiceTerminalConnection;
    private CurrentSshConnectionsManager mCurrentSshConnectionsManager;
    private IOnSwipeTabListener mOnSwipeTabListener;


    public UserInputListeners(Context context,
                              SshServiceTerminalConnection serviceTerminalConnection,
                              TerminalWidget terminalWidget,
                              CurrentSshConnectionsManager currentSshConnectionsManager,
                              MoreKeyboardManager moreKeyboardManager,
                              IOnSwipeTabListener onSwipeTabListener) {
        mServiceTerminalConnection = serviceTerminalConnection;
        mContext = context;
        mTerminalWidget = terminalWidget;
        mCurrentSshConnectionsManager = currentSshConnectionsManager;
        mMoreKeyboardManager = moreKeyboardManager;
        mOnSwipeTabListener = onSwipeTabListener;
    }

    /**
     * Set settings for shake action, action shouldn't be null; while it is disabled the listener does nothing
     *
     * @param shakeAction  - current action for shake
     * @param shakeSensetive - shake speed above which the action is sent
     */
    public void setShakeSettings(TerminalAdditionalActionsKeys shakeAction, int shakeSensetive) {
        // Null is rejected because onSensorChanged calls mShakeAction.isEnabled() with no null
        // check.
        if (shakeAction == null) {
            throw new IllegalArgumentException("Shake action shouldn't be null");
        }
        mShakeAction = shakeAction;
        mShakeSensetive = shakeSensetive;
    }

    /**
     * Set settings for volume key listener, actions shouldn't be null
     *
     * @param volumeUp   - current action for VolumeUp key
     * @param volumeDown - current action for VolumeDown key
     */
    public void setKeyListenerSettings(TerminalAdditionalActionsKeys volumeUp, TerminalAdditionalActionsKeys volumeDown) {
        // Both actions are required, since dispatchKeyEvent and onKeyLongPress dereference
        // whichever one matches the key.
        if (volumeDown == null || volumeUp == null) {
            throw new IllegalArgumentException("Terminal actions shouldn't be null");
        }
        mVolumeDownAction = volumeDown;
        mVolumeUpAction = volumeUp;
    }

    /**
     * Terminal should be set before listener performs any actions
     *
     * @param terminalWidget - current TerminalWidget
     */
    public void setTerminalWidget(TerminalWidget terminalWidget) {
        if (terminalWidget == null) {
            throw new IllegalArgumentException("Terminal widget shouldn't be null");
        }
        mTerminalWidget = terminalWidget;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // When shake is disabled, samples are ignored and the baseline is not updated.
        if (mShakeAction.isEnabled()) {
            float[] values = event.values;
            long currentTime = System.currentTimeMillis();

            // Samples are processed at most once per 100 ms; samples in between are dropped
            // without touching the baseline.
            if ((currentTime - mTimeLastShake) > 100) {
                long diffTime = (currentTime - mTimeLastShake);
                mTimeLastShake = currentTime;

                float x = values[0];
                float y = values[1];
                float z = values[2];
                // Change of the axis sum per millisecond, scaled by 10000; e.g. a sum going from
                // 9.8 to 14.8 over 200 ms gives 5 / 200 * 10000 = 250, which fires if the
                // sensitivity is below 250.
                float speed = Math.abs(x + y + z - mSensorX - mSensorY - mSensorZ) / diffTime * 10000;
                if (speed > mShakeSensetive) {
                    Logger.d("sensor", "shake detected w/ speed: " + speed);
                    // The shake action is sent only while a session exists.
                    if (mServiceTerminalConnection.getSession() != null) sendAdditionalKeys(mShakeAction);

                }
                // The baseline is updated after every processed sample, whether or not a shake
                // fired.
                mSensorX = x;
                mSensorY = y;
                mSensorZ = z;
            }
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Hardware Ctrl/Alt keys are consumed before the volume handling runs.
        if(isHardWareEvents(event))
            return true;

        int code = event.getKeyCode();
        // Constant true: the method returns true to consume a volume key and !true, i.e. false, to
        // pass the event on for default handling.
        final boolean isHandledVolumeKeys = true;


        if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // A disabled action leaves the volume key unconsumed, so its default behaviour
            // applies.
            if (!mVolumeDownAction.isEnabled()) return !isHandledVolumeKeys;

            /**
             * create handler for each volume lKey
             */
            if (mVolumeDownAction.getType() == TerminalAdditionalActionsKeys$TypeActionsKey.Terminal_Key) {
                TerminalKeys key = mVolumeDownAction.getTerminalKey();
                // Ctrl/Alt mapped to a volume key act as held modifiers: the first DOWN sets the
                // modifier (repeats are ignored through the flag) and UP clears it.
                if(key == TerminalKeys.Key_Ctrl || key == TerminalKeys.Key_Alt) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN && !mVolumeKeyDownIsDown) {
                        mVolumeKeyDownIsDown = true;
                        changeStateToggleBtn(key, event.getAction());
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        mVolumeKeyDownIsDown = false;
                        changeStateToggleBtn(key, event.getAction());
                    }
                } else if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Return goes through generateReturnEvent, i.e. the widget's key handling,
                    // instead of acceptSymbol.
                    if (key == TerminalKeys.Key_Return) {
                        generateReturnEvent();
                    } else {
                        if (mServiceTerminalConnection.getSession() != null) {
                            mServiceTerminalConnection.getSession().acceptSymbol(key);
                        }
                    }
                }
            } else {
                // Non-terminal-key actions also fire only on ACTION_DOWN, but both DOWN and UP are
                // consumed below.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    sendAdditionalKeys(mVolumeDownAction);
            }
            return isHandledVolumeKeys;

        } else if (code == KeyEvent.KEYCODE_VOLUME_UP) {
            // Mirrors the volume-down branch, using its own held flag and action.
            if (!mVolumeUpAction.isEnabled()) return !isHandledVolumeKeys;

            if (mVolumeUpAction.getType() == TerminalAdditionalActionsKeys$TypeActionsKey.Terminal_Key) {
                TerminalKeys key = mVolumeUpAction.getTerminalKey();
                if(key == TerminalKeys.Key_Ctrl || key == TerminalKeys.Key_Alt) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN && !mVolumeKeyUpIsDown) {
                        mVolumeKeyUpIsDown = true;
                        changeStateToggleBtn(key, event.getAction());
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        mVolumeKeyUpIsDown = false;
                        changeStateToggleBtn(key, event.getAction());
                    }
                } else if(event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (key == TerminalKeys.Key_Return) {
                        generateReturnEvent();
                    } else {
                        if (mServiceTerminalConnection.getSession() != null) {
                            mServiceTerminalConnection.getSession().acceptSymbol(key);
                        }
                    }
                }
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    sendAdditionalKeys(mVolumeUpAction);

            }

            return isHandledVolumeKeys;
        }

        return !isHandledVolumeKeys;
    }

    /**
     * A long press of an enabled volume key, and every long press of Back, is reported as handled;
     * every other key returns false.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            return mVolumeDownAction.isEnabled();
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            return mVolumeUpAction.isEnabled();
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Method for handle terminal action keys.
     * If keyboard which can connect to HW keys changed the state of toggle button,
     * we should keep it in mind.
     */
    private boolean isHardWareEvents(KeyEvent event) {
        // Left and right Ctrl/Alt update the modifier for both DOWN and UP and return true so
        // dispatchKeyEvent consumes them; any other key returns false.
        int key = event.getKeyCode();
        int action = event.getAction();

        switch (key) {
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:   changeStateToggleBtn(TerminalKeys.Key_Ctrl, action);
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:    changeStateToggleBtn(TerminalKeys.Key_Alt, action);
                break;
            default:    return false;

        }
        return true;
    }

    private void changeStateToggleBtn(TerminalKeys key, int action) {

        // DOWN enables the modifier on the widget and sets the on-screen toggle to Hold; UP clears
        // both; any other action value changes nothing.
        if (action == KeyEvent.ACTION_DOWN) {
            if (key == TerminalKeys.Key_Alt) {
                mTerminalWidget.setUseAlt(true, true);
            } else if(key == TerminalKeys.Key_Ctrl) {
                mTerminalWidget.setUseCtrl(true, true);
            }
            mMoreKeyboardManager.changeStateToggleBtn(key, KeyTextView.State.Hold);
        } else if (action == KeyEvent.ACTION_UP){
            if (key == TerminalKeys.Key_Alt) {
                mTerminalWidget.setUseAlt(false, false);
            } else if(key == TerminalKeys.Key_Ctrl) {
                mTerminalWidget.setUseCtrl(false, false);
            }
            mMoreKeyboardManager.changeStateToggleBtn(key, KeyTextView.State.Initial);
        }
    }

    private void sendAdditionalKeys(TerminalAdditionalActionsKeys action) {
        // Control keys act on the activity, the connection, the font or the tabs; they never reach
        // the session.
        if (action.getType() == TerminalAdditionalActionsKeys$TypeActionsKey.Control_Key) {

            if(action.getControlKey() == TerminalAdditionalActionsKeys$ControlKey.Hide) {
                ((Activity) mContext).finish();
            } else if(action.getControlKey() == TerminalAdditionalActionsKeys$ControlKey.Close) {
                // Closes the session identified by this connection's URI and current session id.
                mCurrentSshConnectionsManager.closeConnection(
                        mServiceTerminalConnection.getUri(),
                        mServiceTerminalConnection.getCurrentIdOfSession());
            } else if(action.getControlKey() == TerminalAdditionalActionsKeys$ControlKey.IncreaseFontSize) {
                mTerminalWidget.incrementFontSize();
            } else if(action.getControlKey() == TerminalAdditionalActionsKeys$ControlKey.DecreaseFontSize) {
                mTerminalWidget.decrementFontSize();
            } else if(action.getControlKey() ==  TerminalAdditionalActionsKeys$ControlKey.SwipeRight) {
                mOnSwipeTabListener.onSwipeTabRight();
            } else if(action.getControlKey() == TerminalAdditionalActionsKeys$ControlKey.SwipeLeft) {
                mOnSwipeTabListener.onSwipeTabLeft();
            }

        } else {

            // For a Return terminal key, an Enter event is fed to the widget and the action is
            // then also passed to acceptSymbol; every non-control action reaches acceptSymbol.
            if(action.getType() == TerminalAdditionalActionsKeys$TypeActionsKey.Terminal_Key) {
                TerminalKeys key = action.getTerminalKey();
                if(key == TerminalKeys.Key_Return) {
                    generateReturnEvent();
                }
            }

            mServiceTerminalConnection.getSession().acceptSymbol(action);
        }
    }

    private void generateReturnEvent() {
        // Only an ACTION_DOWN Enter is synthesized, and it is handed to the widget's own onKey
        // handler as if the widget had received it.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        mTerminalWidget.onKey(mTerminalWidget,
                KeyEvent.KEYCODE_ENTER,
                keyEvent);
    }
}
