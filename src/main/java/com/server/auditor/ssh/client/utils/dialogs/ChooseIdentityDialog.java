/*
 * Builds a non-cancelable dialog where the user either picks a stored SSH identity or types a
 * username and password, optionally attaching a stored SSH key, and passes the result to an
 * OnChooseIdentityListener. initDialogBuilder inflates the layout and wires two drop-down windows,
 * one for stored identities and one for stored keys, each opened from an attach view and undone
 * from a detach view. Listener classes in this package write straight into the package-private
 * fields (mChosenIdentity, mKey, the edit texts, mIdentityAdapter), so those fields are the
 * chooser's shared state. When OK is pressed, checkIdentity gates finishChooser, which reuses the
 * picked identity or builds one from the typed fields.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.spinners.IdentityKeySpinnerAdapter;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.widget.spinner.HeaderSpinnerQuickConnect;
import com.server.auditor.ssh.client.widget.spinner.ListViewDialogWindow;

import java.util.ArrayList;
import java.util.List;

public class ChooseIdentityDialog {

    /**
     * Callback that receives the final identity and whether the save-to-database checkbox was
     * ticked when OK was pressed.
     */
    public interface OnChooseIdentityListener {

        public void onChooseIdentity(SshIdentity identity, boolean isNeedToSaveIdentityToDataBase);

    }

    private LayoutInflater mLayoutInflater;

    /**
     * Used by SpinnerButtonClickListener to convert dp offsets into pixels.
     */
    DisplayMetrics mMetrics;
    /**
     * Identity picked from the drop-down, or null when the user types credentials by hand; the
     * detach and none listeners set it back to null.
     */
    SshIdentity mChosenIdentity;
    /**
     * Key picked from the key drop-down, or null when no key is attached; flipCardKey reads it to
     * choose the flip direction.
     */
    SshKeyDBModel mKey;

    /**
     * Holds the stored identities; its chosen flag must agree with mChosenIdentity for
     * checkIdentity to accept a picked identity.
     */
    IdentityKeySpinnerAdapter mIdentityAdapter;

    private View mIdentityAttachView;
    private View mIdentityDetachView;
    private View mFlipRelativeIdentity;
    private View mFlipRelativeSshKey;
    private View mKeyDetachView;
    View mKeyAttachView;
    private OnChooseIdentityListener mOnChooseIdentityListener;
    Context mContext;
    EditText mUsernameEditText;
    EditText mPasswordEditText;
    EditText mSshKeyEditText;
    private CheckBox mSaveIdentityCheckBox;

    public ChooseIdentityDialog(Context mContext, OnChooseIdentityListener onChooseIdentityListener) {
        this.mContext = mContext;
        mOnChooseIdentityListener = onChooseIdentityListener;
        mLayoutInflater = LayoutInflater.from(mContext);
        mMetrics = mContext.getResources().getDisplayMetrics();
    }

    /**
     * Builds a new AlertDialog on every call, so each call reloads identities and keys from the
     * database and re-inflates the views.
     */
    public void showDialog() {
        AlertDialog alertDialog = initDialogBuilder();
        alertDialog.show();
    }

    private AlertDialog initDialogBuilder() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        // Not cancelable, so the back key and outside taps do not close it; only the buttons do.
        alertDialogBuilder.setCancelable(false);
        initOnClickListener(alertDialogBuilder);

        View view = mLayoutInflater.inflate(R.layout.dialog_choose_identity, null);
        // The spinners are wired before the edit texts are looked up; this works because their
        // listeners read those fields only later, when clicked.
        initIdentitySpinner(view);
        initKeySpinner(view);
        initShowPasswordCheckbox(view);
        mUsernameEditText = (EditText) view.findViewById(R.id.username);
        mPasswordEditText = (EditText) view.findViewById(R.id.password);
        mSshKeyEditText = (EditText) view.findViewById(R.id.sshkey);
        mSaveIdentityCheckBox = (CheckBox) view.findViewById(R.id.checkboxIdentityDB);
        alertDialogBuilder.setView(view).setTitle(mContext.getString(R.string.ssh_identity));
        return alertDialogBuilder.create();
    }

    private void initKeySpinner(View view) {
        // The key drop-down gets an empty header list, so it has no "none" row; a key is cleared
        // through mKeyDetachView instead.
        List<Object> list = new ArrayList<Object>();
        list.addAll(SAFactory.getInstance().getSshKeyDBAdapter().getStorageKeysItemListView());
        IdentityKeySpinnerAdapter sshKeyAdapter = new IdentityKeySpinnerAdapter(mContext);

        sshKeyAdapter.setItems(list);
        ListViewDialogWindow listViewDialogWindow = new ListViewDialogWindow(mContext);
        mKeyAttachView = view.findViewById(R.id.keyAttach);
        mKeyDetachView = view.findViewById(R.id.keyDetach);
        mFlipRelativeSshKey = view.findViewById(R.id.flipRelativeSshKey);

        initButtonWithSpinner(mKeyAttachView, listViewDialogWindow);
        mKeyDetachView.setOnClickListener(new KeyDetachClickListener(this));

        AdapterView.OnItemClickListener onItemClickListener = new SshKeyItemClickListener(this,listViewDialogWindow);
        listViewDialogWindow.initDialogWindow(sshKeyAdapter, new ArrayList<HeaderSpinnerQuickConnect>(), onItemClickListener);
    }

    /**
     * Flips the key card between its attach and detach views; when mKey is null the animation is
     * reversed, so it turns back the other way.
     */
    final void flipCardKey() {
        FlipAnimation flip = new FlipAnimation(mKeyAttachView, mKeyDetachView);
        if (mKey == null) {
            flip.reverse();
        }
        mFlipRelativeSshKey.startAnimation(flip);
    }

    /**
     * Same card flip for the identity: null reverses it, and a non-null identity that is not
     * visible returns at once without animating or changing the hint. For an identity that carries
     * a key, the key field hint shows that key's label.
     */
    final void flipCardIdentity(SshIdentity identity) {
        FlipAnimation flip = new FlipAnimation(mIdentityAttachView, mIdentityDetachView);
        if (identity == null) {
            flip.reverse();
        } else {
            if (!identity.isVisible()) {
                return;
            }
        }
        if (identity != null && identity.getSshKey() != null) {
            String hint = mContext.getString(R.string.ssh_password_key_hint, identity.getSshKey().getLabel());
            mSshKeyEditText.setHint(hint);
        }

        mFlipRelativeIdentity.startAnimation(flip);
    }

    /**
     * Starts the attach view unselected and makes a click on it toggle the given drop-down.
     */
    private void initButtonWithSpinner(View attachView, final ListViewDialogWindow ListViewDialogWindow) {
        attachView.setSelected(false);
        attachView.setOnClickListener(new SpinnerButtonClickListener(this,ListViewDialogWindow));
    }

    /**
     * Loads the stored identities, wires the attach, detach and item clicks, and puts a "none"
     * header row above the items.
     */
    private void initIdentitySpinner(View view) {
        List<Object> list = new ArrayList<Object>();
        list.addAll(SAFactory.getInstance().getSshIdentityDBAdapter().getItemsForBaseAdapter());
        mIdentityAdapter = new IdentityKeySpinnerAdapter(mContext);

        mIdentityAdapter.setItems(list);
        final ListViewDialogWindow listViewDialogWindow = new ListViewDialogWindow(mContext);

        mIdentityAttachView = view.findViewById(R.id.identityAttach);
        mIdentityDetachView = view.findViewById(R.id.identityDetach);
        mFlipRelativeIdentity = view.findViewById(R.id.flipRelative);

        initButtonWithSpinner(mIdentityAttachView, listViewDialogWindow);

        AdapterView.OnItemClickListener onItemClickListener= new IdentityItemClickListener(this,listViewDialogWindow);
        mIdentityDetachView.setOnClickListener(new IdentityDetachClickListener(this));

        List<HeaderSpinnerQuickConnect> headerList = createHeadersForDropDown(listViewDialogWindow);
        listViewDialogWindow.initDialogWindow(mIdentityAdapter, headerList, onItemClickListener);
    }

    /**
     * One header row that clears the identity choice; because it sits above the items,
     * IdentityItemClickListener subtracts the header count from each position.
     */
    private List<HeaderSpinnerQuickConnect> createHeadersForDropDown(final ListViewDialogWindow listViewDialogWindow) {
        List<HeaderSpinnerQuickConnect> headerList = new ArrayList<HeaderSpinnerQuickConnect>();
        View.OnClickListener onClickListener = new IdentityNoneClickListener(this, listViewDialogWindow);
        headerList.add(new HeaderSpinnerQuickConnect(mContext, R.drawable.ic_settings_dark_small, R.string.ssh_settings_dialog_identities_none, 0, onClickListener));
        return headerList;
    }

    private void initShowPasswordCheckbox(View view) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.show_password);
        checkBox.setOnCheckedChangeListener(new ShowPasswordCheckedListener(this));
    }

    private void initOnClickListener(AlertDialog.Builder alBuilder) {
        alBuilder.setPositiveButton(R.string.button_ok_text, new ChooseIdentityPositiveClickListener(this));
        alBuilder.setNegativeButton(R.string.button_cancel_text, null);
    }

    /**
     * Accepts when a drop-down identity is chosen and the adapter flag agrees, or when the typed
     * username is non-empty. Example: no identity with username "root" passes, while no identity
     * with an empty username fails. The password is never checked.
     */
    final boolean checkIdentity() {
        return (mChosenIdentity != null && mIdentityAdapter.isIdentityChoosen())
                || !TextUtils.isEmpty(mUsernameEditText.getText().toString());

    }

    /**
     * A new identity is built from the typed username, password and current mKey, with false as
     * its last argument, only when nothing was picked; a picked identity is passed on as it is.
     * The result stays in mChosenIdentity, so a later call reuses it.
     */
    final void finishChooser() {
        if (mChosenIdentity == null) {
            String username = mUsernameEditText.getText().toString();
            String password = mPasswordEditText.getText().toString();
            mChosenIdentity = new SshIdentity(username, password, mKey, false);
        }
        mOnChooseIdentityListener.onChooseIdentity(mChosenIdentity, mSaveIdentityCheckBox.isChecked());
    }
}
