/*
 * Stand-in for android-lockpattern's LockPatternActivity: a 3x3 grid of dots tapped in order
 * makes the pattern (at least four different dots). ACTION_CREATE_PATTERN asks for it twice and
 * returns it in EXTRA_PATTERN; ACTION_COMPARE_PATTERN checks it against EXTRA_PATTERN (or the
 * saved pattern) and returns RESULT_OK, or RESULT_FAILED after too many wrong tries.
 */
package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;

import java.util.Arrays;

public class LockPatternActivity extends Activity implements View.OnClickListener {

    public static final String ACTION_CREATE_PATTERN = "com.haibison.android.lockpattern.create_pattern";
    public static final String ACTION_COMPARE_PATTERN = "com.haibison.android.lockpattern.compare_pattern";
    public static final String EXTRA_PATTERN = "com.haibison.android.lockpattern.pattern";
    public static final String EXTRA_RETRY_COUNT = "com.haibison.android.lockpattern.retry_count";
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;

    /**
     * Fixed values in this stub, while the library reads the minimum dot count and the retry limit
     * from its settings.
     */
    static final int MIN_DOTS = 4;
    static final int MAX_RETRIES = 5;

    private final StringBuilder mPattern = new StringBuilder();
    private final Button[] mDots = new Button[9];
    private TextView mPrompt;
    private Button mConfirmButton;
    private boolean mIsCreating;
    private String mFirstPattern;
    private int mRetryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsCreating = ACTION_CREATE_PATTERN.equals(getIntent().getAction());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mPrompt = new TextView(this);
        root.addView(mPrompt);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(this);
            for (int column = 0; column < 3; column++) {
                int index = row * 3 + column;
                mDots[index] = new Button(this);
                mDots[index].setText(String.valueOf(index + 1));
                mDots[index].setTag(index);
                mDots[index].setOnClickListener(this);
                line.addView(mDots[index]);
            }
            root.addView(line);
        }
        LinearLayout buttons = new LinearLayout(this);
        Button cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancelButton);
        mConfirmButton = new Button(this);
        mConfirmButton.setText(android.R.string.ok);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPatternDone();
            }
        });
        buttons.addView(mConfirmButton);
        root.addView(buttons);
        setContentView(root);

        resetPattern(mIsCreating ? "Draw an unlock pattern" : "Draw your unlock pattern");
    }

    @Override
    public void onClick(View view) {
        // Each dot can be used once, as on a drawn pattern.
        view.setEnabled(false);
        mPattern.append((char) ('1' + (Integer) view.getTag()));
        mConfirmButton.setEnabled(mPattern.length() >= MIN_DOTS);
    }

    final void onPatternDone() {
        String pattern = mPattern.toString();
        if (mIsCreating) {
            if (mFirstPattern == null) {
                mFirstPattern = pattern;
                resetPattern("Draw the pattern again to confirm");
            } else if (mFirstPattern.equals(pattern)) {
                if (Settings.Security.isAutoSavePattern(this)) {
                    Settings.Security.setPattern(this, pattern.toCharArray());
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern.toCharArray()));
                finish();
            } else {
                mFirstPattern = null;
                resetPattern("The patterns differ, draw a new pattern");
            }
        } else {
            char[] expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
            if (expected == null) {
                expected = Settings.Security.getPattern(this);
            }
            if (expected != null && Arrays.equals(expected, pattern.toCharArray())) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RETRY_COUNT, mRetryCount));
                finish();
            } else if (++mRetryCount >= MAX_RETRIES) {
                setResult(RESULT_FAILED, new Intent().putExtra(EXTRA_RETRY_COUNT, mRetryCount));
                finish();
            } else {
                resetPattern("Wrong pattern, try again");
            }
        }
    }

    private void resetPattern(String prompt) {
        mPattern.setLength(0);
        for (Button dot : mDots) {
            dot.setEnabled(true);
        }
        mConfirmButton.setEnabled(false);
        mPrompt.setText(prompt);
    }
}
