/*
 * Started service that decides whether the PIN or lock-pattern screen must appear when the app
 * comes back from the background. The sleep action checks the stored codes and the enabled flags
 * in default shared preferences. It then either starts a one-shot timer for the configured number
 * of minutes, marks the lock as due at once (setting 0), or does nothing (setting 21). The timer
 * and the 0 case write PIN_CODE_TIME_LEFT to preferences. The return action cancels any pending
 * timer and launches PinScreenActivity when that flag is set and protection is still configured.
 */
package com.server.auditor.ssh.client.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.server.auditor.ssh.client.PinScreenActivity;

public class PinCodeService extends Service {

    public static final String ACTION_APP_SLEEP = "back_service_action_goes_to_background";
    public static final String ACTION_GOES_FROM_BACKGROUND = "back_service_action_goes_from_background";
    public static final String PIN_CODE_TIME_LEFT = "pin_code_time_left";

    private static final String PIN_CODE_TIME_PREF = "pin_code_time";
    private CountDownTimer mCountDownTimer;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded here so every onStartCommand branch can read it; onCreate always runs before the
        // first command.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_APP_SLEEP.equals(action)) {
                // Without a stored PIN or lock pattern, or with neither protection on, no timer is
                // started.
                if (TextUtils.isEmpty(sharedPreferences.getString("pin_screen_intent_code", "")) && TextUtils.isEmpty(sharedPreferences.getString("pin_screen_lock_code", ""))) {
                    stopSelf();
                    return START_NOT_STICKY;
                }
                if (!sharedPreferences.getBoolean("use_pin_code", false) && !sharedPreferences.getBoolean("use_lock_pattern", false)) {
                    stopSelf();
                    return START_NOT_STICKY;
                }
                // The stored value defaults to 5 minutes; any value other than 21 or 0 starts a
                // timer, e.g. 5 gives a 300000 ms delay.
                if (!(sharedPreferences.getInt(PIN_CODE_TIME_PREF, 5) == 21) && !(sharedPreferences.getInt(PIN_CODE_TIME_PREF, 5) == 0)) {
                    int time = sharedPreferences.getInt(PIN_CODE_TIME_PREF, 5);
                    startTimer(time);
                } else {
                    if (sharedPreferences.getInt(PIN_CODE_TIME_PREF, 5) == 0) {
                        // A setting of 0 means the lock is due immediately, so the flag is written
                        // now instead of waiting on a timer.
                        sharedPreferences.edit().putBoolean(PIN_CODE_TIME_LEFT, true).commit();
                    }
                    stopSelf();
                }
            } else if (ACTION_GOES_FROM_BACKGROUND.equals(action)) {
                // Cancelling first means that returning before the delay ends never sets the flag,
                // so no PIN screen is shown.
                stopTimer();
                if (sharedPreferences.getBoolean(PIN_CODE_TIME_LEFT, false)) {
                    if (sharedPreferences.getBoolean("use_pin_code", false) || sharedPreferences.getBoolean("use_lock_pattern", false)) {
                        // Unlike the sleep branch, this read defaults to 0, and only the value 21
                        // suppresses the screen; a stored PIN or lock code must also exist.
                        if (!(sharedPreferences.getInt(PIN_CODE_TIME_PREF, 0) == 21) && (!TextUtils.isEmpty(sharedPreferences.getString("pin_screen_intent_code", "")) || !TextUtils.isEmpty(sharedPreferences.getString("pin_screen_lock_code", "")))) {
                            Intent pinIntent = new Intent(getBaseContext(), PinScreenActivity.class);
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than from an activity.
                            pinIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            pinIntent.setAction("pin_screen_action_enter");
                            getApplication().startActivity(pinIntent);
                        } else {
                            stopSelf();
                        }
                    } else {
                        stopSelf();
                    }
                }
                // Runs on every return, including after the PIN screen is launched; the
                // PIN_CODE_TIME_LEFT flag itself is not cleared here.
                stopSelf();
            }
        }
        // NOT_STICKY means the system does not restart the service if it is killed, so a pending
        // timer is lost with the process.
        return START_NOT_STICKY;
    }

    private void startTimer(int minutes) {
        //getting the total time in the minutes
        long leftTime = (minutes * 1000L) * 60;
        // The tick interval equals the total time, so the timer acts as a single delay and onTick
        // has no work to do.
        mCountDownTimer = new CountDownTimer(leftTime, leftTime) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                //sets the flag for launching pin screen when app goes from background
                sharedPreferences.edit().putBoolean(PIN_CODE_TIME_LEFT, true).commit();
                stopSelf();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Safe to call when no timer was started; nulling the field lets a later sleep action start a
     * fresh timer.
     */
    private void stopTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
