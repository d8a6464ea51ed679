/*
 * A dialog preference that lets the user pick an integer between a minimum and a maximum with a
 * slider, and stores it as an int. Bounds come from XML attributes or the setters. The dialog view
 * is rebuilt from the stored value each time it opens, the slider updates mCurrentValue live, and
 * only a positive close writes it. Bound and label setters take effect when the dialog is next
 * created, while setCurrentValueText needs the view to exist already.
 */
package com.prirorio.seekbarpreference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarPreference
  extends DialogPreference
  implements SeekBar.OnSeekBarChangeListener
{
  private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  private static final String ATTR_DEFAULT_VALUE = "defaultValue";
  private static final String ATTR_MAX_VALUE = "maxValue";
  private static final String ATTR_MIN_VALUE = "minValue";
  private static final int DEFAULT_CURRENT_VALUE = 50;
  private static final int DEFAULT_MAX_VALUE = 100;
  private static final int DEFAULT_MIN_VALUE = 0;
  private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.prirorio.seekbarpreference";
  private int mCurrentValue;
  private int mDefaultValue;
  private int mMaxValue;
  private TextView mMaxValueText;
  private int mMinValue;
  private TextView mMinValueText;
  private OnSeekBarPreferenceListener mOnSeekBarPreferenceListener;
  private SeekBar mSeekBar;
  private TextView mValueText;
  private String maxValueStr;
  private String minValueStr;
  
  public SeekBarPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Bounds are read from the package's own namespace and the default from the android namespace;
    // missing attributes fall back to 0, 100 and 50.
    this.mMinValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.prirorio.seekbarpreference", "minValue", 0);
    this.mMaxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.prirorio.seekbarpreference", "maxValue", 100);
    this.mDefaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);
  }
  
  protected View onCreateDialogView()
  {
    // Reloads the stored value on every open, so a drag from an earlier cancelled dialog is
    // discarded.
    this.mCurrentValue = getPersistedInt(this.mDefaultValue);
    View view = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(R$layout.dialog_slider, null);
    this.mMinValueText = ((TextView)view.findViewById(R$id.min_value));
    // Custom label text, when set, replaces the numeric minimum.
    if (this.minValueStr != null) {
      this.mMinValueText.setText(this.minValueStr);
    } else {
      this.mMinValueText.setText(Integer.toString(this.mMinValue));
    }
    this.mMaxValueText = ((TextView)view.findViewById(R$id.max_value));
    if (this.maxValueStr != null) {
      this.mMaxValueText.setText(this.maxValueStr);
    } else {
      this.mMaxValueText.setText(Integer.toString(this.mMaxValue));
    }
    // The seek bar runs from 0, so its range and position are offset by the minimum value
    this.mSeekBar = ((SeekBar)view.findViewById(R$id.seek_bar));
    this.mSeekBar.setMax(this.mMaxValue - this.mMinValue);
    // Example: min 10, max 60 and stored 25 give a bar maximum of 50 and progress 15.
    this.mSeekBar.setProgress(this.mCurrentValue - this.mMinValue);
    // The listener is attached after setProgress, so the initial position does not reach
    // onProgressChanged.
    this.mSeekBar.setOnSeekBarChangeListener(this);
    this.mValueText = ((TextView)view.findViewById(R$id.current_value));
    this.mValueText.setText(Integer.toString(this.mCurrentValue));
    return view;
  }
  
  public void setCurrentValueText(String text)
  {
    this.mValueText.setText(text);
  }
  
  /**
   * Read only in onCreateDialogView, so an already open dialog keeps its old range.
   */
  public void setMaxValue(int maxValue)
  {
    this.mMaxValue = maxValue;
  }
  
  public void setMaxValueText(String maxValueText)
  {
    this.maxValueStr = maxValueText;
  }
  
  public void setMinValue(int minValue)
  {
    this.mMinValue = minValue;
  }
  
  public void setMinValueText(String minValueText)
  {
    this.minValueStr = minValueText;
  }
  
  public void setOnSeekBarListener(OnSeekBarPreferenceListener listener)
  {
    this.mOnSeekBarPreferenceListener = listener;
  }
  
  /**
   * May hold an unsaved slider value until a positive close; before the first open it is 0.
   */
  public int getCurrentValue()
  {
    return this.mCurrentValue;
  }
  
  protected void onDialogClosed(boolean positiveResult)
  {
    super.onDialogClosed(positiveResult);
    // A negative close leaves storage untouched, and the next open reloads the stored value.
    if (positiveResult)
    {
      if (shouldPersist()) {
        persistInt(this.mCurrentValue);
      }
      // Runs even when nothing was persisted, so the summary is re-read after every positive
      // close.
      notifyChanged();
    }
  }
  
  public CharSequence getSummary()
  {
    // The summary is a format string that receives the stored value
    CharSequence summary = super.getSummary();
    if (summary == null) {
      return null;
    }
    String str = summary.toString();
    // Example: summary "Volume %d" with stored 25 gives "Volume 25"; with nothing stored,
    // mDefaultValue fills in.
    return String.format(str, getPersistedInt(this.mDefaultValue));
  }
  
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Shifts progress back up by the minimum, so progress 15 with min 10 gives 25; the listener
    // still gets the raw 0-based progress.
    this.mCurrentValue = (progress + this.mMinValue);
    this.mValueText.setText(Integer.toString(this.mCurrentValue));
    if (this.mOnSeekBarPreferenceListener != null) {
      this.mOnSeekBarPreferenceListener.onSeekBarListener(progress);
    }
  }
  
  /**
   * Touch start and stop need no handling, because every value change arrives through
   * onProgressChanged.
   */
  public void onStartTrackingTouch(SeekBar seekBar) {}
  
  public void onStopTrackingTouch(SeekBar seekBar) {}
}
