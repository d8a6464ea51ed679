/*
 * Login screen fragment that inflates its layout to fill the container and sends all three buttons
 * to one click handler. The login button opens LoginActivity for a result. Its action is login or
 * registration, depending on a purchase token in the default shared preferences, which are fetched
 * in onAttach. The purchase button asks the hosting drawer activity to open billing, and
 * forgot-password only shows a toast. As a Viewable, it also supplies a label, an icon and an
 * empty menu list.
 */
package com.server.auditor.ssh.client.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import com.server.auditor.ssh.client.LoginActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

public class LoginFragment extends Fragment implements OnClickListener, Viewable {

    /**
     * Passed to the host activity's startActivityForResult, so the result reaches the activity
     * rather than this fragment.
     */
    public static final int REQUEST_CODE_LOGIN = 1;
    private SharedPreferences mSharedPreferences;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched at attach time, so the preferences are ready before any click can happen.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Needs a non-null container; its layout params are changed so it fills its parent.
        LayoutParams lp = container.getLayoutParams();
        lp.height = LayoutParams.MATCH_PARENT;
        lp.width = LayoutParams.MATCH_PARENT;
        container.setLayoutParams(lp);

        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_login,
                container, false);
        initButtons(view);
        return view;
    }

    private void initButtons(View view) {
        Button loginButton = (Button) view.findViewById(R.id.btn_login);
        Button forgotPasswordButton = (Button) view.findViewById(R.id.fragment_forgot_password);
        Button purchase = (Button) view.findViewById(R.id.btn_purchase);

        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        purchase.setOnClickListener(this);
    }

    @Override
    public int getLabelId() {
        return R.string.login_title;
    }

    @Override
    public int getImageId() {
        return R.drawable.ic_login;
    }

    @Override
    public int[] getMenuItemsIds() {
        // Empty array, so this screen adds no menu items.
        return new int[0];
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login: {
                Intent i = new Intent(getActivity(), LoginActivity.class);

                // A stored purchase token means the user still has to register
                String action = "sa_action_login";
                // A token key holding an empty string still leads to a plain login; only a
                // non-empty token switches to registration.
                if (mSharedPreferences.contains("sa_pro_purchase_tooken")) {
                    if (!TextUtils.isEmpty(mSharedPreferences.getString("sa_pro_purchase_tooken", ""))) {
                        action = "sa_action_registration";
                    }
                }
                i.setAction(action);
                getActivity().startActivityForResult(i, REQUEST_CODE_LOGIN);
                break;
            }
            case R.id.fragment_forgot_password:
                Toast.makeText(getActivity(), "This action is not supported yet", Toast.LENGTH_LONG).show();
                break;
            case R.id.btn_purchase:
                ((SshNavigationDrawerActivity) getActivity()).openInAppBillingFragment();
                break;
            default:

                break;
        }
    }
}
