/*
 * Builds the account screen: onCreateView inflates the layout, loads the default shared
 * preferences and then wires each section, from email verification and username change to the sync
 * switch and buttons, subscription progress, password change, logout and full data reload. Actions
 * go either to the sync service helper obtained from SAFactory or to other activities through
 * intents carrying action strings. One flag, mIsSynchronizingNow, blocks new sync and reload
 * requests and selects the last-synced label; handleStartSync and handleStopSync flip it and
 * refresh that label. A username change takes two steps: changeUsername sends the request and
 * remembers the address, and changeUsernameFinish later stores it in the API key.
 */
package com.server.auditor.ssh.client.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.ChangePasswordActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.utils.TimeUtils;
import com.server.auditor.ssh.client.utils.Validators;
import com.server.auditor.ssh.client.utils.dialogs.AlertDialogBuilderUtils;
import com.server.auditor.ssh.client.utils.dialogs.SAProgressDialogBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class UserProfileFragment extends Fragment implements Viewable {
    private static final String TAG = "UserProfileFragment";

    /**
     * Largest day count of the month current when the class loads, times 1000, so it shares a unit
     * with convertToDays output; a 31-day month gives 31000. DAYS_IN_YEAR is the same for the
     * year, 365000 or 366000.
     */
    private static final int DAYS_IN_MONTH = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)*1000;
    private static final int DAYS_IN_YEAR = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR)*1000;

    /**
     * True from handleStartSync until handleStopSync; it gates the sync and reload actions and
     * chooses the text shown by checkSyncStatus.
     */
    private boolean mIsSynchronizingNow;

    private TextView mLastSyncedTextView;

    /**
     * Assigned in onCreateView before any init method runs; holds the subscription dates, the
     * sync-keys switch value and the last sync time.
     */
    SharedPreferences mSharedPreferences;


    /**
     * Address sent by changeUsername, kept until changeUsernameFinish writes it into the API key.
     */
    private String mNewEmail;

    /**
     * Created anew for each username request and dismissed in changeUsernameFinish.
     */
    private SAProgressDialogBuilder mSaProgressDialogBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stretches the host container to fill its parent in both directions before the layout is
        // inflated into it.
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(layoutParams);

        View v = inflater.inflate(R.layout.user_profile_fragment, container, false);

        // Must be set before the init calls below, since they read subscription, sync and
        // last-sync values from it.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        initTitle(inflater, v);
        initSyncText(v);
        initSyncSwitch(v);
        initSyncButton(v);
        initSubsPanel(v);
        initChangePasswordButton(v);
        initLogoutButton(v);
        initReloadAllDataButton(v);
        v.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progress_alpha_in));
        return v;
    }

    private void initReloadAllDataButton(View v) {
        Button reloadAllDataButton = (Button) v.findViewById(R.id.reload_all_data_button);
        reloadAllDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are dropped with no feedback while a sync is running or when pro mode is
                // off.
                if (!isSynchronizingNow() && ServerAuditorStorage.getInstance().isProModeActive()) {
                    onReloadAllData();
                }
            }
        });
    }

    private void initLogoutButton(View v) {
        Button logoutButton = (Button) v.findViewById(R.id.log_out_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onClickLogout();
            }
        });
    }

    private void initChangePasswordButton(View v) {
        Button changePasswordButton = (Button) v.findViewById(R.id.change_password_button);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onClickChangePassword();
            }
        });
    }

    /**
     * Reads a year-month-day 'T' hour:minute:second timestamp as GMT and returns epoch
     * milliseconds; text that does not match the pattern throws ParseException, which the caller
     * handles.
     */
    private static long formatToLong(String sTime) throws ParseException {
        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.parse(sTime).getTime();
    }

    public void initSubsPanel(View v) {
        //////////////////
        //SUB PANEL
        //////////////////
        final View mProPanel = v.findViewById(R.id.pro_panel);
        initSubsButtons(v);

        // subscription UI
        final ProgressBar progressBarSub = (ProgressBar) v.findViewById(R.id.subscribe_progressbar);
        TextView subTextView = (TextView) v.findViewById(R.id.progressbar_description);
        // Empty strings mean no subscription data; that case hides the text and leaves the bar
        // indeterminate.
        final String subscriptionValid = mSharedPreferences.getString("SA_SUB_VALID", "");
        String serverDate = mSharedPreferences.getString("SA_SERV_TIME", "");
        if (!TextUtils.isEmpty(subscriptionValid)) {
            long mLfinishTime = 0;
            subTextView.setVisibility(View.VISIBLE);
            try {
                // Remaining time is measured against the stored server time when there is one,
                // otherwise against the device clock.
                if (TextUtils.isEmpty(serverDate))
                    mLfinishTime = formatToLong(subscriptionValid) - System.currentTimeMillis(); // will work but potentially unconsistent
                else mLfinishTime = formatToLong(subscriptionValid) - formatToLong(serverDate);
            } catch (ParseException e1) {
                e1.printStackTrace();
                // An unparsable date counts as zero remaining time, so the bar is full and the
                // license text is shown.
                mLfinishTime = 0;
            }

            // value is in thousandths of a day, same unit as DAYS_IN_MONTH / DAYS_IN_YEAR
            long mLdaysRemains = convertToDays(mLfinishTime);
            // About one month plus a day or less uses the month-sized scale, more uses the
            // year-sized one. Example: 10 days left is 864000000 ms, convertToDays gives 10000,
            // which is below 32000 for a 31-day month, so the max becomes 31000.
            if (mLdaysRemains < DAYS_IN_MONTH + 1000)
                progressBarSub.setMax(DAYS_IN_MONTH);
            else
                progressBarSub.setMax(DAYS_IN_YEAR);

            // Negative remaining time means the subscription has ended, and the pro panel is made
            // visible.
            if (mLdaysRemains < 0) {
                subTextView.setText(R.string.subscription_expired);
                mProPanel.setVisibility(View.VISIBLE);
            } else {
                progressBarSub.setIndeterminate(false);
            }
            // The bar shows the elapsed share of the scale: 31000 - 10000 = 21000 in the example
            // above.
            progressBarSub.setProgress((int) (progressBarSub.getMax() - mLdaysRemains));
            // Back to whole days: 10000 / 1000 = 10, so the days-left message shows 10; one day or
            // fewer, negative values included, gives the license text instead.
            int mIdaysRemains = (int) (mLdaysRemains / 1000);
            if (mIdaysRemains > 1) {
                subTextView.setText(String.format(getString(R.string.message_days_left), mIdaysRemains));
            } else {
                subTextView.setText(R.string.text_license_host);
            }
        } else {
            subTextView.setVisibility(View.INVISIBLE);
            progressBarSub.setIndeterminate(true);
        }
    }

    /**
     * Both buttons start the navigation drawer activity with action_open_pro; only their toast
     * text differs.
     */
    private void initSubsButtons(View v) {
        Button perMonthBtn = (Button) v.findViewById(R.id.iapMonth);
        perMonthBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(getActivity(), R.string.please_wait, Toast.LENGTH_SHORT).show();
                Intent openProIntent = new Intent();
                openProIntent.setClass(getActivity(), SshNavigationDrawerActivity.class);
                openProIntent.setAction("action_open_pro");
                startActivity(openProIntent);
            }
        });
        Button perYearBtn = (Button) v.findViewById(R.id.iapYear);
        perYearBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(getActivity(), R.string.activating_pro_please_wait, Toast.LENGTH_SHORT).show();
                Intent openProIntent = new Intent();
                openProIntent.setClass(getActivity(), SshNavigationDrawerActivity.class);
                openProIntent.setAction("action_open_pro");
                startActivity(openProIntent);
            }
        });
    }

    private void initSyncSwitch(View v) {
        final SwitchCompat syncKeysSwitch = (SwitchCompat) v.findViewById(R.id.sync_keys_switch);
        // The switch defaults to on when the preference was never written.
        syncKeysSwitch.setChecked(mSharedPreferences.getBoolean("use_sync_keys_and_passwords", true));

        syncKeysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // commit writes the new value synchronously before SASettings is built and handed
                // to the sync service helper.
                mSharedPreferences.edit().putBoolean("use_sync_keys_and_passwords", b).commit();
                SASettings settings = new SASettings(getActivity());
                SAFactory.getInstance().getSyncServiceHelper().putSettings(settings);

                // Turning the option on also marks the SSH config table as failed to update
                // through its DB adapter.
                if (b) {
                    final ContentValues values = new ContentValues();
                    values.put("status", 1);
                    SAFactory.getInstance().getSshConfigDBAdapter().markTableAsUpdateFailed();
                }
            }
        });

        View keysOption = v.findViewById(R.id.option_sync_keys2);
        keysOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the whole row toggles the switch, which fires the change listener above.
                syncKeysSwitch.performClick();
            }
        });
    }

    private void initSyncButton(View v) {
        v.findViewById(R.id.sync_all_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onClickSync();
            }
        });
    }

    private void initSyncText(View v) {
        mLastSyncedTextView = (TextView) v.findViewById(R.id.last_synced_textview);

        // Fills the label as soon as the view exists; the syncing flag is false at this point
        // unless a sync was started earlier.
        checkSyncStatus();
    }

    private void initTitle(final LayoutInflater inflater, View v) {
        // init change email button
        final View changeEmailContainer = v.findViewById(R.id.change_email_container);
        TextView changeEmailTextView = (TextView) v.findViewById(R.id.email_title);

        // A verified email disables the container, so the verify dialog cannot be opened from it.
        if (ServerAuditorStorage.getInstance().isEmailVerified()) {
            changeEmailTextView.setText(R.string.email_verified);
            changeEmailContainer.setEnabled(false);
        } else {
            changeEmailTextView.setText(R.string.email_not_verified);
            changeEmailContainer.setEnabled(true);
        }

        changeEmailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The container is disabled for 10 seconds after a tap so repeated taps cannot
                // stack dialogs; the Handler is created in onClick, which runs on the main thread,
                // so the re-enable runs there too.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 10000L);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog
                        .setTitle(R.string.verify_email)
                        .setMessage(R.string.email_unverified_description)
                        .setPositiveButton(R.string.email_send_verification, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button requests the verification email; the
                                // negative one just closes the dialog.
                                SAFactory.getInstance().getSyncServiceHelper().requestVerifyEmail();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.button_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.create().show();
            }
        });

        // Opens the username dialog; the text entered there must pass the email check in
        // changeUsername.
        Button changeUserNameButton = (Button) v.findViewById(R.id.change_email_button);
        changeUserNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showChangeUserNameDialog(inflater);
            }
        });
    }

    final void showChangeUserNameDialog(LayoutInflater inflater) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.change_email_dialog, null);
        final EditText emailEditText = (EditText) view.findViewById(R.id.change_email_edittext);
        emailEditText.setHint(R.string.username_hint);
        alertDialog
                .setTitle(R.string.change_email)
                .setIcon(R.drawable.ic_launcher)
                .setMessage(R.string.login_to_ssh)
                .setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is passed unchecked; changeUsername does the connectivity and
                        // format checks.
                        changeUsername(emailEditText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    final void changeUsername(String username) {
        // The cast requires the host activity to be an SshBaseFragmentActivity; the offline check
        // comes first, so no request is sent without a connection.
        if (!((SshBaseFragmentActivity) getActivity()).isOnline()) {
            Toast.makeText(getActivity(), R.string.offline, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(username) && Validators.validateEmail(username)) {
            SAFactory.getInstance().getSyncServiceHelper().requestChangeUsername(username);

            // This dialog stays open until changeUsernameFinish dismisses it.
            mSaProgressDialogBuilder = new SAProgressDialogBuilder(getActivity(), "Loading… Please wait.");
            mSaProgressDialogBuilder.showProgressDialog();

            mNewEmail = username;
        } else {
            Toast.makeText(getActivity(), R.string.not_valid_mail, Toast.LENGTH_SHORT).show();
        }
    }

    public void changeUsernameFinish() {
        // Depends on changeUsername having sent a request first, since mSaProgressDialogBuilder
        // and mNewEmail are both set there.
        mSaProgressDialogBuilder.dismissProgressDialog();

        ServerAuditorStorage.getInstance().getApiKey().setUsername(mNewEmail);
        SharedPreferences preferences = SAFactory.getInstance().getSharedPreference();
        // apply writes the updated API key to the shared preferences asynchronously.
        ServerAuditorStorage.getInstance().getApiKey().saveToPreferences(preferences.edit()).apply();
    }

    /**
     * Dividing milliseconds by 86400 gives thousandths of a day, because a day has 86400000 ms;
     * 172800000 ms (two days) gives 2000.
     */
    private long convertToDays(long timeInMillisec) {
        return timeInMillisec / 60 / 60 / 24;
    }

    final void onClickLogout() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialogBuilderUtils alertDialogBuilderUtils = new AlertDialogBuilderUtils(alertDialogBuilder);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The same listener serves both buttons; only the positive one logs out, by
                // starting ChangePasswordActivity with logout_action and popping the activity's
                // fragment back stack.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent logoutIntent = new Intent(getActivity(), ChangePasswordActivity.class);
                    logoutIntent.setAction("logout_action");
                    startActivity(logoutIntent);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                // The dialog is closed whichever button was pressed.
                dialog.cancel();
                dialog.dismiss();
            }
        };
        alertDialogBuilderUtils.buildLogoutWarning()
                .setPositiveButton(android.R.string.yes, onClickListener)
                .setNegativeButton(android.R.string.no, onClickListener).create().show();
    }

    final void onClickChangePassword() {
        Intent loginIntent = new Intent(getActivity(), ChangePasswordActivity.class);
        loginIntent.setAction("change_password_action");
        startActivity(loginIntent);
    }

    final void onClickSync() {
        // The event is sent on every tap, even when a sync is already running and the tap does
        // nothing else.
        EasyTracker.getTracker().sendEvent(TAG, "Sync Button", "", 0L);
        if (!isSynchronizingNow()) {
            if (ServerAuditorStorage.getInstance().isProModeActive()) {
                // The flag is set before the full sync is requested, so a second tap is ignored
                // while it runs.
                handleStartSync();
                SAFactory.getInstance().getSyncServiceHelper().startFullSync();
            } else {
                // Without pro mode the tap opens the pro screen instead of syncing.
                EasyTracker.getTracker().sendEvent(TAG, "Select Item Navigation Drawer", "Go Pro", 0L);
                Intent openProIntent = new Intent();
                openProIntent.setClass(getActivity(), SshNavigationDrawerActivity.class);
                openProIntent.setAction("action_open_pro");
                startActivity(openProIntent);
            }
        }
    }

    final void onReloadAllData() {
        // Callers check the syncing flag and pro mode first; this method itself does not check
        // them.
        handleStartSync();
        SAFactory.getInstance().getSyncServiceHelper().reloadAllData();
    }

    public void handleStartSync() {
        // The flag must change before checkSyncStatus runs so the label reflects the new state.
        mIsSynchronizingNow = true;
        checkSyncStatus();
    }

    public void handleStopSync() {
        mIsSynchronizingNow = false;
        checkSyncStatus();
    }

    private void checkSyncStatus() {
        // Does nothing before onCreateView has set the label or when the fragment is detached,
        // since getString and the label both need an attached activity.
        if (mLastSyncedTextView != null && getActivity() != null) {
            if (isSynchronizingNow()) {
                mLastSyncedTextView.setText(R.string.sync_status_syncing_pending);
            } else {
                String lastSyncedTimeStamp = mSharedPreferences.getString("last_sync_datetime", "");
                if (TextUtils.isEmpty(lastSyncedTimeStamp)) {
                    mLastSyncedTextView.setText(R.string.sync_status_not_synced);
                } else {
                    // The stored last_sync_datetime string is turned into local time by TimeUtils
                    // before it is put into the format string.
                    mLastSyncedTextView.setText(String.format(getString(R.string.sync_status_last_synced), TimeUtils.getLastSyncLocalTime(lastSyncedTimeStamp)));
                }
            }
        }
    }

    final boolean isSynchronizingNow() {
        return mIsSynchronizingNow;
    }

    @Override
    public int getLabelId() {
        // Viewable label and icon resource ids for this screen.
        return R.string.nav_drawer_menu_item_user_profile;
    }

    @Override
    public int getImageId() {
        return R.drawable.ic_action_content_person_dark;
    }

    @Override
    public int[] getMenuItemsIds() {
        // An empty array means this screen adds no menu items.
        return new int[0];
    }
}
