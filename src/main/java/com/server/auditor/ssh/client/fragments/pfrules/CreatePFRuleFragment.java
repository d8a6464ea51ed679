/*
 * A form for creating or editing a port-forwarding rule of type Local, Remote or Dynamic, tied to
 * a host chosen through a picker. The caller first calls prepareToCreation or prepareToEdition,
 * then onStart fills the fields once through initGUI. Changing the spinner reshapes the form
 * through the switchTo methods. save validates with checkInput, builds a RuleDBModel with getRule
 * and passes it to the listener given to setOnCreationListener. mHostId is shared state:
 * prepareToEdition and the picker callback set it, and checkInput and getRule read it. Two help
 * images grow or shrink with an animation, and their height is scaled to the screen width.
 */
package com.server.auditor.ssh.client.fragments.pfrules;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPickerHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostTitleMaker;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostsPickerFragment$OnHostChosenListener;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.navigation.OnCreationOrEditionListener;
import com.server.auditor.ssh.client.utils.SshUtils;
import com.server.auditor.ssh.client.utils.animation.AnimationUtilsExecutor;

import java.net.URI;
import java.util.Arrays;

public class CreatePFRuleFragment extends Fragment implements Viewable {

    /**
     * Used by checkHost when a host or bound-address field is empty, so a blank field is stored as
     * this address rather than as an empty string.
     */
    private static final String sDefaultHost = "127.0.0.1";

    /**
     * The design size of the help images. updateLayoutParams multiplies a height by screenWidth /
     * WIDTH_HELP; on a 600 px wide window HEIGHT_HELP 800 becomes 400 px.
     */
    private static final float WIDTH_HELP = 1200f;
    private static final float HEIGHT_HELP = 800f;
    private static final float HEIGHT_BOUND_ADDRESS_HELP = 430f;

    /**
     * A value of -1 sends save down the create path; any other value sends it down the edit path.
     */
    private long mItemId;
    private EditText mEditForLPort;
    private EditText mEditForHost;
    private EditText mEditForRPort;
    private EditText mEditForBoundAddress;
    private LinearLayout mLayoutDestinationHost;
    private LinearLayout mLayoutDestinationPort;
    /**
     * Captions for the host and port rows. The switchTo methods give them new text for each rule
     * type.
     */
    private TextView mLHost, mLPort, mDHost, mDPort;
    /**
     * The rule being edited, or null in creation mode. getRule changes this object in place and
     * returns it, and getLabelId reads it to pick the title.
     */
    private RuleDBModel mCurrentRule;

    LinearLayout mBoundAddressLayout;
    private LinearLayout mUnderHelpLayout;
    ImageView mHostIconImageView;
    ImageView mHiddenHelpBoundAddress;
    ImageView mHiddenHelpPF;
    /**
     * The id of the chosen host, or -1 when none is chosen. checkInput treats any value of 0 or
     * less as "no host".
     */
    long mHostId = -1;

    private HostPickerHelper mHostPickerHelper;
    private TextView mHostTextView;
    private Spinner mTypePfSpinner;
    private OnCreationOrEditionListener<RuleDBModel> mManager;

    private final OnItemSelectedSpinner mOnItemSelectedSpinner = new OnItemSelectedSpinner();
    private final OnClickListenerPF mOnClickListenerPF = new OnClickListenerPF();
    /**
     * Cleared by onCreateView and by both prepare methods, so the next onStart fills the fields
     * again.
     */
    private boolean mGuiInitialized;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.create_pf_rule_layout, container, false);
        // A newly inflated view starts with empty widgets, so it must be filled on the next
        // onStart.
        mGuiInitialized = false;
        mHostIconImageView = (ImageView) root.findViewById(R.id.iv_host_icon);
        mHostTextView = (TextView) root.findViewById(R.id.tv_choose_host);
        // initHostPicker uses the two views found just above, so those lookups have to come first.
        initHostPicker();
        initOtherViews(root);
        // This comes after initOtherViews because the spinner's selection callback calls the
        // switchTo methods, and those change views that initOtherViews finds.
        initTypesSpinner(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fills the fields once per created view or prepared rule, so unsaved text typed into the
        // fields survives a later restart.
        if (!mGuiInitialized) {
            initGUI();
            mGuiInitialized = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Hides any help image that is showing. Their heights were computed from the window width
    // before the configuration change.
    if (mHiddenHelpBoundAddress.isShown()) {
        mHiddenHelpBoundAddress.setVisibility(View.GONE);
    }
    if (mHiddenHelpPF.isShown()) {
        mHiddenHelpPF.setVisibility(View.GONE);
    }
    }

    private void initHostPicker() {
        mHostPickerHelper = new HostPickerHelper(getActivity());
        mHostPickerHelper.setFragmentanager(getChildFragmentManager());
        mHostPickerHelper.setTextView(mHostTextView);
        mHostPickerHelper.setImageView(mHostIconImageView);
        mHostPickerHelper.setHostTitleMaker(new HostTitleMaker());
        // Stores the picked host's id, or -1 when the choice is cleared, and shows or hides the
        // host icon to match.
        mHostPickerHelper.setOnHostChosenListener(new HostsPickerFragment$OnHostChosenListener() {
            @Override
            public void onHostChosen(SshConnection host) {
            if (host != null) {
                mHostId = host.getId();
                mHostIconImageView.setVisibility(View.VISIBLE);
            } else {
                mHostId = -1;
                mHostIconImageView.setVisibility(View.GONE);
            }
            }
        });
        mHostPickerHelper.initHostPicker();
    }

    private void initTypesSpinner(View rootView) {
        // The string array gives the spinner positions 0, 1 and 2. OnItemSelectedSpinner and
        // getRuleTypeFromUI both read these positions as Local, Remote and Dynamic.
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(getActivity(),
                R.layout.toolbar_spinner_item,
                Arrays.asList(getResources().getStringArray(R.array.add_PF_rule_type)));
        adapterSpinner.setDropDownViewResource(R.layout.toolbar_spinner_item_dropdown);
        mTypePfSpinner = (Spinner) rootView.findViewById(R.id.spinner_type_port_forwarding);
        mTypePfSpinner.setAdapter(adapterSpinner);
        mTypePfSpinner.setOnItemSelectedListener(mOnItemSelectedSpinner);
    }

    private void initOtherViews(View rootView) {

        mEditForLPort = (EditText) rootView.findViewById(R.id.port_local);
        mEditForHost = (EditText) rootView.findViewById(R.id.host);
        mEditForRPort = (EditText) rootView.findViewById(R.id.port_destination);
        mEditForBoundAddress = (EditText) rootView.findViewById(R.id.et_bound_address);

        mLayoutDestinationPort = (LinearLayout) rootView.findViewById(R.id.destination_port);
        mLayoutDestinationHost = (LinearLayout) rootView.findViewById(R.id.destination_host);

        mLHost = (TextView) rootView.findViewById(R.id.top_host_text_view);
        mLPort = (TextView) rootView.findViewById(R.id.top_port_text_view);
        mDHost = (TextView) rootView.findViewById(R.id.bot_host_text_view);
        mDPort = (TextView) rootView.findViewById(R.id.bot_port_text_view);

        mBoundAddressLayout = (LinearLayout) rootView.findViewById(R.id.bound_address_layout);
        mUnderHelpLayout = (LinearLayout) rootView.findViewById(R.id.under_help_layout);

        mHiddenHelpBoundAddress = (ImageView) rootView.findViewById(R.id.hidden_help_bound_address);
        mHiddenHelpPF = (ImageView) rootView.findViewById(R.id.hidden_help_pf);

        TextView helpBoundAddressTextView = (TextView) rootView.findViewById(R.id.help_bound_address);
        helpBoundAddressTextView.setOnClickListener(mOnClickListenerPF);
    }

    /**
     * Returns true only when a host id above 0 is set and the bound address is valid. An empty
     * bound address becomes 127.0.0.1. "*" is accepted as it is, and any other address is accepted
     * when SshUtils.makeSshUri returns a non-null URI for it with user root and port 22. Each
     * failure shows its own toast. Ports are not checked here.
     */
    private boolean checkInput() {
        boolean result = false;
        if (mHostId <= 0) {
           toast(R.string.toast_pf_host_is_not_chosen);
        } else {
            String hostBoundAddress = checkHost(mEditForBoundAddress);
            URI boundAddressUri = SshUtils.makeSshUri("root", hostBoundAddress, 22);

            if (!("*".equals(hostBoundAddress)) && boundAddressUri == null) {
                toast(R.string.toast_pf_bound_address_invalid);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * For a Remote rule the port fields are swapped: the top field shows the remote port and the
     * bottom field the local port, which is how getRule reads them back. For example, local 8080
     * and remote 9090 shows 9090 on top and 8080 below. setSelection fires the spinner listener,
     * and that listener applies the layout for the type.
     */
    private void initGUI() {
        if (mCurrentRule != null) {
            String currentType = mCurrentRule.getType();

            if (currentType.equals("Remote Rule")) {
                mEditForLPort.setText(String.valueOf(mCurrentRule.getRemotePort()));
                mEditForRPort.setText(String.valueOf(mCurrentRule.getLocalPort()));
            } else {
                mEditForLPort.setText(String.valueOf(mCurrentRule.getLocalPort()));
                mEditForRPort.setText(String.valueOf(mCurrentRule.getRemotePort()));
            }
            mEditForHost.setText(mCurrentRule.getHost());

            mEditForBoundAddress.setText(mCurrentRule.getBoundAddress());

            // Looks up the host by the id that prepareToEdition copied from the rule.
            Host currentHost = SAFactory.getInstance().getHostDBAdapter().getApplicationModel(mHostId);

            mHostPickerHelper.setChoosenHost(currentHost);

            if ("Local Rule".equals(currentType)) {
                mTypePfSpinner.setSelection(0);
            } else if ("Remote Rule".equals(currentType)) {
                mTypePfSpinner.setSelection(1);
            } else if ("Dynamic Rule".equals(currentType)) {
                mTypePfSpinner.setSelection(2);
                // A Dynamic rule hides the destination rows, so their fields are cleared.
                mEditForHost.setText("");
                mEditForRPort.setText("");
            }

            initHints(currentType);

        } else {
            mEditForLPort.setText("");
            mEditForHost.setText("");
            mEditForRPort.setText("");
            mEditForBoundAddress.setText("");
            mTypePfSpinner.setSelection(0);
            initHints("Local Rule");
        }
    }

    private void initHints(String ruleType) {
        // Every hint is wrapped in a small tag and rendered through Html.fromHtml so it shows in
        // smaller text. The bound-address hint is the same for all types.
        mEditForBoundAddress.setHint(Html.fromHtml(String.format("<small>%s</small>", getString(R.string.bound_address_hint))));
        switch(ruleType) {
            case "Local Rule": {
                mEditForHost.setHint(Html.fromHtml(String.format("<small>%s</small>", getString(R.string.host_hint_local_remote))));
                mEditForLPort.setHint(Html.fromHtml(String.format("<small>%s</small>", getString(R.string.local_port_hint_local))));
                mEditForRPort.setHint(Html.fromHtml(String.format("<small>%s</small>", getString(R.string.remote_port_hint_local_remote))));
                break;
            }
            case "Remote Rule": {
                mEditForHost.setHint(Html.fromHtml(String.format("<small>%s</small>", getString(R.string.host_hint_local_remote))));
                // For Remote the port hints are swapped, in the same way as the port values in
                // initGUI and getRule.
                mEditForLPort.setHint(Html.fromHtml(String.format("<small>%s</small>", getString(R.string.remote_port_hint_local_remote))));
                mEditForRPort.setHint(Html.fromHtml(String.format("<small>%s</small>", getString(R.string.local_port_hint_local))));
                break;
            }
            default: {
                // Dynamic, and any unknown type, sets only the top port hint. The host and
                // destination hints keep their earlier text while those rows are hidden.
                mEditForLPort.setHint(Html.fromHtml(String.format("<small>%s</small>", getString(R.string.proxy_port_hint_dynamic))));
            }
        }

    }

    /**
     * A dynamic rule has no destination, so true hides the destination host and port rows and
     * false shows them again.
     */
    private void switchToDynamicPFViews(boolean dynamic) {
        int value = dynamic ? View.GONE : View.VISIBLE;
        mLayoutDestinationPort.setVisibility(value);
        mLayoutDestinationHost.setVisibility(value);
    }

    final void switchToLocal() {
        switchToDynamicPFViews(false);
        initHints("Local Rule");
        mBoundAddressLayout.setVisibility(View.VISIBLE);
        mHiddenHelpPF.setImageResource(R.drawable.local_anim);
        mLHost.setText(getString(R.string.top_host_text_view_local));
        mLPort.setText(getString(R.string.top_port_text_view_local));
        mDHost.setText(getString(R.string.bot_host_text_view_local));
        mDPort.setText(getString(R.string.bot_host_text_view_local_port));
        // The keyboard action on the destination port moves to the next field.
        mEditForRPort.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }
    final void switchToRemote() {
        switchToDynamicPFViews(false);
        initHints("Remote Rule");
        // A Remote rule has no bound-address row. The destination port's keyboard action becomes
        // Done, while Local and Dynamic set Next.
        mBoundAddressLayout.setVisibility(View.GONE);
        mHiddenHelpPF.setImageResource(R.drawable.remote_anim);
        mLHost.setText(getString(R.string.top_host_text_view_local));
        mLPort.setText(getString(R.string.top_port_text_view_local));
        mDHost.setText(getString(R.string.bot_host_text_view_local));
        mDPort.setText(getString(R.string.bot_host_text_view_local_port));
        mEditForRPort.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    final void switchToDynamic() {
        switchToDynamicPFViews(true);
        initHints("Dynamic Rule");
        mBoundAddressLayout.setVisibility(View.VISIBLE);
        mHiddenHelpPF.setImageResource(R.drawable.dynamic_anim);
        // Only the top captions change here, because the bottom rows are hidden.
        mLHost.setText(getString(R.string.bot_host_text_web_view));
        mLPort.setText(getString(R.string.top_host_text_web_view));
        mEditForRPort.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    /**
     * Resets the form to creation mode. The fields become blank on the next onStart, not right
     * away.
     */
    public void prepareToCreation() {
        mItemId = -1L;
        mCurrentRule = null;
        mHostId = -1;
        mGuiInitialized = false;
    }

    /**
     * Takes the host id from the rule, so initGUI can load that host into the picker.
     */
    public void prepareToEdition(long itemId, RuleDBModel ruleDBModel) {
        mHostId = ruleDBModel.getHostId();
        mItemId = itemId;
        mCurrentRule = ruleDBModel;
        mGuiInitialized = false;
    }

    /**
     * For Remote, the bottom field is read as the local port and the top field as the remote port,
     * mirroring initGUI. Empty host fields become 127.0.0.1. When editing, the stored rule is
     * changed in place. A Dynamic type leaves its saved host and remote port untouched, while a
     * new rule gets every value.
     */
    private RuleDBModel getRule() {
        String type = getRuleTypeFromUI();

        int remotePort, localPort;

        if (type.equals("Remote Rule")){
            localPort = checkPort(mEditForRPort);
            remotePort = checkPort(mEditForLPort);
        } else {
            localPort = checkPort(mEditForLPort);
            remotePort = checkPort(mEditForRPort);
        }

        String host = checkHost(mEditForHost);
        String boundAddress = checkHost(mEditForBoundAddress);

        if (mCurrentRule != null) {
            mCurrentRule.setType(type);
            mCurrentRule.setBoundAddress(boundAddress);
            mCurrentRule.setLocalPort(localPort);
            if (!"Dynamic Rule".equals(type)) {
                mCurrentRule.setHost(host);
                mCurrentRule.setRemotePort(remotePort);
            }
            // Here the host id is narrowed to int, while the constructor below receives the long.
            mCurrentRule.setHostId((int) mHostId);
            return mCurrentRule;
        } else {
            return new RuleDBModel(mHostId, type, boundAddress, localPort, host, remotePort);
        }
    }

    private String checkHost(EditText editText) {
        String temp = editText.getText().toString();
        if (TextUtils.isEmpty(temp)) {
            return sDefaultHost;
        } else {
            return temp;
        }
    }

    /**
     * An empty field gives 0. Text that does not parse as an int, such as "abc" or a number beyond
     * the int range, throws; the exception is caught and the result stays 0. There is no port
     * range check, so "70000" is returned as 70000.
     */
    private int checkPort(EditText editText) {
        int result = 0;
        try {
            if (!TextUtils.isEmpty(editText.getText().toString()))
                result = Integer.valueOf(editText.getText().toString());
            else return 0;
        } catch (Exception e) {
        }
        return result;
    }

    public void updateHelp() {
        // The height is worked out before the animation starts, because the animation needs the
        // target height.
        final int height = updateLayoutParams(mHiddenHelpPF, HEIGHT_HELP);
        if (mHiddenHelpPF.isShown()) {
            AnimationUtilsExecutor.startAnimationHideLayout(mHiddenHelpPF, mUnderHelpLayout,
                    height,
                    500l);
        } else {
            AnimationUtilsExecutor.startAnimationShowLayout(mHiddenHelpPF, mUnderHelpLayout,
                    height,
                    500l);
            // A one-shot listener: it removes itself, resizes the image once before the next
            // frame, and returns true so that frame is drawn.
            mHiddenHelpPF.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mHiddenHelpPF.getViewTreeObserver().removeOnPreDrawListener(this);
                    updateLayoutParams(mHiddenHelpPF, HEIGHT_HELP);
                    return true;
                }
            });
        }

    }

    /**
     * Tablet mode uses a fixed 550 dp converted to pixels; otherwise it uses the right edge of the
     * visible window frame. For example, density 2 gives 1100 px, so the ratio is 1100/1200 ≈
     * 0.917 and a height of 800 becomes 733. The same pixel height is returned for the animation.
     */
    final int updateLayoutParams(ImageView imageView, float height) {
        Rect visibleArea = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleArea);
        int screenWidth;
        if (getResources().getBoolean(R.bool.tabletMode)) {
            screenWidth = (int) (550 * (getResources().getDisplayMetrics().density));
        } else {
            screenWidth = visibleArea.right;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        float ratio = screenWidth / WIDTH_HELP;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) (height * ratio);
        imageView.setLayoutParams(params);
        return (int) (height * ratio);
    }

    private String getRuleTypeFromUI() {
        // ArrayAdapter returns the position as the item id, so the cases match spinner positions.
        // With no selection the id is -1, which falls to the default of Local.
        switch ((int) mTypePfSpinner.getSelectedItemId()) {
            case 0:
                return "Local Rule";
            case 1:
                return "Remote Rule";
            case 2:
                return "Dynamic Rule";
            default:
                return "Local Rule";
        }
    }

    /**
     * Must be called before save, because save calls this listener.
     */
    public void setOnCreationListener(OnCreationOrEditionListener<RuleDBModel> listener) {
        this.mManager = listener;
    }

    @Override
    public int getLabelId() {
        return mCurrentRule == null ? R.string.create_pf_rule : R.string.edit_pf_rule;
    }

    @Override
    public int getImageId() {
        return android.R.color.transparent;
    }


    /**
     * Nothing is passed on unless checkInput succeeds. getRule is called a second time for the
     * analytics event. When editing, that returns the same changed object; when creating, it
     * builds a second RuleDBModel just to read its type. A SQLiteConstraintException thrown by the
     * listener shows a toast saying the entry exists.
     */
    public void save() {
        try {
            if (checkInput())
                if (mItemId == -1) {
                    mManager.onCreateFinished(getRule());
                    EasyTracker.getTracker().sendEvent("CreatePFRuleFragment", "onCreateCompleted",
                            getRule().getType(), 0L);
                } else {
                    mManager.onEditFinished(getRule());
                    EasyTracker.getTracker().sendEvent("CreatePFRuleFragment", "onEditCompleted",
                            getRule().getType(), 0L);
                }
        } catch (SQLiteConstraintException e) {
            toast(R.string.toast_pf_entry_exist);
        }
    }

    private void toast(int id) {
        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[] {R.id.action_save_app, R.id.action_save_all};
    }

    /**
     * When the picker is in chosen mode, this clears the chosen host and returns false. Otherwise
     * it returns true.
     */
    public boolean onBackPressed() {
        if (mHostPickerHelper != null && mHostPickerHelper.isChosenMode()) {
            mHostPickerHelper.setChoosenHost(null);
            return false;
        }
        return true;
    }

    /**
     * Positions other than 0 to 2 are ignored, and so is an empty selection.
     */
    class OnItemSelectedSpinner implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            switch (i) {
                case 0:
                    switchToLocal();
                    break;
                case 1:
                    switchToRemote();
                    break;
                case 2:
                    switchToDynamic();
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Only the bound-address help caption is handled. It shows or hides its image over
     * mBoundAddressLayout with a 500 ms animation.
     */
    class OnClickListenerPF implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.help_bound_address:
                    // Registered before the height is measured, so the image is sized again once
                    // just before its next frame.
                    mHiddenHelpBoundAddress.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            mHiddenHelpBoundAddress.getViewTreeObserver().removeOnPreDrawListener(this);
                            updateLayoutParams(mHiddenHelpBoundAddress, HEIGHT_BOUND_ADDRESS_HELP);
                            return true;
                        }
                    });
                    final int height = updateLayoutParams(mHiddenHelpBoundAddress, HEIGHT_BOUND_ADDRESS_HELP);
                    if (mHiddenHelpBoundAddress.isShown()) {
                        AnimationUtilsExecutor.startAnimationHideLayout(mHiddenHelpBoundAddress, mBoundAddressLayout,
                                height,
                                500l);
                    } else {
                        AnimationUtilsExecutor.startAnimationShowLayout(mHiddenHelpBoundAddress, mBoundAddressLayout,
                                height,
                                500l);
                    }
                    break;
            }
        }
    }
}
