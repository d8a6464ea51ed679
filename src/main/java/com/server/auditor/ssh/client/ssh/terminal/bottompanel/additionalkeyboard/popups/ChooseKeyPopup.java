/*
 * Builds the popup grid that lists every key the user can place on a slot of the terminal's extra
 * key panel, and checks the title and expression typed into the custom key forms. The constructor
 * sizes the window, inflates it and fills the grid. initGridView reads user keys from the database
 * adapter, appends the built-in key arrays and ends with the add button label. GridViewKeysAdapter
 * handles the taps and calls back into the validation methods, the shared fields and the change
 * listener.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.UsersAdditionalKeysAdapter;
import com.server.auditor.ssh.client.database.models.UsersAdditionalKeyDBModel;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.AdditionalPanelKeys;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.PreferencesAdditionalKeyboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseKeyPopup extends AdditionalPopupWindowAbs {

    PreferencesAdditionalKeyboard mPreferencesAdditionalKeyboard;
    UsersAdditionalKeysAdapter mUsersAdditionalKeysAdapter;
    OnNotifySetKeysChanges mListenerNotifyKeySeyChange;
    int mWidth, mHeight;
    /**
     * Upper limit for the popup height in dp; it is scaled by screen density in the constructor.
     */
    private static final int sMaxHeightPopupWindow = 200; //200 dp

    public ChooseKeyPopup(final Context mContext) {
        super(mContext);

        this.mContext = mContext;
        this.mUsersAdditionalKeysAdapter = SAFactory.getInstance().getUsersAdditionalKeysAdapter();
        mPreferencesAdditionalKeyboard = new PreferencesAdditionalKeyboard(mContext);

        // Room for four 50 dp cells per row; at density 2.0 this is 50 * 2 * 4 = 400 px.
        mWidth = (int) ((mDensityScreen * 50) * 4);
        // At density 2.0 the cap is 400 px, so with 1000 px of visible height the popup is fixed
        // at 400 px; on a screen shorter than the cap it wraps its content instead.
        if (mDensityScreen * sMaxHeightPopupWindow < mVisibleHeightScreen) {
            mHeight = (int) (mDensityScreen * sMaxHeightPopupWindow);
        } else {
            mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // The adapter repeats this same pair of calls, in this order, to rebuild the grid after a
        // custom key is added.
        initPopupWindow(mWidth, mHeight, R.layout.additional_grid_keys_popup);

        initGridView();


    }

    @Override
    protected void initGridView() {

        // User-defined keys come first, in the order the database adapter returns them, followed
        // by the built-in groups.
        List<String> userAdditionalKeys = new ArrayList<String>();

        for (UsersAdditionalKeyDBModel user : mUsersAdditionalKeysAdapter.getListKeys()) {
            userAdditionalKeys.add(user.getTitle());
        }

        // Clearing first makes a rebuild replace the list instead of appending a second copy of
        // every key.
        mArrayListKeys.clear();
        mArrayListKeys.addAll(userAdditionalKeys);


        mArrayListKeys.addAll(Arrays.asList(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL));
        mArrayListKeys.addAll(Arrays.asList(AdditionalPanelKeys.ARRAY_ADDITIONAL_DIFFERENT_STATE));
        mArrayListKeys.addAll(Arrays.asList(AdditionalPanelKeys.ARRAY_ARROWS_KEYS));
        mArrayListKeys.addAll(Arrays.asList(AdditionalPanelKeys.ARRAY_ADDITIONAL_RELATED_KEYS));
        mArrayListKeys.addAll(Arrays.asList(AdditionalPanelKeys.ARRAY_TERMINAL_INPUT_KEY));
        // The add button label must stay the final entry, because the adapter treats the last
        // position as the button that opens the add form.
        mArrayListKeys.add(mContext.getString(R.string.work_on_terminal_adding_button_text));


        // The adapter keeps this same list object, so a later clear and refill here also changes
        // what an older adapter reads.
        GridViewKeysAdapter adapter = new GridViewKeysAdapter(this, mContext, mArrayListKeys);

        mGridView.setVerticalSpacing((int) (mDensityScreen * 3.4f));
        mGridView.setHorizontalSpacing((int) (mDensityScreen * 3.4f));
        mGridView.setAdapter(adapter);
    }


    /**
     * Because of the short-circuit, the duplicate check and its toast only run when both fields
     * are filled, so at most one message is shown.
     */
    final boolean isInputedDataCorrect(String mCurrentInputedTitle, String mCurrentInputedExprassion) {
        return ((!isEmptyInputedData(mCurrentInputedTitle, mCurrentInputedExprassion)) && (!isAlreadyExistTitle(mCurrentInputedTitle)));
    }

    /**
     * Returns true, and shows a toast, when the title or the expression is null or empty; the
     * callers stop on true.
     */
    final boolean isEmptyInputedData(String mCurrentInputedTitle, String mCurrentInputedExprassion) {
        boolean isEmpty = true;
        if ((TextUtils.isEmpty(mCurrentInputedTitle)) || (TextUtils.isEmpty(mCurrentInputedExprassion))) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.work_on_terminal_fill_all_fields), Toast.LENGTH_LONG).show();
        } else {
            isEmpty = false;
        }
        return isEmpty;
    }

    /**
     * Checks against the whole grid list, so a built-in key name or the add button label also
     * counts as taken; shows a toast and returns true on a match.
     */
    final boolean isAlreadyExistTitle(String mCurrentInputedTitle) {
        boolean isExist = true;
        if (mArrayListKeys.contains(mCurrentInputedTitle)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.work_on_terminal_this_title_already_exist), Toast.LENGTH_LONG).show();
        } else {
            isExist = false;
        }
        return isExist;
    }

    /**
     * The adapter calls notifyChanges on this listener after a key is chosen, edited or removed,
     * so it has to be set before the popup is used.
     */
    public void setOnNotifyKeySEtChangeListener(OnNotifySetKeysChanges l) {
        this.mListenerNotifyKeySeyChange = l;
    }

    public interface OnNotifySetKeysChanges {

        void notifyChanges();

    }


}
