/*
 * Drives the account and sync panel. The title color and icon follow the checked state, and the
 * subtitle shows either the syncing text, a sync prompt, or the stored last-sync text.
 * handleStartSync and handleStopSync write the "last_sync_datetime" preference and the in-memory
 * syncing flag, then refresh the subtitle; both do nothing unless the user is logged in.
 * changeVisibility switches the title between the username and a sign-in label.
 */
package com.server.auditor.ssh.client.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SyncConstants$LastSyncTime;
import com.server.auditor.ssh.client.widget.CheckableRelativeLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SyncPanelHelper {

    /**
     * The category name sent with each analytics event from this panel.
     */
    private static final String USER_PROFILE_SPINNER_ADAPTER = "UserProfileSpinnerAdapter";

    private Context mContext;
    private final View mRootView;
    private final SharedPreferences mSharedPreferences;
    /**
     * Kept in memory only, so a new helper always starts out not syncing.
     */
    private boolean mIsSyncNow = false;
    private int mPrimaryTextColor;
    private int mGreenColor;
    private TextView mTextViewSubtitle;
    private TextView mTextViewTitle;
    private ImageView mImageView;

    public SyncPanelHelper(Context context, View view) {
        mContext = context;
        mRootView = view;
        mSharedPreferences = SAFactory.getInstance().getSharedPreference();
        mTextViewSubtitle = (TextView) mRootView.findViewById(R.id.profile_subtitle_sync);
        mTextViewTitle = (TextView) mRootView.findViewById(R.id.profile_spinner_text);
        mImageView = (ImageView) mRootView.findViewById(R.id.icon_spinner_row);
        // checkStatus only touches the subtitle, so it can run before the colors below are read.
        checkStatus();

        mPrimaryTextColor = context.getResources().getColor(R.color.text_color_primary_dark_holo);
        mGreenColor = context.getResources().getColor(R.color.green_holo);
    }

    /**
     * The root view must be a CheckableRelativeLayout, or this cast throws ClassCastException.
     */
    public void setChecked(boolean isChecked) {
        ((CheckableRelativeLayout) mRootView).setChecked(isChecked);
        if (isChecked) {
            mTextViewTitle.setTextColor(mGreenColor);
            mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_account_circle_green));
        } else {
            mTextViewTitle.setTextColor(mPrimaryTextColor);
            mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_account_circle));
        }
    }

    /**
     * A running sync takes priority. Otherwise, an empty or missing stored value shows the default
     * prompt.
     */
    private void checkStatus() {
        if (isSynchronizingNow()) {
            mTextViewSubtitle.setText(R.string.logout_sync_now);
        } else {
            String syncTime = mSharedPreferences.getString("last_sync_datetime", "");

            if (TextUtils.isEmpty(syncTime)) {
                mTextViewSubtitle.setText(R.string.logout_sync_text);
            } else {
                // Shows the stored value as the last sync text.
                mTextViewSubtitle.setText(mContext.getString(R.string.logout_sync_last_sync_text, syncTime));
            }
        }
    }

    /**
     * Parses a timestamp in the pattern yyyy-MM-dd'T'HH:mm:ss as GMT and returns only its date as
     * dd.MM.yyyy, formatted in the device's default zone. Because of that zone change, a GMT time
     * late in the day can come out as the next day's date. Text that does not fit the pattern
     * throws ParseException.
     */
    @SuppressLint("SimpleDateFormat")
    public static String format(String dateTime) throws ParseException {

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date date = dateFormat.parse(dateTime);

        DateFormat toString = new SimpleDateFormat("dd.MM.yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        SimpleDateFormat formatter2 = new SimpleDateFormat("kk:mm");
        formatter2.setTimeZone(TimeZone.getDefault());

        String timeString = toString.format(date);

        return timeString;
    }


    private void onClickSync() {
        EasyTracker tracker = EasyTracker.getTracker();
        tracker.sendEvent(USER_PROFILE_SPINNER_ADAPTER, "Sync Button", "", 0L);

        // Pro users start a full sync unless one is already running; everyone else is sent to the
        // drawer activity with the "action_open_pro" action.
        if (ServerAuditorStorage.getInstance().isProModeActive()) {
            if(!isSynchronizingNow()) {
                // This runs first so that the subtitle switches to the syncing text before the
                // sync service is started.
                handleStartSync();
                SAFactory.getInstance().getSyncServiceHelper().startFullSync();
            }

        } else {
            tracker.sendEvent(USER_PROFILE_SPINNER_ADAPTER, "Select Item Navigation Drawer", "Go Pro", 0L);
            Intent mainIntent = new Intent();
            mainIntent.setClass(mContext, SshNavigationDrawerActivity.class);
            mainIntent.setAction("action_open_pro");
            mContext.startActivity(mainIntent);
        }
    }

    public void handleStartSync() {
        if (ServerAuditorStorage.getInstance().isLogined()) {
            // The syncing text itself is stored under the last-sync key until handleStopSync
            // overwrites it with the finish time.
            mSharedPreferences.edit().putString("last_sync_datetime",
                    mContext.getString(R.string.logout_sync_now)).commit();
            mIsSyncNow = true;
            checkStatus();
        }
    }

    public void handleStopSync() {
        if (ServerAuditorStorage.getInstance().isLogined()) {
            // The current time is formatted with the shared last-sync format before it is stored.
            String lastSyncDate = SyncConstants$LastSyncTime.sLastSyncFormat.format(new Date(System.currentTimeMillis()));

            mSharedPreferences.edit().putString("last_sync_datetime", lastSyncDate).commit();
            mIsSyncNow = false;
            checkStatus();
        }
    }

    public boolean isSynchronizingNow() {
        return mIsSyncNow;
    }

    /**
     * When logged in, the panel is shown, and if an API key exists the username appears
     * bottom-aligned with the subtitle visible. When logged out, a centered sign-in label replaces
     * the username and the subtitle is hidden, but the root view keeps its visibility.
     */
    public void changeVisibility(boolean isLoggined) {
        if (isLoggined) {
            mRootView.setVisibility(View.VISIBLE);
            if(ServerAuditorStorage.getInstance().getApiKey() != null) {
                TextView username = (TextView) mRootView.findViewById(R.id.profile_spinner_text);
                username.setGravity(Gravity.BOTTOM);
                mTextViewSubtitle.setVisibility(View.VISIBLE);
                username.setText(ServerAuditorStorage.getInstance().getApiKey().getUsername());
            }
        } else {

            TextView username = (TextView) mRootView.findViewById(R.id.profile_spinner_text);
            username.setText(R.string.label_sign_in);
            username.setGravity(Gravity.CENTER_VERTICAL);

            mTextViewSubtitle.setVisibility(View.GONE);
        }

    }
}
