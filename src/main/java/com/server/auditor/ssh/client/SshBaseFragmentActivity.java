/*
 * onStart and onStop of every subclass update one static counter. Its 0-to-1 and 1-to-0 moves send
 * intents to SshService and PinCodeService. A flag keeps a configuration change from counting as
 * leaving and then returning.
 */
package com.server.auditor.ssh.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.server.auditor.ssh.client.services.PinCodeService;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.utils.CommonUtils;

/**
 * Base of the app's screens. Together they count the started screens, so the app is in the
 * background once the last one stops and back when the first one starts again; both moves are
 * told to SshService (which closes idle sessions after "timeClosing" seconds) and to
 * PinCodeService (which asks for the PIN after "pin_code_time" minutes).
 */
public class SshBaseFragmentActivity extends AppCompatActivity {

    /**
     * Screens of the app that are started now; shared by all of them.
     */
    private static int sStartedActivitiesCount = 0;
    /**
     * Set while the last started screen is being made again, as on rotation.
     */
    private static boolean sIsRecreating = false;

    /**
     * Default preferences, set in onCreate before onStart or onStop read them.
     */
    protected SharedPreferences mSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Post-increment compares the old count, so only the start that takes it from 0 to 1
        // counts. Example: on rotation the stop takes the count from 1 to 0 with
        // isChangingConfigurations true and sets the flag. The new instance's start from 0 to 1 is
        // then skipped, and the flag is cleared.
        if (sStartedActivitiesCount++ == 0 && !sIsRecreating) {
            onAppGoesFromBackground();
        }
        // Cleared on every start, so a later real return from the background is reported.
        sIsRecreating = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pre-decrement: true only when the last started screen stops.
        if (--sStartedActivitiesCount == 0) {
            // A screen stopped only to be made again, as on rotation, leaves the app where it is.
            if (isChangingConfigurations()) {
                sIsRecreating = true;
            } else {
                onAppGoesToBackground();
            }
        }
    }

    private void onAppGoesToBackground() {
        Intent sshIntent = new Intent(this, SshService.class);
        sshIntent.setAction(SshService.ACTION_APP_GOES_TO_BACKGROUND);
        // Seconds; -1 (never) arms no timer in the service.
        sshIntent.putExtra(SshService.PARAMETR_TIME, Integer.parseInt(mSharedPrefs.getString("timeClosing", "-1")));
        startService(sshIntent);

        Intent pinIntent = new Intent(this, PinCodeService.class);
        pinIntent.setAction(PinCodeService.ACTION_APP_SLEEP);
        startService(pinIntent);
    }

    private void onAppGoesFromBackground() {
        Intent sshIntent = new Intent(this, SshService.class);
        sshIntent.setAction(SshService.ACTION_APP_GOES_FROM_BACKGROUND);
        startService(sshIntent);

        Intent pinIntent = new Intent(this, PinCodeService.class);
        pinIntent.setAction(PinCodeService.ACTION_GOES_FROM_BACKGROUND);
        startService(pinIntent);
    }

    public boolean isOnline() {
        return CommonUtils.isOnline(this);
    }
}
