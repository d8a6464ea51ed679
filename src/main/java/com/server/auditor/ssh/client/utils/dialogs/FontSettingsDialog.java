/*
 * Builds an alert dialog where the user picks a terminal color scheme from a spinner and a font
 * size from a seek bar, while a text view previews both. initDialogBuilder first reads the stored
 * scheme, font file and size from the default shared preferences. It then wires the buttons,
 * spinner and seek bar, whose starting positions depend on the stored and chosen values. Choices
 * live in the mChoosen fields, and Save passes them to the registered IOnFontSettingsChanged
 * listener. In preferences mode the stored values become the current choice, and the dialog has no
 * default entry and no reset button.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valmenex.terminal.settings.TerminalColorScheme;
import com.valmenex.terminal.settings.TerminalColorSchemes;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.IOnFontSettingsChanged;

import java.util.ArrayList;
import java.util.List;

public class FontSettingsDialog {
    /**
     * The dialog's root view gets a minimum size of these fractions of the screen; see
     * setDisplayMetrics.
     */
    private static final float MIN_WIDTH_RATIO_SCREEN = 0.80f;
    private static final float MIN_HEIGHT_RATIO_SCREEN = 0.9f;

	public static List<String> COLOR_SCHEMES = new ArrayList<String>(
			TerminalColorSchemes.COLOR_SCHEMES_NAME);

	/**
	 * Prefix of the spinner's default entry label; on Save any choice containing it is turned into
	 * null.
	 */
	static String sDefaultColorScheme = TerminalColorSchemes
			.getDefaultColorSchemeName();
	
	/**
	 * Values read from preferences. In preferences mode the scheme moves to mChoosenColorScheme
	 * and this stays null, which drops the default entry from the spinner.
	 */
	String mDefaultColorScheme;
	Integer mDefaultFontSize;
	
	/**
	 * Current selection. A null font size is passed to the listener as is, meaning no explicit
	 * size.
	 */
	String mChoosenColorScheme;
	Integer mChoosenFontSize;
	
	Spinner mColorSchemeSpinner;
	SeekBar mFontSizeSeekBar;
	TextView mTerminalPreview;
	
	/**
	 * Real scheme names, index-aligned with the spinner labels. Outside preferences mode the
	 * stored scheme is inserted at index 0 to match the default label.
	 */
	List<String> mColorSchemes = new ArrayList<String>(
			TerminalColorSchemes.COLOR_SCHEMES_NAME);

	IOnFontSettingsChanged mOnFontSettingsChanged;

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private SharedPreferences mSharedPreferences;
    private boolean mIsPreferences;
	
	/**
	 * The context must be an Activity, because setDisplayMetrics casts it to read the screen size.
	 */
	public FontSettingsDialog(Context context, boolean isPreferences) {
		this.mContext = context;
		this.mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		this.mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mIsPreferences = isPreferences;
	}

    /**
     * The preview must be found before initStoredSettings, which sets its typeface. Stored
     * settings must load before the spinner and seek bar, whose initial positions come from them.
     * Call the setCurrent setters before this to preselect values.
     */
    public AlertDialog initDialogBuilder() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        View view = mLayoutInflater.inflate(R.layout.dialog_font_settings,
                null);

        mTerminalPreview = (TextView) view
                .findViewById(R.id.textView_terminal_preview);

        setDisplayMetrics(view);

        initStoredSettings();

        initDialogListener(dialog);

        initColorSchemeSpinner(view);

        initFontSizeSeekBar(view);

        dialog.setView(view).setTitle(
                mContext.getString(R.string.setup_terminal));

        AlertDialog alertDialog = dialog.create();
        // The neutral button only exists once the dialog is shown, so its handler is attached from
        // an OnShowListener.
        initNeutralButton(alertDialog);

        return alertDialog;
    }

    private void initNeutralButton(AlertDialog alertDialog) {
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Replacing the button's own click listener keeps the dialog open when it is
                // pressed, instead of dismissing as builder buttons do.
                Button neutralButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_NEUTRAL);

                // Null in preferences mode, where initDialogListener adds no neutral button.
                if (neutralButton != null) {
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The programmatic setProgress below leaves mChoosenFontSize null,
                            // because onProgressChanged records only user changes, so Save would
                            // report a null size.
                            mChoosenColorScheme = sDefaultColorScheme;
                            mChoosenFontSize = null;

                            // Index 0, since fillColorsArrays put the stored scheme first. The
                            // choice ends up as the default label or sDefaultColorScheme, and Save
                            // turns either into null.
                            int selection = mColorSchemes.indexOf(mDefaultColorScheme);
                            mColorSchemeSpinner.setSelection(selection);
                            // Example: a default size of 12 moves the thumb to progress 10.
                            mFontSizeSeekBar.setProgress(mDefaultFontSize - 2);
                        }
                    });
                }
            }
        });
    }

    private void setDisplayMetrics(View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager()
                .getDefaultDisplay().getMetrics(metrics);

        // Example: on a 1080 by 1920 pixel screen the view is at least 864 wide and 1728 tall.
        view.setMinimumHeight((int) (metrics.heightPixels  * MIN_HEIGHT_RATIO_SCREEN));
        view.setMinimumWidth((int) (metrics.widthPixels * MIN_WIDTH_RATIO_SCREEN));
    }

    private void initStoredSettings() {
        mDefaultColorScheme = mSharedPreferences.getString(
                "color_scheme_settings",
                TerminalColorSchemes.getDefaultColorSchemeNameGlobal());

        // A missing path or Monospace leaves the preview on its layout typeface; any other value
        // is loaded as an asset file path.
        Typeface font = null;
        String fontPath = mSharedPreferences.getString("fontTerminal",
                null);
        if (fontPath != null && !fontPath.equals("Monospace")) {
            font = Typeface
                    .createFromAsset(mContext.getAssets(), fontPath);
        }

        if (font != null) {
            mTerminalPreview.setTypeface(font);
        }

        // Sizes are stored as strings; a missing or unparsable value gives 12.
        String fontSize = mSharedPreferences.getString("fontSize", "12");

        try {
            mDefaultFontSize = Integer.parseInt(fontSize);
        } catch (NumberFormatException e) {
            // Default font size
            mDefaultFontSize  = Integer.parseInt("12");
        }

        //In case when mIsPreferences = true, we setup current font settings
        if (mIsPreferences){
            // The values passed to setCurrentColorScheme and setCurrentFontSize earlier are
            // overwritten here.
            mChoosenColorScheme = mDefaultColorScheme;
            mDefaultColorScheme = null;

            mChoosenFontSize = mDefaultFontSize;
        }
    }

    private void initDialogListener(AlertDialog.Builder dialog) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The default entry's label starts with sDefaultColorScheme, so choosing
                        // it sends a null scheme. setOnFontSettingChangedListener must have been
                        // called before Save is pressed.
                        if (mChoosenColorScheme.contains(sDefaultColorScheme)) {
                            mChoosenColorScheme = null;
                        }

                        mOnFontSettingsChanged.onFontSettingsChanged(
                                mChoosenFontSize,
                                mChoosenColorScheme);
                        break;

                    // Reset is handled by the button listener installed in initNeutralButton, and
                    // Cancel only closes the dialog.
                    case DialogInterface.BUTTON_NEUTRAL:
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        break;
                }
            }
        };

        dialog.setPositiveButton(R.string.save, listener)
                .setNegativeButton(R.string.cancel, listener);

        if (!mIsPreferences) {
            dialog.setNeutralButton(R.string.default_setting, listener);
        }
    }
	
	private void initColorSchemeSpinner(View view) {
		final List<String> colorSchemesName = new ArrayList<String>();

		// Fills the display labels and returns the position to preselect.
		int selection = fillColorsArrays(colorSchemesName);

		mColorSchemeSpinner = (Spinner) view
				.findViewById(R.id.spinner_color_scheme);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
		        mContext,
				R.layout.terminal_spinner_item, colorSchemesName);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		mColorSchemeSpinner.setAdapter(adapter);
		mColorSchemeSpinner.setSelection(selection);

		// The position indexes both lists. mColorSchemes supplies the real scheme for the preview
		// colors, and colorSchemesName supplies the label stored as the choice, which at position
		// 0 is the default label.
		AdapterView.OnItemSelectedListener listener = new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

                TerminalColorScheme colorScheme = TerminalColorSchemes
						.getColorScheme(mColorSchemes.get(position));

                mTerminalPreview.setTextColor(colorScheme
						.getDefaultTextColor(false));
                mTerminalPreview.setBackgroundColor(colorScheme
						.getDefaultBackgroundColor());

				mChoosenColorScheme = colorSchemesName.get(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};

		mColorSchemeSpinner.setOnItemSelectedListener(listener);
	}

	private int fillColorsArrays(List<String> colorSchemesName) {
		int selection;
		
		if (!TextUtils.isEmpty(mDefaultColorScheme)) {
			// The stored scheme goes first in both lists, with the label shaped as
			// sDefaultColorScheme followed by the stored name in parentheses. indexOf then finds
			// it at 0.
			mColorSchemes.add(0, mDefaultColorScheme);
			colorSchemesName.addAll(COLOR_SCHEMES);
			colorSchemesName.add(0, String.format("%s(%s)",
					FontSettingsDialog.sDefaultColorScheme,
					mDefaultColorScheme));
			selection = mColorSchemes.indexOf(mDefaultColorScheme);
			if(!TextUtils.isEmpty(mChoosenColorScheme))
				selection = mColorSchemes.indexOf(mChoosenColorScheme);
		} else {
			// Preferences mode: no default entry, so labels and real names line up directly and
			// index 0 is the fallback.
			colorSchemesName.addAll(TerminalColorSchemes.COLOR_SCHEMES_NAME);
			selection = 0;
			if(!TextUtils.isEmpty(mChoosenColorScheme))
				selection = mColorSchemes.indexOf(mChoosenColorScheme);
		}

		return selection;
	}
	
	private void initFontSizeSeekBar(View view) {
		
		mFontSizeSeekBar = (SeekBar) view.findViewById(R.id.seekBar_font_size);
		final TextView fontSizeText = (TextView) view
				.findViewById(R.id.textView_font_size);

		// Progress 0 to 70 maps to font sizes 2 to 72 by adding 2; for example, progress 10 is
		// size 12.
		mFontSizeSeekBar.setMax(70);

		// A null chosen size, or one outside 2 to 72, falls back to the stored default and labels
		// it as the default.
		if (mChoosenFontSize != null && mChoosenFontSize >= 2 && mChoosenFontSize <= 72) {
			// The listener is attached only after these calls, so setting the initial progress
			// does not change mChoosenFontSize.
			mFontSizeSeekBar.setProgress(mChoosenFontSize - 2);
			fontSizeText.setText(Integer.toString(mChoosenFontSize));
			mTerminalPreview.setTextSize(mChoosenFontSize);
		} else {
			mFontSizeSeekBar.setProgress(mDefaultFontSize - 2);
			fontSizeText.setText(Integer.toString(mDefaultFontSize)
					+ "(Default)");
			mTerminalPreview.setTextSize(mDefaultFontSize);
		}

		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				int fontSize = progress + 2;

				// Only user drags change the choice, so programmatic moves such as the Reset
				// button's keep mChoosenFontSize unchanged.
				if (fromUser){
					mChoosenFontSize = fontSize;
				}

				// Compares the ints by value after unboxing mDefaultFontSize.
				if (fontSize == mDefaultFontSize) {
					fontSizeText.setText(Integer.toString(fontSize)
							+ "(Default)");
				} else {
					fontSizeText
							.setText(Integer.toString(fontSize));
				}

				mTerminalPreview.setTextSize(fontSize);
				mTerminalPreview.invalidate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		};
		
		mFontSizeSeekBar.setOnSeekBarChangeListener(listener);
	}
	
	public void setOnFontSettingChangedListener(IOnFontSettingsChanged mOnFontSettingsChanged) {
		this.mOnFontSettingsChanged = mOnFontSettingsChanged;
	}

    /**
     * Takes effect on the next initDialogBuilder call, and only outside preferences mode.
     */
    public void setCurrentColorScheme(String colorScheme){
        mChoosenColorScheme = colorScheme;
    }

    public void setCurrentFontSize(Integer fontSize){
        mChoosenFontSize = fontSize;
    }
}
