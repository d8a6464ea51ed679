/*
 * Form fragment for creating or editing an SSH identity: a title, a username, a password and an
 * optional attached SSH key. The hosting activity, cast in onAttach, handles key import and paste.
 * setSshIdentity or clearPreviousData load the state and call setUpdate, which fills the views and
 * rebuilds the key picker only once the fragment is added; otherwise onStart repeats the work. A
 * key can be picked from the list, imported or pasted (the result arrives in onActivityResult), or
 * detached, and setSshKey keeps the chips, the attach/detach buttons and the stored key in step.
 * save checks for a username and passes a model from getNewItem to the listener, as an edit when a
 * positive item id was loaded and as a creation otherwise.
 */
package com.server.auditor.ssh.client.fragments.sshidentity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.spinners.IdentityKeySpinnerAdapter;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.exceptions.IllegalFieldsValue;
import com.server.auditor.ssh.client.interfaces.IConnectionExtraInformationHelper;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.OnCreationOrEditionListener;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.widget.TagChipsCompletionView;
import com.server.auditor.ssh.client.widget.spinner.HeaderSpinnerQuickConnect;
import com.server.auditor.ssh.client.widget.spinner.ListViewDialogWindow;

import java.util.ArrayList;
import java.util.List;

public class CreateSshIdentityFragment extends Fragment implements Viewable {
    protected IConnectionExtraInformationHelper mManager;
    private OnCreationOrEditionListener<SshIdentityDBModel> mOnCreationOrEditionListener;

    private EditText mTitle;
    private EditText mUsername;
    private EditText mPassword;
    private TagChipsCompletionView mSshKeyChips;

    ListViewDialogWindow mDialogSshKeys;
    private ImageButton mKeyAttachBtn;
    private ImageButton mKeyDetachBtn;
    private RelativeLayout mFlipRelativeLayout;
    SshKeyDBModel mSshKeyDBModel;
    protected SshIdentity mCurrentSshIdentity;
    private Context mContext;
    /**
     * -1 means no stored identity is loaded; save and getNewItem treat only positive values as an
     * edit of an existing database row.
     */
    private long mItemId = -1;
    private final SshIdentityClickListener mViewClickListener = new SshIdentityClickListener();
    private final SpinnerHeaderClickListener mHeaderSpinnerClickListener = new SpinnerHeaderClickListener();
    /**
     * Set when setUpdate runs before the fragment is added, so onStart can repeat setUpdate once
     * the views exist.
     */
    private boolean mNeedLazyUpdate = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement IConnectionExtraInformationHelper, or this cast throws
        // ClassCastException; it is later used to import or paste keys.
        mManager = (IConnectionExtraInformationHelper) activity;
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View sshIdentityView = inflater.inflate(R.layout.fragment_create_ssh_identity, container, false);

        mTitle = (EditText) sshIdentityView.findViewById(R.id.title_edit_text);
        mUsername = (EditText) sshIdentityView.findViewById(R.id.username_edit_text);
        mPassword = (EditText) sshIdentityView.findViewById(R.id.password_edit_text);
        mKeyAttachBtn = (ImageButton) sshIdentityView.findViewById(R.id.attach_key_image_button);
        mKeyDetachBtn = (ImageButton) sshIdentityView.findViewById(R.id.detach_key_image_button);
        mFlipRelativeLayout = (RelativeLayout) sshIdentityView.findViewById(R.id.flip_key_layout);
        LinearLayout spinnerSshKey = (LinearLayout) sshIdentityView.findViewById(R.id.key_card_linear_layout);

        initSshKeyChips(sshIdentityView);

        mKeyAttachBtn.setOnClickListener(mViewClickListener);
        mKeyDetachBtn.setOnClickListener(mViewClickListener);
        spinnerSshKey.setOnClickListener(mViewClickListener);
        return sshIdentityView;
    }

    private void initSshKeyChips(View sshIdentityView) {
        mSshKeyChips = (TagChipsCompletionView) sshIdentityView.findViewById(R.id.contacts_completion_view);
        ((View) mSshKeyChips.getParent()).setVisibility(View.VISIBLE);
        // The chips get an empty adapter, so they offer no suggestions; the selected key is
        // inserted directly as an object by setSshKey.
        ArrayAdapter<SshKeyDBModel> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<SshKeyDBModel>());
        mSshKeyChips.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mNeedLazyUpdate) {
            setUpdate();
        }
    }

    public void setOnCreationOrEditionListener(OnCreationOrEditionListener<SshIdentityDBModel> onEditionListener) {
        mOnCreationOrEditionListener = onEditionListener;
    }

    public EditText getTitle() {
        return mTitle;
    }

    /**
     * Each setter writes into mCurrentSshIdentity only when an identity is loaded, and then
     * updates the view; the views exist only after onCreateView, so calling a setter earlier
     * dereferences null.
     */
    public void setTitle(String mTitle) {
        if (mCurrentSshIdentity != null)
            mCurrentSshIdentity.setTitle(mTitle);
        this.mTitle.setText(mTitle);
    }

    public EditText getUsername() {
        return mUsername;
    }

    public void setUsername(String mUsername) {
        if (mCurrentSshIdentity != null)
            mCurrentSshIdentity.setUsername(mUsername);
        this.mUsername.setText(mUsername);
    }

    public EditText getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        if (mCurrentSshIdentity != null)
            mCurrentSshIdentity.setPassword(mPassword);
        this.mPassword.setText(mPassword);
    }

    public SshKeyDBModel getSshKey() {
        return mSshKeyDBModel;
    }

    /**
     * Single place where the attached key changes: it updates the loaded identity, the stored key,
     * the attach/detach buttons (animated or set directly) and the chips.
     */
    public void setSshKey(SshKeyDBModel sshKeyDBModel, boolean animate) {
        if (mCurrentSshIdentity != null)
            mCurrentSshIdentity.setSshKey(sshKeyDBModel);
        // Assigned before flipCard, which reads this field to choose the flip direction.
        mSshKeyDBModel = sshKeyDBModel;
        // Without animation the matching attach/detach button is shown directly
        //flipCard
        if (animate) {
            flipCard();
        }//nonflipCard
        else {
            if (sshKeyDBModel == null) {
                mKeyAttachBtn.setVisibility(View.VISIBLE);
                mKeyDetachBtn.setVisibility(View.GONE);
            } else {
                mKeyAttachBtn.setVisibility(View.GONE);
                mKeyDetachBtn.setVisibility(View.VISIBLE);
            }
        }
        // Null until onCreateView has run, in which case only the fields are updated.
        if (mSshKeyChips != null) {
            mSshKeyChips.setText("");
            // Existing chips are copied into a separate list first, so removing them does not
            // alter the collection being iterated.
            List<Object> objects = new ArrayList<>();
            objects.addAll(mSshKeyChips.getObjects());
            for (Object object : objects) {
                mSshKeyChips.removeObject(object);
            }
            // The tag mirrors the current key, or null when none is attached.
            mSshKeyChips.setTag(sshKeyDBModel);
            if (sshKeyDBModel == null) {
                mSshKeyChips.setText("");
            } else {
                mSshKeyChips.addObject(sshKeyDBModel);
            }
            mSshKeyChips.invalidate();
        }

        mSshKeyDBModel = sshKeyDBModel;
    }

    @Override
    public int getLabelId() {
        // Create or edit label depending on whether an identity was loaded, so it switches back
        // after clearPreviousData.
        return (mCurrentSshIdentity == null) ? R.string.create_identity_label : R.string.edit_identity_label;
    }

    @Override
    public int getImageId() {
        return R.drawable.ic_identity;
    }

    /**
     * Resets to create mode: no item id, no identity and no key, then refreshes or defers the
     * refresh like setSshIdentity.
     */
    public void clearPreviousData() {
        mItemId = -1;
        mCurrentSshIdentity = null;
        mSshKeyDBModel = null;
        setUpdate();
    }

    /**
     * Builds a new model from the current field text and key; the constructor may throw
     * IllegalFieldsValue, which save reports. Needs an attached activity to hide the soft
     * keyboard.
     */
    public SshIdentityDBModel getNewItem() throws IllegalFieldsValue {
        SshIdentityDBModel sshIdentityDBModel = new SshIdentityDBModel(getUsername().getText().toString(),
                getPassword().getText().toString(), getTitle().getText().toString(), false);

        if (mSshKeyDBModel != null)
            sshIdentityDBModel.setSshKeyId(mSshKeyDBModel.getIdInDatabase());

        // For an edit, for example mItemId 5, row 5 is read to copy its server id and update time,
        // and the local id is set to 5, so the result describes that same row instead of a new
        // one.
        if (mItemId > 0) {
            SshIdentityDBAdapter adapter =
                    SAFactory.getInstance().getSshIdentityDBAdapter();
            SshIdentityDBModel initialModel = adapter.getItemByLocalId(mItemId);
            sshIdentityDBModel.setIdOnServer(initialModel.getIdOnServer());
            sshIdentityDBModel.setUpdatedAtTime(initialModel.getUpdatedAtTime());
            sshIdentityDBModel.setIdInDatabase(mItemId);
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mTitle.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        sshIdentityDBModel.setVisible(true);
        return sshIdentityDBModel;
    }

    public void setSshIdentity(long itemId, SshIdentity sshIdentity) {
        mItemId = itemId;
        mCurrentSshIdentity = sshIdentity;
        // The identity must not be null, because its key is read here.
        mSshKeyDBModel = mCurrentSshIdentity.getSshKey();
        setUpdate();
    }

    private void setUpdate() {
        if (isAdded()) {
            fill();
            initKeyManagerSpinner();
            mNeedLazyUpdate = false;
        } else {
            mNeedLazyUpdate = true;
        }
    }

    public void fill() {
        // Without animation the matching attach/detach button is shown directly; the text fields
        // are then cleared in create mode or filled from the loaded identity.
        setSshKey(mSshKeyDBModel, false);
        if (mCurrentSshIdentity == null) {
            setTitle("");
            setPassword("");
            setUsername("");
        } else {
            setPassword(mCurrentSshIdentity.getPassword());
            setUsername(mCurrentSshIdentity.getUsername());
            setTitle(mCurrentSshIdentity.getTitle());
        }
    }

    /**
     * Rebuilt on every setUpdate from the stored keys, with two header rows carrying action codes
     * 1 (import) and 2 (paste); these codes must match the cases in SpinnerHeaderClickListener.
     */
    private void initKeyManagerSpinner() {
        ArrayList<Object> list = new ArrayList<>();
        list.addAll(SAFactory.getInstance().getSshKeyDBAdapter().getStorageKeysItemListView());
        IdentityKeySpinnerAdapter listAdapter = new IdentityKeySpinnerAdapter(getActivity());
        listAdapter.setItems(list);
        mDialogSshKeys = new ListViewDialogWindow(getActivity());
        List<HeaderSpinnerQuickConnect> headers = new ArrayList<>();
        headers.add(new HeaderSpinnerQuickConnect(getActivity(), R.drawable.ic_action_import, R.string.import_dialog_title, 1, mHeaderSpinnerClickListener));
        headers.add(new HeaderSpinnerQuickConnect(getActivity(), R.drawable.ic_shield, R.string.paste_dialog_title, 2, mHeaderSpinnerClickListener));
        mDialogSshKeys.initDialogWindow(listAdapter, headers, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is looked up as a key's local database id; if no key is found, the
                // selection stays as it was, but the dialog still closes.
                SshKeyDBModel currentKey = SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(id);
                if (currentKey != null) {
                    setSshKey(currentKey, true);
                }
                mDialogSshKeys.dismissWindow();
            }
        });
    }

    public void save() {
        try {
            // An empty username shows a toast and saves nothing; otherwise mItemId picks between
            // an edit and a creation callback, and the listener must be set before this point.
            if (getUsername().getText().length() == 0 && mContext != null) {
                Toast.makeText(mContext, R.string.identity_username_required, Toast.LENGTH_LONG).show();
            } else if (mItemId > 0) {
                mOnCreationOrEditionListener.onEditFinished(getNewItem());
            } else {
                mOnCreationOrEditionListener.onCreateFinished(getNewItem());
            }
        } catch (IllegalFieldsValue exception) {
            // Reached when getNewItem rejects the field values; the error is shown only while a
            // context is held.
            if (mContext != null) {
                Toast.makeText(mContext, R.string.identity_fields_not_valid, Toast.LENGTH_LONG).show();
            }
            exception.printStackTrace();
        }
    }

    private void flipCard() {
        FlipAnimation flip = new FlipAnimation(mKeyAttachBtn, mKeyDetachBtn);
        // A cleared key runs the animation reversed, so the card turns back toward the attach
        // button.
        if (mSshKeyDBModel == null)
            flip.reverse();
        mFlipRelativeLayout.startAnimation(flip);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Import and paste results arrive here; on RESULT_OK with request code 123 or 1, the
        // parcelable under "extra_key" becomes the attached key, with animation.
        if ((requestCode == 123 || requestCode == 1) && resultCode == Activity.RESULT_OK) {
            setSshKey((SshKeyDBModel) data.getParcelableExtra("extra_key"), true);
        }
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[]{R.id.menu_edit_save_ssh_identity};
    }

    private class SpinnerHeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is the Integer action code given to each header in initKeyManagerSpinner;
            // the dialog is closed before the import or paste flow starts.
            int action = (Integer) view.getTag();
            mDialogSshKeys.dismissWindow();
            switch (action) {
                // paste key from clipboard
                case 2:
                    mManager.pasteKey(CreateSshIdentityFragment.this);
                    break;
                // import key from storage
                case 1:
                    mManager.importKey(CreateSshIdentityFragment.this);
                    break;
            }
        }
    }

    private class SshIdentityClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.attach_key_image_button) {
                // The picker is null until setUpdate has run with the fragment added, so clicks
                // before that are ignored.
                if (mDialogSshKeys != null) {
                    mDialogSshKeys.showAsDropDown(view);
                }
            } else if (viewId == R.id.detach_key_image_button) {
                setSshKey(null, true);
            } else if (viewId == R.id.key_card_linear_layout) {
                // Tapping the card opens the picker only while no key is attached; with a key
                // attached the tap does nothing.
                if (null == mSshKeyDBModel && mDialogSshKeys != null) {
                    mDialogSshKeys.showAsDropDown(view);
                }
            }
        }
    }
}
