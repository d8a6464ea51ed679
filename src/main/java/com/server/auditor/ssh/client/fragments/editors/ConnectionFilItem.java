/*
 * Connection editor fragment shared by the host, group and quick-connect screens. It builds the
 * form and keeps the user's chosen identity, key, snippet, charset, colour scheme and font size in
 * fields; getNewConnectionUnChecked turns them into a Host. Values inherited from the parent group
 * are shown only as hints or gray text through MergeConfigHelper. Values set with isFromMergeGroup
 * false are stored, and identity and snippet are also written into mSshConfig and
 * mSshConfigMergeGroup. onCreateView must run before most setters, since they use the views it
 * finds. onStart then performs any postponed reset, re-merges the parent group and rebuilds the
 * key list.
 */
package com.server.auditor.ssh.client.fragments.editors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.spinners.IdentityKeySpinnerAdapter;
import com.server.auditor.ssh.client.adapters.spinners.SnippetSpinnerAdapter;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.exceptions.IllegalFieldsValue;
import com.server.auditor.ssh.client.interfaces.IColorSchemeSetter;
import com.server.auditor.ssh.client.interfaces.IConnectionExtraInformationHelper;
import com.server.auditor.ssh.client.interfaces.IConnectionSetter;
import com.server.auditor.ssh.client.interfaces.IOnFontSettingsChanged;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.animation.AnimationUtilsExecutor;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.utils.dialogs.CharsetDialog;
import com.server.auditor.ssh.client.utils.dialogs.FontSettingsDialog;
import com.server.auditor.ssh.client.utils.managers.GroupManager;
import com.server.auditor.ssh.client.widget.TagChipsCompletionView;
import com.server.auditor.ssh.client.widget.TokenCompleteTextView;
import com.server.auditor.ssh.client.widget.spinner.HeaderSpinnerQuickConnect;
import com.server.auditor.ssh.client.widget.spinner.ListViewDialogWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation.CreateNewGroup;
import static com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation.CreateNewHost;
import static com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation.EditGroup;
import static com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation.EditHost;

/**
 * The navigation state given to the constructor decides which sections are shown, which group
 * rules apply and whether save() saves or connects. The tag section is shown only for the
 * EditHostFragment and CreateNewHostFragment subclasses.
 */
public abstract class ConnectionFilItem extends Fragment implements
        IColorSchemeSetter,
        IConnectionSetter,
        Viewable {

    /**
     * Category and action labels for the analytics events sent when font settings change.
     */
    private static final String FONT_SIZE_ANALYTICS = "Font Size";
    private static final String FONT_SETTINGS_ANALYTICS = "Color Scheme & Font Size";
    private static final String COLOR_SCHEME_ANALYTICS = "Color Scheme";
    public static final int DEFAULT_COLOR_SCHEME_INDEX = 0;
    /**
     * Duration handed to AnimationUtilsExecutor when the password-and-key section slides open or
     * closed.
     */
    private static final long ANIMATION_DURATION = 500;
    protected EditText mAliasEditText;
    protected EditText mUserEditText;
    protected EditText mPasswordEditText;
    protected EditText mPortEditText;
    protected Button mCharsetButton;

    //special view for animating identity
    private ImageButton mIdentityAttachBtn;
    private ImageButton mIdentityDetachBtn;
    private RelativeLayout mFlipRelativeIdentity;
    private LinearLayout mPassAndKeyLayout;
    private LinearLayout mAnimateLayout;
    private LinearLayout mHostNamePortLayout;
    private LinearLayout mGroupsLayout;

    //special view for animating ssh key
    private LinearLayout mKeysLayout;
    private ImageButton mKeyAttachBtn;
    private ImageButton mKeyDetachBtn;
    private RelativeLayout mFlipRelativeSshKey;

    //special view for animating snippet
    private LinearLayout mStartupSnippetLayout;
    private ImageButton mStartupSnippetAttachBtn;
    private ImageButton mStartupSnippetDetachBtn;
    private RelativeLayout mFlipRelativeStartupSnippet;
    protected TagChipsCompletionView mStartupSnippetChips;

    //clickable layouts for charset and color scheme
    private LinearLayout mColorSchemeClickableLayout;
    private LinearLayout mCharsetClickableLayout;

    private EditText mHostEditText;
    private View mPortDivider;

    /**
     * Null means no own size, so the group size or the "fontSize" preference is shown gray and
     * nothing is saved for it.
     */
    protected Integer mFontSize = null;
    Button mFontSettingsButton;

    /**
     * Holds only a charset the user picked; group charsets are displayed but never stored here.
     */
    protected String mCharset = null;
    protected int mColorSchemeIndex = DEFAULT_COLOR_SCHEME_INDEX;
    /**
     * Null or empty means no own scheme, so the inherited scheme is shown gray instead.
     */
    protected String mColorScheme = null;

    //view for managing tags
    private LinearLayout mTagsLayout;
    private ImageButton mTagChooserButton;
    //View для создания списка всех доступных групп
    private ImageButton mGroupChooserButton;

    ManagersDialogs mDialogs;
    protected IConnectionExtraInformationHelper mManager;


    /**
     * The user's own identity. A visible one, picked from the saved list, hides and disables the
     * password and key inputs. A hidden one stands for inline user, password and key values.
     */
    protected SshIdentity mSshIdentity;
    ListViewDialogWindow mSpinnerDialogIdentities;

    protected SshKeyDBModel mSshKeyDBModel;
    ListViewDialogWindow mSpinnerDialogSshKeys;
    private TagChipsCompletionView mSshKeyChips;

    protected SnippetItem mStartupSnippetItem;
    ListViewDialogWindow mSpinnerDialogSnippets;

    /**
     * Config of an existing connection. When set, getNewConnectionUnChecked returns it unchanged,
     * and identity and snippet changes are written into it.
     */
    protected SshConfig mSshConfig;
    /**
     * Merged config of the parent group, filled by MergeConfigHelper; it is null when there is no
     * parent group or after a reset.
     */
    protected SshConfig mSshConfigMergeGroup;

    //fragment state
    protected StateFragmentNavigation mFragmentState;

    //preferences
    SharedPreferences mSharedPreferences;

    protected SshConnection mSshConnection;

    TagChipsCompletionView mChipsTagsTextView = null;
    private TagChipsCompletionView mChipsGroupTextView = null;

    /**
     * Set when clearPreviousData runs before the fragment is added, so that onStart can do the
     * reset once the views exist.
     */
    private boolean mNeedToLazyResetPreviousData;

    MergeConfigHelper mMergeConfigHelper;

    List<TagDBModel> mListOfTags;
    List<GroupDBModel> mGroupList;

    protected GroupDBModel mGroupParentDBModel;
    private GroupManager mGroupManager;

    /**
     * One instance of each listener is shared by all views of its kind and keeps a reference back
     * to this fragment.
     */
    private final QuickConnectClickListener mViewClickListener = new QuickConnectClickListener(this);

    private final SpinnerHeaderClickListener mHeaderSpinnerClickListener = new SpinnerHeaderClickListener(this);

    private final SnippetSpinnerHeaderClickListener mSnippetSpinnerHeaderClickListener = new SnippetSpinnerHeaderClickListener(this);


    public ConnectionFilItem(StateFragmentNavigation mFragmentState) {
        this.mFragmentState = mFragmentState;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IConnectionExtraInformationHelper, otherwise this cast
        // throws ClassCastException.
        mManager = (IConnectionExtraInformationHelper) activity;
        mGroupManager = new GroupManager(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mContextView = inflater.inflate(R.layout.quick_connect_fragment, container, false);

        // Views must be found before anything below, because the initialisers and listeners use
        // these fields without null checks.
        findViewsByIds(mContextView);

        // Preferences must be loaded before setFontSizeAndColor below, which reads the default
        // font size and colour scheme from them.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        initStartupSnippetLayout();
        initTextWatcher();

        // The identity and snippet lists are read from storage once per view; the key list is read
        // again in each onStart.
        initIdentitySpinner();
        initStartupSnippetSpinner();

        mMergeConfigHelper = new MergeConfigHelper(this);
        // First render with no group values: the button shows the preference scheme and size in
        // gray, and setCharset(null, false) shows gray "UTF-8" and clears mCharset.
        mMergeConfigHelper.setFontSizeAndColor(null, null);
        mMergeConfigHelper.setCharset(null, false);

        setOnClickListeners();

        initTagsEditText(mContextView);
        initGroupEditText(mContextView);
        initSshKeyChips(mContextView);
        initStartupSnippetChips(mContextView);

        initManagerDialogs();


        mContextView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_ssh_show));


        return mContextView;
    }


    private void initStartupSnippetLayout() {
        // The startup snippet section is shown only to a logged-in user with pro mode active;
        // otherwise it is removed from the layout.
        boolean isLoginedProModeActive = ServerAuditorStorage.getInstance().isLogined() && ServerAuditorStorage.getInstance().isProModeActive();
        if (isLoginedProModeActive) {
            if (mStartupSnippetLayout != null) {
                mStartupSnippetLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mStartupSnippetLayout != null) {
                mStartupSnippetLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All of these views share one listener, which tells them apart by view id.
     */
    private void setOnClickListeners() {
        mCharsetButton.setOnClickListener(mViewClickListener);
        mFontSettingsButton.setOnClickListener(mViewClickListener);
        mTagChooserButton.setOnClickListener(mViewClickListener);
        mGroupChooserButton.setOnClickListener(mViewClickListener);
        mKeyAttachBtn.setOnClickListener(mViewClickListener);
        mKeyDetachBtn.setOnClickListener(mViewClickListener);
        mIdentityAttachBtn.setOnClickListener(mViewClickListener);
        mIdentityDetachBtn.setOnClickListener(mViewClickListener);
        mStartupSnippetAttachBtn.setOnClickListener(mViewClickListener);
        mStartupSnippetDetachBtn.setOnClickListener(mViewClickListener);
        mCharsetClickableLayout.setOnClickListener(mViewClickListener);
        mColorSchemeClickableLayout.setOnClickListener(mViewClickListener);
        mGroupsLayout.setOnClickListener(mViewClickListener);
        mKeysLayout.setOnClickListener(mViewClickListener);
    }

    private void findViewsByIds(View contextView) {
        mPassAndKeyLayout = (LinearLayout) contextView.findViewById(R.id.pass_and_key_layout);

        mAnimateLayout = (LinearLayout) contextView.findViewById(R.id.animate_layout);
        mHostNamePortLayout = (LinearLayout) contextView.findViewById(R.id.host_name_port_layout);
        mHostEditText = (EditText) contextView.findViewById(R.id.host);
        mPortEditText = (EditText) contextView.findViewById(R.id.port);
        mUserEditText = (EditText) contextView.findViewById(R.id.username);
        mPasswordEditText = (EditText) contextView.findViewById(R.id.password);
        mAliasEditText = (EditText) contextView.findViewById(R.id.connection_name);

        mFontSettingsButton = (Button) contextView.findViewById(R.id.font_settings_button);
        mTagChooserButton = (ImageButton) contextView.findViewById(R.id.tags_chooser_btn);
        mGroupChooserButton = (ImageButton) contextView.findViewById(R.id.quick_connect_group_add_btn);
        mTagsLayout = (LinearLayout) contextView.findViewById(R.id.tags_layout);
        mGroupsLayout = (LinearLayout) contextView.findViewById(R.id.quick_connect_groups_layout);
        mPortDivider = contextView.findViewById(R.id.port_divider);
        mCharsetButton = (Button) contextView.findViewById(R.id.charset_button);

        mKeyAttachBtn = (ImageButton) contextView.findViewById(R.id.key_add_btn);
        mKeyDetachBtn = (ImageButton) contextView.findViewById(R.id.key_delete_btn);
        mFlipRelativeSshKey = (RelativeLayout) contextView.findViewById(R.id.flip_key);
        mKeysLayout = (LinearLayout) contextView.findViewById(R.id.ssh_key_layout);

        mIdentityAttachBtn = (ImageButton) contextView.findViewById(R.id.browse_identity_btn);
        mIdentityDetachBtn = (ImageButton) contextView.findViewById(R.id.remove_identity_btn);
        mFlipRelativeIdentity = (RelativeLayout) contextView.findViewById(R.id.flip_identity);

        mFlipRelativeStartupSnippet = (RelativeLayout) contextView.findViewById(R.id.flip_startup_snippet);

        mCharsetClickableLayout = (LinearLayout) contextView.findViewById(R.id.charset_button_layout);
        mColorSchemeClickableLayout = (LinearLayout) contextView.findViewById(R.id.font_settings_button_layout);

        mStartupSnippetAttachBtn = (ImageButton) contextView.findViewById(R.id.startup_snippet_browse);
        mStartupSnippetDetachBtn = (ImageButton) contextView.findViewById(R.id.startup_snippet_delete);

        mStartupSnippetLayout = (LinearLayout) contextView.findViewById(R.id.connection_startup_snippet_layout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Performs a reset that clearPreviousData postponed because the fragment was not yet
        // added.
        if (isNeedToResetPreviousData() && isAdded()) {
            clearPreviousData();
        }
        if (mGroupParentDBModel != null) {
            // Re-merging runs for states other than creating a group, editing a group and editing
            // a host, such as creating a host or quick connect. The true flag marks it as a merge.
            if (!((mFragmentState == StateFragmentNavigation.EditGroup
                    || mFragmentState == StateFragmentNavigation.CreateNewGroup)
                    || mFragmentState == StateFragmentNavigation.EditHost)) {
                setParentGroup(mGroupParentDBModel, true);
            }
        }
        // Rebuilt from storage on every start, so the list shows the keys as they are stored at
        // that moment.
        initKeyManagerSpinner();
    }

    private void initManagerDialogs() {
        mDialogs = new ManagersDialogs(getActivity());
        mDialogs.setGroupListener(new ManagersDialogs.OnGroupListener() {
            @Override
            public void onSet(GroupDBModel newParentGroup) {
                // A group picked in the dialog counts as the user's choice, so clearing it also
                // drops the merged config.
                setParentGroup(newParentGroup, false);
            }

            @Override
            public void onAdd(GroupDBModel parentGroup) {
                mManager.newGroup(parentGroup, mFragmentState);
            }
        });
    }

    private void initGroupEditText(View view) {

        mChipsGroupTextView = (TagChipsCompletionView) view.findViewById(R.id.quick_connect_groups_chips);
        // Group chips are shown only in the four create and edit states, and mGroupList is loaded
        // only then. In other states getNamesRecursive returns early and no chips are added. The
        // adapter is empty, so typing offers no suggestions.
        if (mFragmentState == StateFragmentNavigation.CreateNewGroup
                || mFragmentState == StateFragmentNavigation.EditGroup
                || mFragmentState == StateFragmentNavigation.CreateNewHost
                || mFragmentState == StateFragmentNavigation.EditHost) {
            mGroupsLayout.setVisibility(View.VISIBLE);
            mGroupList = SAFactory.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted();
            final ArrayAdapter<GroupDBModel> adapter = new ArrayAdapter<GroupDBModel>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<GroupDBModel>());
            mChipsGroupTextView.setAdapter(adapter);
        }
    }

    private void initTagsEditText(View view) {

        mChipsTagsTextView = (TagChipsCompletionView) view.findViewById(R.id.connection_tags_chips);
        if (this instanceof EditHostFragment || this instanceof CreateNewHostFragment) {
            mTagsLayout.setVisibility(View.VISIBLE);
            mChipsTagsTextView.requestFocus();
            mChipsTagsTextView.clearFocus();
            mListOfTags = SAFactory.getInstance().getTagDBAdapter().getItemListWhichNotDeleted();
            Collections.sort(mListOfTags);

            // The adapter holds only the tags not yet chosen: adding a chip removes its tag and
            // removing a chip puts it back. Each change re-sorts by title so the drop-down stays
            // alphabetical.
            final List<TagDBModel> list = new ArrayList<TagDBModel>();
            list.addAll(mListOfTags);

            final ArrayAdapter<TagDBModel> adapter = new ArrayAdapter<TagDBModel>(getActivity(), android.R.layout.simple_list_item_1, list);
            mChipsTagsTextView.setTokenListener(new TokenCompleteTextView.TokenListener() {
                @Override
                public void onTokenRemoved(Object token) {
                    list.add((TagDBModel) token);
                    Collections.sort(list);
                    adapter.add((TagDBModel) token);
                    adapter.sort(new Comparator<TagDBModel>() {
                        @Override
                        public int compare(TagDBModel lhs, TagDBModel rhs) {
                            return lhs.getTitle().compareTo(rhs.getTitle());
                        }
                    });
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onTokenAdded(Object token) {
                    adapter.remove((TagDBModel) token);
                    list.remove(token);
                    Collections.sort(list);
                    adapter.sort(new Comparator<TagDBModel>() {
                        @Override
                        public int compare(TagDBModel lhs, TagDBModel rhs) {
                            return lhs.getTitle().compareTo(rhs.getTitle());
                        }
                    });
                    adapter.notifyDataSetChanged();
                }
            });
            // Each tag can be chosen once, and clicking a chip deletes it.
            mChipsTagsTextView.allowDuplicates(false);
            mChipsTagsTextView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);

            mChipsTagsTextView.setTextColor(mChipsTagsTextView.getHintTextColors().getDefaultColor());
            mChipsTagsTextView.setAdapter(adapter);

            // Tapping the field toggles the suggestion drop-down instead of only opening it.
            mChipsTagsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagChipsCompletionView textView = (TagChipsCompletionView) v;
                    if (textView.isPopupShowing()) {
                        textView.dismissDropDown();
                    } else {
                        textView.showDropDown();
                    }
                }
            });
        } else {
            mTagsLayout.setVisibility(View.GONE);
        }
    }

    private void initSshKeyChips(View view) {
        // The parent of the key chips is forced visible. The empty adapter means the chips show
        // only the key set through setSshKey.
        mSshKeyChips = (TagChipsCompletionView) view.findViewById(R.id.ssh_key_chips);
        ((View) mSshKeyChips.getParent()).setVisibility(View.VISIBLE);
        final ArrayAdapter<SshKeyDBModel> sshKeyDBModelArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<SshKeyDBModel>());
        mSshKeyChips.setAdapter(sshKeyDBModelArrayAdapter);
    }

    private void initStartupSnippetChips(View view) {
        mStartupSnippetChips = (TagChipsCompletionView) view.findViewById(R.id.startup_snippet_chips);
        final ArrayAdapter<SnippetItem> sshKeyDBModelArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<SnippetItem>());
        mStartupSnippetChips.setAdapter(sshKeyDBModelArrayAdapter);
    }


    /**
     * With animation, flips from attach to detach; the flip is reversed when no own key remains.
     * Without animation, the two buttons' visibility is set directly from mSshKeyDBModel.
     */
    private void flipCardSshKey(boolean animate) {
        if (animate) {
            FlipAnimation flipAnimation = new FlipAnimation(mKeyAttachBtn, mKeyDetachBtn);
            if (mSshKeyDBModel == null) {
                flipAnimation.reverse();
            }
            mFlipRelativeSshKey.startAnimation(flipAnimation);
        } else {
            mKeyAttachBtn.setVisibility(mSshKeyDBModel == null ? View.VISIBLE : View.GONE);
            mKeyDetachBtn.setVisibility(mSshKeyDBModel != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A hidden identity never flips to the detach button, since its values stay editable in the
     * auth fields. Without animation, a null or hidden identity leaves the buttons unchanged, and
     * only a visible one shows detach.
     */
    private void flipCardIdentity(SshIdentity sshIdentity, boolean animate) {
        if (animate) {
            FlipAnimation flipAnimation = new FlipAnimation(mIdentityAttachBtn, mIdentityDetachBtn);
            if (sshIdentity == null) {
                flipAnimation.reverse();
            } else if (!sshIdentity.isVisible()) {
                return;
            }

            mFlipRelativeIdentity.startAnimation(flipAnimation);
        } else {

            if (sshIdentity == null || !sshIdentity.isVisible()) {
                return;
            }

            mIdentityAttachBtn.setVisibility(View.GONE);
            mIdentityDetachBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without animation, a null snippet leaves the buttons unchanged; only a non-null snippet
     * shows the detach button.
     */
    protected void flipCardStartupSnippet(SnippetItem snippetItem, boolean animate) {
        if (animate) {
            FlipAnimation flipAnimation = new FlipAnimation(mStartupSnippetAttachBtn, mStartupSnippetDetachBtn);
            if (snippetItem == null) {
                flipAnimation.reverse();
            }

            mFlipRelativeStartupSnippet.startAnimation(flipAnimation);
        }
        else {

            if (snippetItem == null) {
                return;
            }

            mStartupSnippetAttachBtn.setVisibility(View.GONE);
            mStartupSnippetDetachBtn.setVisibility(View.VISIBLE);
        }

    }

    //Работаем с identity сервис списком

    private void initIdentitySpinner() {
        // Picking an item loads the identity by the adapter's item id. Its key is looked up by key
        // id when it has one. The result is applied as a visible own identity with animation. The
        // header tag 0 goes to SpinnerHeaderClickListener.
        List<Object> identityItemForAdapter = new ArrayList<>();
        identityItemForAdapter.addAll(SAFactory.getInstance().getSshIdentityDBAdapter().getItemsForBaseAdapter());

        IdentityKeySpinnerAdapter adapter = new IdentityKeySpinnerAdapter(getActivity());
        adapter.setItems(identityItemForAdapter);

        mSpinnerDialogIdentities = new ListViewDialogWindow(getActivity());

        List<HeaderSpinnerQuickConnect> listOfHeaders = new ArrayList<>();

        HeaderSpinnerQuickConnect mHeaderAdd = new HeaderSpinnerQuickConnect(getActivity(), R.drawable.ic_add,
                R.string.label_dialog_add_new_identity, 0, mHeaderSpinnerClickListener);
        listOfHeaders.add(mHeaderAdd);

        mSpinnerDialogIdentities.initDialogWindow(adapter, listOfHeaders, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing record is ignored, but the window is still closed below.
                SshIdentityDBModel sshIdentityDBModel = SAFactory.getInstance().getSshIdentityDBAdapter().getItemByLocalId(id);

                if (sshIdentityDBModel != null) {
                    SshKeyDBModel sshKeyDBModel = sshIdentityDBModel.getSshKeyId() != null ?
                            SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(sshIdentityDBModel.getSshKeyId()) : null;
                    SshIdentity defaultIdentity
                            = new SshIdentity(sshIdentityDBModel.getTitle(),
                            sshIdentityDBModel.getUsername(),
                            sshIdentityDBModel.getPassword(),
                            sshKeyDBModel,
                            sshIdentityDBModel.getIdInDatabase(),
                            true
                    );

                    setIdentity(defaultIdentity, false, true);
                }

                mSpinnerDialogIdentities.dismissWindow();
            }
        });
    }

    //Работаем с переданным из keyManager списком
    private void initKeyManagerSpinner() {

        // Lists the stored keys. Header tags 1 (import) and 2 (paste) are handled by
        // SpinnerHeaderClickListener, and a picked key is applied as the own key with animation.
        List<Object> keyItemForAdapter = new ArrayList<>();
        keyItemForAdapter.addAll(SAFactory.getInstance().getSshKeyDBAdapter().getStorageKeysItemListView());

        IdentityKeySpinnerAdapter adapter = new IdentityKeySpinnerAdapter(getActivity());
        adapter.setItems(keyItemForAdapter);

        mSpinnerDialogSshKeys = new ListViewDialogWindow(getActivity());

        List<HeaderSpinnerQuickConnect> listHeader = new ArrayList<>();
        HeaderSpinnerQuickConnect header = new HeaderSpinnerQuickConnect(getActivity(), R.drawable.ic_action_import,
                R.string.import_dialog_title, 1, mHeaderSpinnerClickListener);
        listHeader.add(header);
        HeaderSpinnerQuickConnect headerPaste = new HeaderSpinnerQuickConnect(getActivity(), R.drawable.ic_shield, R.string
                .paste_dialog_title, 2, mHeaderSpinnerClickListener);
        listHeader.add(headerPaste);

        mSpinnerDialogSshKeys.initDialogWindow(adapter, listHeader, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SshKeyDBModel sshKeyDBModel = SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(id);
                if (sshKeyDBModel != null) {
                    setSshKey(sshKeyDBModel, false, true);
                }
                mSpinnerDialogSshKeys.dismissWindow();
            }
        });
    }


    /**
     * Uses the alias field's window token to hide the keyboard; it does nothing before the views
     * exist.
     */
    protected void closeSoftKeyboard() {
        if (mAliasEditText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mAliasEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // For a visible own identity, the username hint names the identity and the password and
        // key section stays hidden.
        if (isIdentityThere() && mSshIdentity.isVisible()) {
            CharSequence identityString = getIdentityString(mSshIdentity);
            mUserEditText.setHint(identityString);
            mPassAndKeyLayout.setVisibility(View.GONE);
        }

        // Quick connect and change-and-connect have no alias field.
        if (mFragmentState == StateFragmentNavigation.ChangeAndConnect || mFragmentState == StateFragmentNavigation.QuickConnect) {
            mAliasEditText.setVisibility(View.GONE);
        }

        // Group editors have no host, so the port field is widened to full width, its divider is
        // hidden and the alias field gets a different hint.
        if (mFragmentState == CreateNewGroup || mFragmentState == EditGroup) {
            mHostEditText.setVisibility(View.GONE);
            mPortEditText.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mPortDivider.setVisibility(View.GONE);
            mAliasEditText.setHint(R.string.title_choose_folder_to_export);

        }
    }

    private CharSequence getIdentityString(SshIdentity identity) {

        // Uses the identity's title, falling back to its username when the title is empty, then
        // formats it into the hint string and makes it small.
        String identityString = identity.getTitle();

        if (TextUtils.isEmpty(identityString)) {
            identityString = identity.getUsername();
        }

        String text = String.format(getString(R.string.label_hint_in_username_for_identity), identityString);
        return CommonUtils.getSmallHint(text);
    }

    public void setSshConfig(SshConfig config) {
        this.mSshConfig = config;
    }

    /**
     * Always clears the typed user and password. Typing is allowed only for a null or hidden
     * identity. A null identity reopens the auth section and restores default hints. A hidden
     * identity reopens it and either shows hints (group) or fills the text (own). A visible
     * identity collapses it. Only own identities are stored and written into the configs. The
     * display part is skipped when the fragment is not added.
     */
    public void setIdentity(SshIdentity identity, boolean isFromMergeGroup, boolean animate) {

        boolean isNeedInputUserAndPassword = identity == null || !identity.isVisible();
        setUser("");
        setPassword("");
        mPasswordEditText.setEnabled(isNeedInputUserAndPassword);
        mUserEditText.setEnabled(isNeedInputUserAndPassword);

        if (isAdded()) {
            if (identity == null) {
                openAuthLayout(animate);
                mUserEditText.setHint(R.string.edit_text_hint_username);//clear for removing prev identity
                mPasswordEditText.setHint(R.string.edit_text_hint_password); //clear for removing prev identity
            } else if (!identity.isVisible()) {
                openAuthLayout(animate);
                // A group's inline identity only suggests values through hints, while an own
                // inline identity puts real text into the fields.
                if (isFromMergeGroup) {
                    if (!TextUtils.isEmpty(identity.getUsername())) {
                        mUserEditText.setHint(identity.getUsername()); //clear for removing prev identity
                    }
                    if (!TextUtils.isEmpty(identity.getPassword())) {
                        mPasswordEditText.setHint(preparePasswordHint(identity.getPassword())); //clear for removing prev identity
                    }
                } else {
                    setUser(identity.getUsername());
                    setPassword(identity.getPassword());
                }
                // The identity's key goes through setSshKey with the same merge flag, so a group
                // key appears only as a hint.
                setSshKey(identity.getSshKey(), isFromMergeGroup, false);
            } else {
                closeAuthLayout(animate);
                CharSequence cutHint = getIdentityString(identity);
                mUserEditText.setHint(cutHint);
            }
        }
        // Writing into mSshConfigMergeGroup keeps the merged config in line with the user's choice
        // for later merge checks.
        if (!isFromMergeGroup) {
            mSshIdentity = identity;
            if (mSshConfigMergeGroup != null) {
                mSshConfigMergeGroup.setSshIdentity(mSshIdentity);
            }
            if (isConfigThere()) {
                mSshConfig.setSshIdentity(mSshIdentity);
            }
        }
        // The flip uses the identity passed in, so a visible group identity flips the card even
        // though mSshIdentity is not changed.
        flipCardIdentity(identity, animate);
    }

    public void setStartupSnippet(SnippetItem userStartupSnippet, boolean isFromMergeGroup, boolean animate) {

        // A non-null group snippet only sets the hint. A null group snippet falls through to clear
        // the chips and flip back, but leaves mStartupSnippetItem unchanged.
        if (isFromMergeGroup && userStartupSnippet != null) {
            mStartupSnippetChips.setHint(userStartupSnippet.getTitle());
        } else {
            mStartupSnippetChips.setHint("");

            if (!isFromMergeGroup) {
                mStartupSnippetItem = userStartupSnippet;
                if (mSshConfigMergeGroup != null) {
                    mSshConfigMergeGroup.setStartupSnippet(mStartupSnippetItem);
                }
                if (isConfigThere()) {
                    mSshConfig.setStartupSnippet(userStartupSnippet);
                }
            }

            if (isAdded()) {
                // Replaces any existing chip with exactly one. The loop walks a copy of the chip
                // list, so removing chips does not change what it iterates.
                if (userStartupSnippet != null) {
                    mStartupSnippetChips.setText("");
                    List<Object> listStartupSnippets = new ArrayList<>();
                    listStartupSnippets.addAll(mStartupSnippetChips.getObjects());
                    for (Object snippet : listStartupSnippets) {
                        mStartupSnippetChips.removeObject(snippet);
                    }

                    mStartupSnippetChips.setTag(userStartupSnippet);
                    mStartupSnippetChips.addObject(userStartupSnippet);
                } else {
                    mStartupSnippetChips.setText("");
                }
            }

            flipCardStartupSnippet(userStartupSnippet, animate);
        }
    }

    /**
     * Create spinner, which is using for choose default snippetItem which will be use after connection established.
     */
    private void initStartupSnippetSpinner() {
        // The snippet list is read once and kept for item clicks. The header with tag 4 is handled
        // by SnippetSpinnerHeaderClickListener.
        final List<SnippetItem> listOfSnippetItems = new ArrayList<>();
        listOfSnippetItems.addAll(SAFactory.getInstance().getSnippetDBAdapter().getAllSnippetItems());

        SnippetSpinnerAdapter mAdapter = new SnippetSpinnerAdapter(getActivity());
        mAdapter.setItems(listOfSnippetItems);

        mSpinnerDialogSnippets = new ListViewDialogWindow(getActivity());

        final List<HeaderSpinnerQuickConnect> listOfHeader = new ArrayList<>();
        HeaderSpinnerQuickConnect sshKeyHeader = new HeaderSpinnerQuickConnect(getActivity(), R.drawable.ic_snippet_add, R.string.add_snippet_dialog_label, 4, mSnippetSpinnerHeaderClickListener);
        listOfHeader.add(sshKeyHeader);
        mSpinnerDialogSnippets.initDialogWindow(mAdapter, listOfHeader, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions count the header rows first, so the list index is the position minus
                // the header count; with one header, position 3 gives snippet index 2.
                int indexOfSnippets = position - listOfHeader.size();
                SnippetItem snippetItem = listOfSnippetItems.get(indexOfSnippets);
                if (snippetItem != null) {
                    setStartupSnippet(snippetItem, false, true);
                }
                mSpinnerDialogSnippets.dismissWindow();
            }
        });
    }

    /**
     * Builds one bullet per character, so "abc" gives "•••"; callers pass only non-empty
     * passwords.
     */
    final CharSequence preparePasswordHint(String password) {
        StringBuilder result = new StringBuilder();
        for (int count = 0; count < password.length(); count++) {
            result.append("•");
        }
        return result.toString();
    }


    public String getHostAddress() {
        return mHostEditText.getText().toString();
    }

    public void setHost(String host) {
        mHostEditText.setText(host);
    }

    public String getUser() {
        return mUserEditText.getText().toString();
    }

    public void setUser(String user) {
        mUserEditText.setText(user);
    }

    public String getPortWithDefaultValue() {
        String port = mPortEditText.getText().toString();
        // An empty port field falls back to the default SSH port string resource.
        if (TextUtils.isEmpty(port)) {
            port = getString(R.string.default_value_string_for_ssh_port);
        }
        return port;
    }

    public String getPort() {
        return mPortEditText.getText().toString();
    }

    public void setPort(String port) {
        mPortEditText.setText(port);
    }

    /**
     * A merged port appears only as a hint, so getPort stays empty and the group's port is not
     * saved as the host's own.
     */
    protected void setPortMergeConfig(String port) {
        if (mPortEditText != null) {
            mPortEditText.setHint(port);
        }
    }

    public String getPassword() {
        return mPasswordEditText.getText().toString();
    }

    public void setPassword(String password) {
        mPasswordEditText.setText(password);
    }

    public boolean isKeyThere() {
        // Also true when the key chips hold any text, even if no own key is stored.
        return mSshKeyDBModel != null ||
                (mSshKeyChips.getText() != null && !TextUtils.isEmpty(mSshKeyChips.getText().toString()));
    }

    public boolean isIdentityThere() {
        return mSshIdentity != null;
    }

    public boolean isConfigThere() {
        return mSshConfig != null;
    }

    public boolean isNeedCreateConfig() {

        // True when any own value exists, which means the connection needs its own SshConfig;
        // hints from the group do not count.
        return !TextUtils.isEmpty(getPort()) ||
                !TextUtils.isEmpty(mColorScheme) ||
                mFontSize != null ||
                !TextUtils.isEmpty(mCharset) ||
                ((mSshIdentity != null && mSshIdentity.isVisible())) ||
                mStartupSnippetItem != null ||
                !TextUtils.isEmpty(getUser()) ||
                !TextUtils.isEmpty(getPassword()) ||
                mSshKeyDBModel != null;
    }

    public boolean isNeedCreateIdentity() {
        // True when inline credentials exist, which getNewConnectionUnChecked wraps in a hidden
        // SshIdentity.
        return !TextUtils.isEmpty(getUser()) ||
                !TextUtils.isEmpty(getPassword()) ||
                mSshKeyDBModel != null;
    }

    public void setSshKey(SshKeyDBModel sshKeyDBModel, boolean isFromMergeGroup, boolean animate) {
        // A non-null group key only becomes the chip hint. A null group key falls through to clear
        // the chips without touching mSshKeyDBModel.
        if (isFromMergeGroup && sshKeyDBModel != null) {
            mSshKeyChips.setHint(sshKeyDBModel.toString());
        } else {
            mSshKeyChips.setHint("");
            if (!isFromMergeGroup) {
                // Unlike identity and snippet, the own key is not written into mSshConfig or
                // mSshConfigMergeGroup here.
                mSshKeyDBModel = sshKeyDBModel;
            }
            if (mSshKeyChips != null) {
                mSshKeyChips.setText("");
                List<Object> listSshKeys = new ArrayList<>();
                listSshKeys.addAll(mSshKeyChips.getObjects());
                for (Object keys : listSshKeys) {
                    mSshKeyChips.removeObject(keys);
                }

                // The tag holds the key, or null, alongside the single chip.
                mSshKeyChips.setTag(sshKeyDBModel);
                if (sshKeyDBModel == null) {
                    mSshKeyChips.setText("");
                } else {
                    mSshKeyChips.addObject(sshKeyDBModel);
                }
            }

            flipCardSshKey(animate);
        }
    }

    public String getAlias() {
        return mAliasEditText.getText().toString();
    }

    public GroupDBModel getParentGroup() {
        return mGroupParentDBModel;
    }

    public void setAlias(String alias) {
        mAliasEditText.setText(alias);
    }


    @Override
    public void setColorSchemeIndex(int schemeIndex) {
        this.mColorSchemeIndex = schemeIndex;
    }

    @Override
    public void setColorSchemeText(String text) {
        this.mColorScheme = text;
    }

    public void setFontSize(Integer fontSize) {
        // The button is redrawn only once the views exist, showing the own scheme with the new
        // size.
        this.mFontSize = fontSize;
        if (mFontSettingsButton != null) {
            mMergeConfigHelper.setFontSizeAndColor(mColorScheme, mFontSize);
        }
    }

    public String getCharset() {
        return mCharset;
    }

    @Override
    public void setSshConnection(SshConnection host) {
        this.mSshConnection = host;
    }

    /**
     * Shows the group's path as chips from the top-level group down. A non-null group re-runs the
     * merge. A null group chosen by the user drops the merged config and re-applies the own
     * identity and snippet, which clears the group's hints.
     */
    public void setParentGroup(GroupDBModel parentGroup, boolean isFromMergeGroup) {

        if (mChipsGroupTextView != null) {
            mChipsGroupTextView.setText("");
            List<Object> listOfGroups = new ArrayList<>();
            listOfGroups.addAll(mChipsGroupTextView.getObjects());
            for (Object group : listOfGroups) {
                mChipsGroupTextView.removeObject(group);
            }

            mChipsGroupTextView.setTag(parentGroup);
            if (parentGroup == null) {
                mChipsGroupTextView.setText("");
            } else {
                List<GroupDBModel> listOfGroup = new ArrayList<>();
                getNamesRecursive(parentGroup, listOfGroup);
                for (GroupDBModel groupItem : listOfGroup) {
                    mChipsGroupTextView.addObject(groupItem);
                }
            }
        }

        mGroupParentDBModel = parentGroup;
        // The merge needs onAttach to have run (the group manager) and an attached activity.
        if (mGroupParentDBModel != null && mGroupManager != null && getActivity() != null) {
            mMergeConfigHelper.updateConfigFromParentGroup();
        } else if (parentGroup == null && !isFromMergeGroup) {
            mSshConfigMergeGroup = null;
            if (mUserEditText != null && TextUtils.isEmpty(mUserEditText.getText())) {
                // Re-applying the own identity, which may be null, resets the username and
                // password hints the group had set.
                setIdentity(mSshIdentity, false, false);
            }
            if (mStartupSnippetChips != null && TextUtils.isEmpty(mStartupSnippetChips.getText())) {
                // Passes true, so a non-null own snippet only refreshes the hint and a null one
                // clears the chips; mStartupSnippetItem stays as it is.
                setStartupSnippet(mStartupSnippetItem, true, false);
            }
        }
    }

    /**
     * Prepends each group before recursing into its parent, so the list ends up top-level first.
     * Example: C inside B inside A gives [A, B, C]. The recursion stops when the parent id is null
     * or not found in mGroupList.
     */
    private void getNamesRecursive(GroupDBModel group, List<GroupDBModel> listOfAllGroups) {
        if (mGroupList == null || group == null) {
            return;
        }
        listOfAllGroups.add(0, group);

        for (GroupDBModel item : mGroupList) {
            if (group.getParentGroupId() != null && item.getIdInDatabase() == group.getParentGroupId()) {
                getNamesRecursive(item, listOfAllGroups);
            }
        }
    }

    /**
     * The dialog opens with the own scheme and size. On change, a size equal to the "fontSize"
     * preference is stored as null (inherit), any other size as own. The scheme is stored as
     * chosen, the button is redrawn and two analytics events are sent.
     */
    public void onClickFontSizeSettings() {
        FontSettingsDialog
                fontSettingsDialog =
                new FontSettingsDialog(getActivity(), false);
        fontSettingsDialog.setOnFontSettingChangedListener(new IOnFontSettingsChanged() {
            @Override
            public void onFontSettingsChanged(Integer fontSize, String colorScheme) {

                String fontSizeString = mSharedPreferences.getString("fontSize", "12");

                mFontSize = (fontSize == Integer.valueOf(fontSizeString)) ? null : fontSize;
                mColorScheme = colorScheme;

                mMergeConfigHelper.setFontSizeAndColor(mColorScheme, mFontSize);

                EasyTracker.getTracker().sendEvent(FONT_SETTINGS_ANALYTICS, COLOR_SCHEME_ANALYTICS, mColorScheme, (long) 0);
                EasyTracker.getTracker().sendEvent(FONT_SETTINGS_ANALYTICS, FONT_SIZE_ANALYTICS, constructFontSizeString(fontSize), (long) 0);
            }
        });
        fontSettingsDialog.setCurrentColorScheme(mColorScheme);
        fontSettingsDialog.setCurrentFontSize(mFontSize);
        fontSettingsDialog.initDialogBuilder().show();
    }

    final String constructFontSizeString(Integer fontSize) {

        String fontSizeTextFromSettings = mSharedPreferences.getString("fontSize", "12");
        // A null size is reported as the preference value, which falls back to "12".
        return fontSize != null ? Integer.toString(fontSize) : fontSizeTextFromSettings;
    }


    protected void setTags(List<TagDBModel> listOfTags) {

        // Removes all current tag chips, then adds the given tags; a null list just clears them.
        List<Object> tags = new ArrayList<>();
        tags.addAll(mChipsTagsTextView.getObjects());
        for (Object obj : tags) {
            mChipsTagsTextView.removeObject(obj);
        }

        if (listOfTags != null) {
            for (TagDBModel tagDBModel : listOfTags) {
                mChipsTagsTextView.addObject(tagDBModel);
            }
        }
    }

    public void clearPreviousData() {
        // When the fragment is not added, the views may not exist, so the reset is postponed to
        // onStart and only the connection is dropped now.
        if (!isAdded()) {
            mNeedToLazyResetPreviousData = true;
            setSshConnection(null);
        } else {
            mNeedToLazyResetPreviousData = false;
            setAlias("");
            setHost("");
            setColorSchemeIndex(0);
            setColorSchemeText(null);
            setFontSize(null);
            setUser("");
            setPort("");
            setPassword("");
            // Resets the charset to gray "UTF-8" and clears mCharset.
            mMergeConfigHelper.setCharset(null, false);
            // The merged config is cleared before setIdentity so the null identity is not written
            // into it. mSshConfig is cleared only after setIdentity, which writes the null
            // identity into the old config first.
            mSshConfigMergeGroup = null;
            mSshIdentity = null;
            setIdentity(null, false, false);
            setSshConfig(null);
            setSshKey(null, false, false);
            setStartupSnippet(null, false, false);
        }
    }
    

    public void fill(SshConnection connection) {
        // Host, port and user are set only when present, so missing values leave those fields as
        // they were. Charset, scheme, size and password are always overwritten, including with
        // null.
        if (!TextUtils.isEmpty(connection.getHost())) {
            setHost(connection.getHost());
        }

        if (connection.getPort() != null) {
            setPort(String.format("%s", connection.getPort()));
        }

        if (!TextUtils.isEmpty(connection.getUser())) {
            setUser(connection.getUser());
        }

        generateAliasHint();

        mMergeConfigHelper.setCharset(connection.getCharset(), false);
        mMergeConfigHelper.setFontSizeAndColor(connection.getColorScheme(), connection.getFontSize());

        mCharset = connection.getCharset();
        mColorScheme = connection.getColorScheme();
        mFontSize = connection.getFontSize();

        setPassword(connection.getPassword());
    }

    public SshConnection getNewConnection() throws IllegalFieldsValue {
        // Fails with IllegalFieldsValue when the host is empty; getNewConnectionUnChecked skips
        // that check.
        checkFields();
        return getNewConnectionUnChecked();
    }

    /**
     * Создаем объект, пусть и невалидный, но который все же можно хранить
     */
    protected Host getNewConnectionUnChecked() {
        // Drops the stored connection and hides the keyboard before building the result.
        mSshConnection = null;
        closeSoftKeyboard();

        // Four outcomes: a loaded config is reused; a visible own identity goes into a new config;
        // inline user, password or key become a hidden identity; other own values give a config
        // without identity; nothing own gives no config. Example: no config, empty port, user
        // "root" gives a config with null port and a hidden identity for root.
        if (isConfigThere()) {
            return new Host(getHostAddress(), getAlias(), mSshConfig, getParentGroup());
        } else if (isNeedCreateConfig()) {
            if (isIdentityThere()) {
                // An empty port is stored as null. Otherwise the typed text is parsed, and a
                // non-numeric value throws NumberFormatException.
                return new Host(getHostAddress(), getAlias(),
                        new SshConfig(TextUtils.isEmpty(getPort()) ? null : Integer.parseInt(getPortWithDefaultValue()),
                                mColorScheme,
                                mFontSize,
                                mCharset,
                                mSshIdentity,
                                mStartupSnippetItem),
                        getParentGroup());
            } else if (isNeedCreateIdentity()) {
                return new Host(getHostAddress(),
                        getAlias(),
                        new SshConfig(TextUtils.isEmpty(getPort()) ? null : Integer.parseInt(getPortWithDefaultValue()),
                                mColorScheme,
                                mFontSize,
                                mCharset,
                                new SshIdentity(getUser(), getPassword(), mSshKeyDBModel, false),
                                mStartupSnippetItem),
                        getParentGroup());
            } else {
                return new Host(getHostAddress(),
                        getAlias(),
                        new SshConfig(TextUtils.isEmpty(getPort()) ? null : Integer.parseInt(getPortWithDefaultValue()),
                                mColorScheme,
                                mFontSize,
                                mCharset,
                                null,
                                mStartupSnippetItem),
                        getParentGroup());
            }
        } else {
            return new Host(getHostAddress(), getAlias(), null, getParentGroup());
        }
    }

    public void initTextWatcher() {
        // Any change to user, host or port recomputes the alias hint.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                generateAliasHint();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mUserEditText.addTextChangedListener(watcher);
        mHostEditText.addTextChangedListener(watcher);
        mPortEditText.addTextChangedListener(watcher);
    }


    public void generateAliasHint() {
        // Group editors keep their own alias hint set in onResume.
        if (mFragmentState == CreateNewGroup ||
                mFragmentState == EditGroup) {
            return;
        }

        if (isAdded()) {
            // The alias hint follows the host text, or shows the generic new-connection label when
            // the host is empty.
            if (!TextUtils.isEmpty(mHostEditText.getText().toString())) {
                mAliasEditText.setHint(mHostEditText.getText().toString());
            } else {
                mAliasEditText.setHint(getString(R.string.edit_text_label_new_connection));
            }
        }
    }

    private void closeAuthLayout(boolean animate) {
        if (animate) {
            // The animated distance is twice the measured height of the host-and-port row.
            int totalHeightForAnimation = mHostNamePortLayout.getMeasuredHeight() * 2;
            AnimationUtilsExecutor.startAnimationHideLayout(mPassAndKeyLayout,
                    mAnimateLayout,
                    totalHeightForAnimation,
                    ANIMATION_DURATION);
        } else {
            mPassAndKeyLayout.setVisibility(View.GONE);
        }

    }

    private void openAuthLayout(boolean animate) {
        if (animate) {
            int totalHeightForAnimation = mHostNamePortLayout.getMeasuredHeight() * 2;
            AnimationUtilsExecutor.startAnimationShowLayout(mPassAndKeyLayout,
                    mAnimateLayout,
                    totalHeightForAnimation,
                    ANIMATION_DURATION);
        } else {
            mPassAndKeyLayout.setVisibility(View.VISIBLE);
        }
    }


    protected void showCharsetDialog() {

        // The dialog opens with the current own charset; the chosen charset is stored as own and
        // shown black.
        CharsetDialog charsetDialog = new CharsetDialog(getActivity(), getCharset(), new CharsetDialog.OnCharsetChooseListener() {
            @Override
            public void onCharsetChose(String finalCharset) {
                mMergeConfigHelper.setCharset(finalCharset, false);
            }
        });
        charsetDialog.show();
    }


    protected void checkFields() throws IllegalFieldsValue {
        if (TextUtils.isEmpty(getHostAddress())) {
            throw new IllegalFieldsValue(getString(R.string.error_you_have_not_host_in_connection));
        }
    }

    public void save() {
        // The four editor states save through the activity; every other state, such as quick
        // connect, connects instead.
        if (mFragmentState == EditHost || mFragmentState == CreateNewHost || mFragmentState == CreateNewGroup ||
                mFragmentState == EditGroup) {
            mManager.save();
        } else {
            mManager.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With either of these request codes and a successful result, the key in the "extra_key"
        // extra becomes the own key with animation.
        if ((requestCode == 123 || requestCode == 1) && resultCode == Activity.RESULT_OK) {
            setSshKey(data.<SshKeyDBModel>getParcelableExtra("extra_key"), false, true);
        }
    }

    public boolean isNeedToResetPreviousData() {
        return mNeedToLazyResetPreviousData;
    }

    public List<TagDBModel> getTagsList() {
        // Turns any typed, unfinished text into a chip first, so it is included in the result.
        mChipsTagsTextView.performCompletion();
        List<Object> list = mChipsTagsTextView.getObjects();
        List<TagDBModel> listOfModels = new ArrayList<>();
        if (list != null) {
            for (Object obj : list) {
                TagDBModel modeDBModel = (TagDBModel) obj;
                // Tags titled "default_empty_tag" are left out of the returned list.
                if (!modeDBModel.getTitle().equals("default_empty_tag")) {
                    listOfModels.add(modeDBModel);
                }
            }
        }
        return listOfModels;
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[]{R.id.action_item_save_connection};
    }

    /**
     * Sets only the field; the chips, the flip card and the configs are not updated.
     */
    public void setStartupSnippetItem(SnippetItem startupSnippetItem) {
        this.mStartupSnippetItem = startupSnippetItem;
    }


}
