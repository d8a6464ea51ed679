/*
 * Feeds the key popup's grid with one button per key title and handles its taps. A tap on a
 * regular key writes that title into the anchor panel button and stores it under the anchor's slot
 * ID. A tap on the last cell swaps the popup content for an add form, and a long press on a
 * user-defined key swaps it for an edit form. The forms write to the database adapter and the
 * stored panel array through the owning popup, then rebuild or dismiss that popup. Look and
 * colours follow the popup's terminal style.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.UsersAdditionalKeyDBModel;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.AdditionalPanelKeys;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.TagAdditionalKeyboardBtn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class GridViewKeysAdapter extends BaseAdapter {

    /**
     * The same list object that the popup fills, not a copy, so a rebuild of the popup's list also
     * changes what this adapter reports.
     */
    List<String> mArrayListKeys;
    Context mContext;


    final ChooseKeyPopup popup;
    private LayoutInflater mLayoutInflater;

    public GridViewKeysAdapter(ChooseKeyPopup chooseKeyPopup, Context context, List mListKeys) {

        this.popup = chooseKeyPopup;
        this.mContext = context;
        this.mArrayListKeys = mListKeys;


        mLayoutInflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        return mArrayListKeys.size();
    }

    @Override
    public Object getItem(int i) {
        return mArrayListKeys.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as IDs, so IDs shift when keys are added or removed.
        return i;
    }

    @Override
    public View getView(final int position, View oldView, ViewGroup parent) {

        // Reuses a recycled cell when the grid passes one, so every property below is set again on
        // each call to clear state left from the previous position.
        View newView = oldView;
        if (newView == null) {
            newView = mLayoutInflater.inflate(R.layout.grid_keys_popup_btn, null);

        }


        final KeyTextView mKeyTextView = (KeyTextView) newView.findViewById(R.id.grid_keys_popup_btn_title_txt);
        HashMap<String, Integer> mValuesImage = new HashMap<String, Integer>();

        // The light style uses the dark image set, so icons contrast with the light background.
        if (popup.mTerminalStyle.equals("Material Light")) {
            mValuesImage = AdditionalPanelKeys.sValuesImageDark;
        } else {
            mValuesImage = AdditionalPanelKeys.sValuesImage;
        }

        if (mValuesImage.containsKey(mArrayListKeys.get(position))) {
            ImageSpan imageSpan = new ImageSpan(mContext, mValuesImage.get(mArrayListKeys.get(position)));

            // The single character only serves as a placeholder; the span over index 0 to 1 draws
            // the key's icon in its place, so keys with an image show no text.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("g");
            spannableStringBuilder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mKeyTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        } else {
            mKeyTextView.setText(mArrayListKeys.get(position));
        }


        // Each cell is 50 x 38 dp, e.g. 100 x 76 px at density 2.0; the 50 dp width matches the
        // four-column width set by the popup.
        mKeyTextView.setWidth((int) (50 * AdditionalPopupWindowAbs.mDensityScreen));
        mKeyTextView.setHeight((int) (38 * AdditionalPopupWindowAbs.mDensityScreen));

        if (popup.mTerminalStyle.equals("Material Light")) {
            mKeyTextView.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_light_backgroung));
            mKeyTextView.setBackgroundResource(R.drawable.additional_popup_choose_key_btn_light);
        } else {
            mKeyTextView.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_dark_backgroung));
            mKeyTextView.setBackgroundResource(R.drawable.additional_popup_choose_key_btn_dark);
        }


        mKeyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The last cell opens the form for adding a custom key
                if (position == getCount() - 1) {

                    EasyTracker.getTracker().sendEvent("Additional Keyboard", "Single Tap Choose Key", "New Custom", 0L);

                    View mPopupFormAddingView = null;

                    mPopupFormAddingView = LayoutInflater.from(mContext).inflate(R.layout.additional_add_custom_key_popup, null);

                    // Dismissing first lets the new focus and input mode take effect when the
                    // window is shown again with the form.
                    popup.mPopupWindow.dismiss();

                    // The form has text fields, so the window must be focusable and allow the soft
                    // keyboard; these are switched back once the key is added.
                    popup.mPopupWindow.setFocusable(true);
                    popup.mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    popup.mPopupWindow.setContentView(mPopupFormAddingView);

                    popup.showWindow(popup.mViewAnchor);

                    final Button mOkAddingBtn = (Button) mPopupFormAddingView.findViewById(R.id.btn_popup_add_user_keys_ok);

                    final EditText mTitleET = (EditText) mPopupFormAddingView.findViewById(R.id.et_popup_add_user_keys_title);
                    final EditText mExpressionET = (EditText) mPopupFormAddingView.findViewById(R.id.et_popup_add_user_keys_expression);

                    if (popup.mTerminalStyle.equals("Material Light")) {
                        mOkAddingBtn.setBackgroundResource(R.drawable.additional_popup_choose_key_btn_light);
                        mOkAddingBtn.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_light_backgroung));
                        mTitleET.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_light_backgroung));
                        mExpressionET.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_light_backgroung));
                    } else {
                        mOkAddingBtn.setBackgroundResource(R.drawable.additional_popup_choose_key_btn_dark);
                        mOkAddingBtn.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_dark_backgroung));
                        mTitleET.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_dark_backgroung));
                        mExpressionET.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_dark_backgroung));
                    }

                    mOkAddingBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Only the title is trimmed, so leading or trailing spaces in the
                            // expression are kept as typed.
                            String mCurrentInputedTitle = mTitleET.getEditableText().toString().trim();
                            String mCurrentInputedExpression = mExpressionET.getEditableText().toString();

                            // On empty fields or a title already in the grid a toast is shown and
                            // the form stays open for correction.
                            if (popup.isInputedDataCorrect(mCurrentInputedTitle, mCurrentInputedExpression)) {

                                popup.mUsersAdditionalKeysAdapter.add(new UsersAdditionalKeyDBModel(mCurrentInputedTitle, mCurrentInputedExpression));

                                popup.mPopupWindow.dismiss();

                                // Rebuilding the popup restores the grid layout and reloads the
                                // list from the database, so the new key appears before the
                                // built-in keys.
                                popup.initPopupWindow(popup.mWidth, popup.mHeight, R.layout.additional_grid_keys_popup);
                                popup.initGridView();

                                // Back to the non-focusable grid mode set before the form was
                                // opened, so the soft keyboard is not requested for the grid.
                                popup.mPopupWindow.setFocusable(false);
                                popup.mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

                                popup.showWindow(popup.mViewAnchor);
                                EasyTracker.getTracker().sendEvent("Additional Keyboard", "Add New Custom Key", String.format("Title key = %s", mCurrentInputedTitle), 0L);
                            }
                        }

                    });


                } else {

                    TextView mTextView = popup.mViewAnchor;

                    // Choosing the key the anchor already shows only closes the popup; nothing is
                    // stored and the listener is not notified.
                    if (mTextView.getText().toString().equals(mArrayListKeys.get(position))) {
                        popup.mPopupWindow.dismiss();
                    } else {
                        // The slot ID comes from the anchor's current tag and is kept, so the new
                        // title replaces the old one in the same panel position.
                        TagAdditionalKeyboardBtn mTag = (TagAdditionalKeyboardBtn) popup.mViewAnchor.getTag();
                        int ID = mTag.mId;

                        mTextView.setText(mArrayListKeys.get(position));
                        mTextView.setTag(new TagAdditionalKeyboardBtn(ID, mArrayListKeys.get(position)));
                        // Saved per slot ID, so the choice persists for that panel button.
                        popup.mPreferencesAdditionalKeyboard.storeOneKey(ID, mArrayListKeys.get(position));

                        popup.mPopupWindow.dismiss();

                        popup.mListenerNotifyKeySeyChange.notifyChanges();

                        // Reads the anchor text after it was updated, so the event records the
                        // newly chosen key.
                        EasyTracker.getTracker().sendEvent("Additional Keyboard", "Single Tap Choose Key", mTextView.getText().toString(), 0L);

                    }


                }

            }
        });
        mKeyTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                final String mTitle = mArrayListKeys.get(position);
                // Only titles found in the database are editable; built-in keys and the add button
                // cell just get a toast.
                if (!popup.mUsersAdditionalKeysAdapter.isContainsInDB(mTitle)) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.work_on_terminal_this_title_not_editable), Toast.LENGTH_LONG).show();
                } else {
                    popup.mPopupWindow.dismiss();
                    View mEditFormView = LayoutInflater.from(mContext).inflate(R.layout.additional_edit_custom_key_popup, null);
                    popup.mPopupWindow.setContentView(mEditFormView);
                    // Same switch to a focusable window with the soft keyboard as the add form
                    // uses, since the edit form also has text fields.
                    popup.mPopupWindow.setFocusable(true);
                    popup.mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

                    popup.showWindow(popup.mViewAnchor);

                    final EditText mEditTitleET = (EditText) mEditFormView.findViewById(R.id.et_popup_add_user_keys_title);
                    final EditText mEditExpressionET = (EditText) mEditFormView.findViewById(R.id.et_popup_add_user_keys_expression);
                    final Button mEditOkBtn = (Button) mEditFormView.findViewById(R.id.btn_popup_edit_user_keys_ok);
                    final Button mEditRemoveBtn = (Button) mEditFormView.findViewById(R.id.btn_popup_edit_user_keys_remove);

                    if (popup.mTerminalStyle.equals("Material Light")) {

                        mEditTitleET.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_light_backgroung));
                        mEditExpressionET.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_light_backgroung));
                        mEditOkBtn.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_light_backgroung));
                        mEditRemoveBtn.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_light_backgroung));

                        mEditOkBtn.setBackgroundResource(R.drawable.additional_popup_choose_key_btn_light);
                        mEditRemoveBtn.setBackgroundResource(R.drawable.additional_popup_choose_key_btn_light);

                    } else {
                        mEditTitleET.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_dark_backgroung));
                        mEditExpressionET.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_dark_backgroung));
                        mEditOkBtn.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_dark_backgroung));
                        mEditRemoveBtn.setTextColor(mContext.getResources().getColor(R.color.terminal_additional_keyboard_text_color_for_dark_backgroung));

                        mEditOkBtn.setBackgroundResource(R.drawable.additional_popup_choose_key_btn_dark);
                        mEditRemoveBtn.setBackgroundResource(R.drawable.additional_popup_choose_key_btn_dark);


                    }
                    // Prefills the form with the current title and the expression stored for it in
                    // the database.
                    mEditTitleET.setText(mTitle);
                    mEditExpressionET.setText(popup.mUsersAdditionalKeysAdapter.getExpressionByTitle(mTitle));

                    View.OnClickListener mChoosedEditPopupBtnListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            switch (view.getId()) {

                                case R.id.btn_popup_edit_user_keys_ok: {

                                    String mNewTitle = mEditTitleET.getText().toString().trim();
                                    String mNewExpression = mEditExpressionET.getText().toString();

                                    // Stopping on empty input leaves the form open; the helper
                                    // already showed a toast.
                                    if (popup.isEmptyInputedData(mNewTitle, mNewExpression)) {
                                        break;
                                    }

                                    // Keeping the same title skips the duplicate check, which
                                    // would otherwise match the key's own grid entry and block
                                    // saving a new expression.
                                    if (!mNewTitle.equals(mTitle)) {
                                        if (popup.isAlreadyExistTitle(mNewTitle)) {
                                            break;
                                        }
                                        String[] mArray = popup.mPreferencesAdditionalKeyboard.loadArray();
                                        // Renames every panel slot holding the old title, e.g.
                                        // ["Esc","foo","Tab"] becomes ["Esc","bar","Tab"] when foo
                                        // is renamed to bar, so the panel keeps showing the key.
                                        for (int i = 0; i < mArray.length; i++) {
                                            if (mArray[i].equals(mTitle)) {
                                                mArray[i] = mNewTitle;
                                            }
                                        }
                                        popup.mPreferencesAdditionalKeyboard.storeArray(mArray);
                                    }

                                    // The database row is updated after the panel array, and the
                                    // listener is notified so the panel reloads the new values.
                                    popup.mUsersAdditionalKeysAdapter.updateUserCustomKey(mTitle, mNewTitle, mNewExpression);

                                    popup.mListenerNotifyKeySeyChange.notifyChanges();

                                    popup.mPopupWindow.dismiss();

                                    EasyTracker.getTracker().sendEvent("Additional Keyboard", "Edit Custom Key", String.format("Edited: title = %s", mNewTitle), 0L);

                                    break;
                                }

                                case R.id.btn_popup_edit_user_keys_remove: {

                                    // The title at this position is the one the form was opened
                                    // for, so this is the same key as mTitle.
                                    popup.mUsersAdditionalKeysAdapter.removeByTitle(mArrayListKeys.get(position));
                                    String[] mAdditionalKeys = popup.mPreferencesAdditionalKeyboard.loadArray();

                                    List<String> mListAdditionModelKeys = new ArrayList<String>(Arrays.asList(mAdditionalKeys));

                                    // Each pass removes one occurrence of the title and then
                                    // appends every default key that is missing; e.g. stored
                                    // ["foo","Tab"] with defaults ["Esc","Tab"] becomes
                                    // ["Tab","Esc"]. If the title is not on the panel, the array
                                    // is stored unchanged.
                                    while (mListAdditionModelKeys.contains(mTitle)) {

                                        mListAdditionModelKeys.remove(mTitle);
                                        for (String mDefaultValue : AdditionalPanelKeys.ARRAY_ADDITIONAL_KEYS_DEFAULT) {
                                            if (!mListAdditionModelKeys.contains(mDefaultValue)) {
                                                mListAdditionModelKeys.add(mDefaultValue);
                                            }
                                        }
                                    }

                                    // The stored array may end up a different length than before,
                                    // depending on how many defaults were appended.
                                    popup.mPreferencesAdditionalKeyboard.storeArray(mListAdditionModelKeys.toArray(new String[mListAdditionModelKeys.size()]));

                                    popup.mListenerNotifyKeySeyChange.notifyChanges();

                                    popup.mPopupWindow.dismiss();

                                    EasyTracker.getTracker().sendEvent("Additional Keyboard", "Edit Custom Key", "Removed " + mTitle, 0L);

                                    break;
                                }
                                default:
                                    break;
                            }

                        }
                    };

                    mEditOkBtn.setOnClickListener(mChoosedEditPopupBtnListener);
                    mEditRemoveBtn.setOnClickListener(mChoosedEditPopupBtnListener);


                }
                // Returning true consumes the long press, so the regular click handler does not
                // also run for it.
                return true;

            }


        });

        return newView;
    }


}
