/*
 * Digits collect in a buffer that is shown as dots, and the fourth digit hands the code to
 * onCodeEntered. That method acts on the action and on two pieces of state, mIsCurrentCodeChecked
 * and mNewCode. For ENTER, a match ends in unlock. For SET and CHANGE, a new code is entered twice
 * and committed to the preferences, and CHANGE first requires the current code. The lock pattern
 * path skips the keypad through LockPatternActivity and ends in the same unlock.
 */
package com.server.auditor.ssh.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.server.auditor.ssh.client.services.PinCodeService;

/**
 * Four digit PIN keypad. "pin_screen_action_set_code" asks for a new PIN twice and stores it,
 * "pin_screen_action_change_code" first asks for the current one, and "pin_screen_action_enter"
 * unlocks the app after it was in the background: with the PIN, or with the lock pattern when
 * that is the protection in use. A locked app cannot be passed with Back; it only goes to the
 * background.
 */
public class PinScreenActivity extends SshBaseFragmentActivity implements View.OnClickListener {

    /**
     * A missing intent action is treated as ACTION_ENTER.
     */
    public static final String ACTION_SET_CODE = "pin_screen_action_set_code";
    public static final String ACTION_CHANGE_CODE = "pin_screen_action_change_code";
    public static final String ACTION_ENTER = "pin_screen_action_enter";

    /**
     * Preference key of the stored PIN, a four-digit string. When none is stored, the empty
     * default can never equal a typed code.
     */
    private static final String PIN_CODE_PREF = "pin_screen_intent_code";
    /**
     * Preference key of the stored pattern, which is passed to LockPatternActivity as a char
     * array.
     */
    private static final String LOCK_PATTERN_PREF = "pin_screen_lock_code";
    private static final int PIN_LENGTH = 4;
    /**
     * Request code that onActivityResult matches to the pattern check.
     */
    private static final int REQ_COMPARE_PATTERN = 1002;

    /**
     * Ordered so that the index equals the digit; onCreate stores the index as each button's tag.
     */
    private static final int[] DIGIT_BUTTONS = {R.id.buttonNumPin0, R.id.buttonNumPin1, R.id.buttonNumPin2,
            R.id.buttonNumPin3, R.id.buttonNumPin4, R.id.buttonNumPin5, R.id.buttonNumPin6,
            R.id.buttonNumPin7, R.id.buttonNumPin8, R.id.buttonNumPin9};

    /**
     * Digits typed so far, at most PIN_LENGTH; it is emptied as soon as it reaches that length.
     */
    private final StringBuilder mEnteredCode = new StringBuilder();
    private EditText[] mPinFields;
    private TextView mPromptTextView;
    private String mAction;
    /**
     * While changing the code: false until the current PIN was entered right.
     */
    private boolean mIsCurrentCodeChecked;
    /**
     * The new PIN waiting to be entered again; null while the first entry is asked for.
     */
    private String mNewCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_screen_activity);
        mAction = getIntent().getAction() == null ? ACTION_ENTER : getIntent().getAction();

        mPromptTextView = (TextView) findViewById(R.id.textInPinScreen);
        mPinFields = new EditText[]{(EditText) findViewById(R.id.editPin1), (EditText) findViewById(R.id.editPin2),
                (EditText) findViewById(R.id.editPin3), (EditText) findViewById(R.id.editPin4)};
        for (int i = 0; i < DIGIT_BUTTONS.length; i++) {
            View button = findViewById(DIGIT_BUTTONS[i]);
            // The tag carries the digit, so one listener serves all ten buttons.
            button.setTag(i);
            button.setOnClickListener(this);
        }
        findViewById(R.id.buttonBackSpace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back space on an empty buffer does nothing.
                if (mEnteredCode.length() > 0) {
                    mEnteredCode.deleteCharAt(mEnteredCode.length() - 1);
                    updatePinFields();
                }
            }
        });

        // Only CHANGE starts unchecked; SET and ENTER skip the current-code step. ENTER never
        // reads this flag, because its branch in onCodeEntered is tested first.
        mIsCurrentCodeChecked = !ACTION_CHANGE_CODE.equals(mAction);
        if (ACTION_ENTER.equals(mAction)) {
            mPromptTextView.setText(R.string.pin_screen_enter_code);
            // Where the lock pattern is the protection in use, it is asked for instead of the PIN.
            if (isPatternInUse()) {
                Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
                // isPatternInUse has already required this stored value to be non-empty.
                intent.putExtra(LockPatternActivity.EXTRA_PATTERN, mSharedPrefs.getString(LOCK_PATTERN_PREF, "").toCharArray());
                startActivityForResult(intent, REQ_COMPARE_PATTERN);
            }
        } else {
            mPromptTextView.setText(mIsCurrentCodeChecked ? R.string.pin_screen_new_code : R.string.pin_screen_current_code);
        }
    }

    private boolean isPatternInUse() {
        // Example: with both switches on and both values stored, hasPattern and hasPin are true,
        // so false is returned and the PIN keypad is used. With the PIN switch off, the pattern is
        // asked for.
        boolean hasPattern = mSharedPrefs.getBoolean("use_lock_pattern", false)
                && !TextUtils.isEmpty(mSharedPrefs.getString(LOCK_PATTERN_PREF, ""));
        boolean hasPin = mSharedPrefs.getBoolean("use_pin_code", false)
                && !TextUtils.isEmpty(mSharedPrefs.getString(PIN_CODE_PREF, ""));
        return hasPattern && !hasPin;
    }

    @Override
    public void onClick(View view) {
        if (mEnteredCode.length() < PIN_LENGTH) {
            // The tag is unboxed to int, and StringBuilder.append(int) adds its decimal text, so
            // tag 7 adds '7'.
            mEnteredCode.append((int) (Integer) view.getTag());
            updatePinFields();
        }
        // Checked after the append so the fourth tap submits at once. The buffer and dots are
        // cleared before onCodeEntered, so the next prompt starts empty.
        if (mEnteredCode.length() == PIN_LENGTH) {
            String code = mEnteredCode.toString();
            mEnteredCode.setLength(0);
            updatePinFields();
            onCodeEntered(code);
        }
    }

    private void updatePinFields() {
        for (int i = 0; i < mPinFields.length; i++) {
            // Example: two digits typed show dots in the first two fields and leave the other two
            // blank.
            mPinFields[i].setText(i < mEnteredCode.length() ? "\u2022" : "");
        }
    }

    final void onCodeEntered(String code) {
        String storedCode = mSharedPrefs.getString(PIN_CODE_PREF, "");
        if (ACTION_ENTER.equals(mAction)) {
            if (code.equals(storedCode)) {
                unlock();
            } else {
                mPromptTextView.setText(R.string.pin_screen_wrong_code);
            }
        } else if (!mIsCurrentCodeChecked) {
            if (code.equals(storedCode)) {
                mIsCurrentCodeChecked = true;
                mPromptTextView.setText(R.string.pin_screen_new_code);
            } else {
                mPromptTextView.setText(R.string.pin_screen_wrong_code);
            }
        } else if (mNewCode == null) {
            mNewCode = code;
            mPromptTextView.setText(R.string.pin_screen_confirm_code);
        } else if (mNewCode.equals(code)) {
            // commit() writes synchronously, so the PIN is stored before the caller gets the
            // result.
            mSharedPrefs.edit().putString(PIN_CODE_PREF, code).commit();
            setResult(RESULT_OK);
            finish();
        } else {
            mNewCode = null;
            mPromptTextView.setText(R.string.pin_screen_codes_differ);
        }
    }

    /**
     * Clears the flag PinCodeService set when the lock became due, so the app is not locked again
     * until its next time in the background.
     */
    private void unlock() {
        mSharedPrefs.edit().putBoolean(PinCodeService.PIN_CODE_TIME_LEFT, false).commit();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_COMPARE_PATTERN) {
            if (resultCode == RESULT_OK) {
                // A matching pattern unlocks the same way a matching PIN does.
                unlock();
            } else {
                // The app stays locked; PinCodeService asks again when it comes back.
                moveTaskToBack(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The task goes to the background with this screen still on top, so coming back shows the
        // lock again.
        if (ACTION_ENTER.equals(mAction)) {
            moveTaskToBack(true);
        } else {
            // Setting or changing a PIN can be abandoned; the caller gets RESULT_CANCELED and the
            // stored PIN is unchanged.
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
