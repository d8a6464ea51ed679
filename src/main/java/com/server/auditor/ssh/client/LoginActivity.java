/*
 * Runs a screen that either logs a user in or registers a new account, chosen by the launching
 * intent's action, and talks to a sync service whose answers arrive later in onServiceCallback.
 * login() checks the fields, keeps the user name and a SHA-256 hash of the password, shows a
 * progress dialog and starts the login path or the registration path. Registration is a chain of
 * requests: a user-name check, then registration, then the same login path. A successful login
 * saves the returned API key, derives two keys from the typed password, and finishes with
 * RESULT_OK once both keys are stored.
 */
package com.server.auditor.ssh.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.encryption.EncryptionKeyGenerator;
import com.server.auditor.ssh.client.encryption.EncryptionKeyStorage;
import com.server.auditor.ssh.client.encryption.EncryptionKeyStorage.KeyTypes;
import com.server.auditor.ssh.client.encryption.EncryptionUtil;
import com.server.auditor.ssh.client.encryption.MasterPasswordUtil;
import com.server.auditor.ssh.client.encryption.interfaces.IOnKeyStored;
import com.server.auditor.ssh.client.encryption.listeners.GenerationKeyListener;
import com.server.auditor.ssh.client.fragments.billing.InAppBillingFragment;
import com.server.auditor.ssh.client.navigation.ToolbarConfigurer;
import com.server.auditor.ssh.client.notifications.MessagingServiceCallback;
import com.server.auditor.ssh.client.notifications.MessagingServiceWrapper;
import com.server.auditor.ssh.client.notifications.MessagingServicesFactory;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUserName;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.Validators;
import com.server.auditor.ssh.client.utils.dialogs.SAProgressDialogBuilder;
import com.server.auditor.ssh.client.utils.log.Logger;

public class LoginActivity extends SshBaseFragmentActivity implements SyncCallbackResultReceiver {

	/**
	 * Intent actions that select the mode; any other action, including none, leaves mAction as an
	 * empty string, which gets the registration title and layout but makes login() send nothing.
	 */
	public static final String ACTION_LOGIN = "sa_action_login";
	public static final String ACTION_REGISTRATION = "sa_action_registration";
	public static final String ACTION_RE_REGISTRATION = "sa_action_re-registration";
	
	/**
	 * Duration in milliseconds shared by the slide and the fade in animatePasswordEditText.
	 */
	private static final long sAnimationDuration = 500;
	
	private static final String sAmazonPlatform = "amazon";
	
	private static final String sGooglePlatform = "google_play";
	
	/**
	 * Never null after onCreate; it decides the toolbar title, which views show, the menu icon and
	 * which request login() sends.
	 */
	String mAction;
	
	EditText mLoginEditText;
	EditText mPasswordEditText;
	private CheckBox mCheckBoxShowPassword;
	private CheckBox mCheckBoxSyncSshKey;

	SAProgressDialogBuilder mSaProgressDialogBuilder;
	
	MasterPasswordUtil mMasterPasswordUtil;
	EncryptionKeyStorage mKeyStorage;
	
	SyncServiceHelper mSyncServiceHelper;
	
	/**
	 * Set by login() and read later by the service callbacks, so the name and hash sent at
	 * registration are the same ones reused for the follow-up login.
	 */
	String mUserName;
	/**
	 * SHA-256 digest of the typed password; the plain text stays in mPasswordEditText and is read
	 * again when keys are generated.
	 */
	String mPasswordHash;
	
	private SshKeyDBAdapter mSshKeyStorage;
	
	private MessagingServiceWrapper mMessagingWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Intent intent = getIntent();
		// Defaulting to an empty string lets every later mAction.equals() call run without a null
		// check.
		mAction = "";
        if(intent != null && intent.getAction() != null)
                mAction = intent.getAction();
		// One dialog is created here and reused by every request; callers check
		// isShowindProgressDialog before showing it so it is not shown twice.
		mSaProgressDialogBuilder = new SAProgressDialogBuilder(LoginActivity.this, "", getResources().getString(R.string.loading_progress_dialog_title), false);
		initToolbar();
		initUtils();
		initViews();
		mSyncServiceHelper = SAFactory.getInstance().getSyncServiceHelper();
		// Registers this activity for sync results; onDestroy removes it again.
		mSyncServiceHelper.addListener(this);
		
		mMessagingWrapper = MessagingServicesFactory.getMessagingService(getApplicationContext());	
	}

	@Override
	protected void onStart() {
		super.onStart();
		mMessagingWrapper.checkServices(this);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMessagingWrapper.checkServices(this);		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both branches keep the register item visible; outside login mode it also gets the accept
		// icon and the registration title.
		if(mAction.equals(ACTION_LOGIN)) {
			menu.findItem(R.id.action_register).setVisible(true);			
		} else {
			menu.findItem(R.id.action_register).setVisible(true).setIcon(R.drawable.ic_navigation_accept).setTitle(R.string.title_register_activity);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation cancels the screen and returns RESULT_CANCELED to the caller.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		} else if (item.getItemId() == R.id.action_register) {
			// The menu item takes the same path as the keyboard's Done action, with a null view.
			login(null);
		}
		return true;
	}
	
	private void initToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		new ToolbarConfigurer(this, toolbar, true);
		
		if(mAction.equals(ACTION_LOGIN)){
			getSupportActionBar().setTitle(R.string.title_login);            
        } else {
        	getSupportActionBar().setTitle(R.string.title_register_activity);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void initUtils() {
		mKeyStorage = new EncryptionKeyStorage(PreferenceManager.getDefaultSharedPreferences(this));
		mMasterPasswordUtil = new MasterPasswordUtil(this);
		mSshKeyStorage = SAFactory.getInstance().getSshKeyDBAdapter();
	}
	private void initViews() {
		LinearLayout syncKeyAndPassLayout = (LinearLayout) findViewById(R.id.llSsh_ly_sync);
		TextView passwordInfoTextView = (TextView) findViewById(R.id.tv_new_password_info);
		mLoginEditText = (EditText) findViewById(R.id.ed_login);
		mPasswordEditText = (EditText) findViewById(R.id.et_new_password);
		mCheckBoxShowPassword = (CheckBox) findViewById(R.id.cb_show_password);
		mCheckBoxSyncSshKey = (CheckBox) findViewById(R.id.cb_sync_ssh_keys);
		initCheckboxListener();
		// Login mode hides the sync block and shows the forgot-password button; every other mode
		// shows the sync checkbox.
		if(mAction.equals(ACTION_LOGIN)) {
			syncKeyAndPassLayout.setVisibility(View.GONE);
			initForgotPasswordButton();
		} else {
			mCheckBoxSyncSshKey.setVisibility(View.VISIBLE);
			// When the stored SKU is missing or equals the subscription SKU, the hint text becomes
			// the subscription message; otherwise the whole llSsh_ly_sync layout is hidden.
			if(mSharedPrefs.getString("sa_pro_subscription_sku", InAppBillingFragment.sSKUSubscription).equals(InAppBillingFragment.sSKUSubscription)) {
				passwordInfoTextView.setText(getString(R.string.message_new_master_password_subscription));
			} else {
				syncKeyAndPassLayout.setVisibility(View.GONE);
			}
		}
		initEditorActionListener();
		initFocusChangeListener();
	}
	private void initForgotPasswordButton() {
		Button forgotPasswordButton = (Button) findViewById(R.id.btForgotPass); 
		forgotPasswordButton.setVisibility(View.VISIBLE);
		forgotPasswordButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View btnForgotPasssword)
			{
				String email = mLoginEditText.getText().toString();
				// The dialog is prefilled with whatever is in the login field, which may be empty.
				showResetPasswordDialog(email);
			}
		});
	}
	
	final void showResetPasswordDialog(String email) {
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 24 dp to pixels, adding 0.5 so the cast rounds instead of truncating; at
		// density 2.0 this gives 48.5, stored as 48.
		int padding_3 = (int) (24 * scale + 0.5f);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		final EditText text = new EditText(this);
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		text.setText(email);
		text.setHint(R.string.field_email);
		
		LinearLayout container = new LinearLayout(this);
		container.setPadding(padding_3, padding_3, padding_3, (int) (10 * scale + 0.5f));
		container.addView(text);
		
		dialog
		.setTitle(R.string.title_reset_password)
		.setMessage(R.string.message_reset_password)
		.setView(container)
		.setPositiveButton(R.string.sa_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Read at click time, so any edit made in the dialog replaces the prefilled
				// address.
				String email = text.getText().toString();
				resetPassword(email);
			}
		})
		.setNegativeButton(R.string.sa_cancel, null)
		.show();
	}

	/** Sends a request to reset the password for the given email. */
	final void resetPassword(final String email) {
		// Checks connectivity first, then the address; only a non-empty valid address shows the
		// dialog and sends the request, whose answer arrives under "action_reset_password".
		if (isOnline()) {
			if (TextUtils.isEmpty(email) || !Validators.validateEmail(email)) {
				showToast(R.string.toast_message_valid_email);
			} else {
				if(!mSaProgressDialogBuilder.isShowindProgressDialog())
					mSaProgressDialogBuilder.showProgressDialog();
				mSyncServiceHelper.resetPassword(email);
			}
		} else {
			showToast(R.string.toast_message_unable_to_connect_to_server);
		}
	}

	private void initEditorActionListener(){
		mPasswordEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the Done action starts login; returning true for every action consumes it,
				// so the editor's default handling never runs.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					v.clearFocus();
					login(v);
				}
				return true;
			}
		});
	}
	
	private void initCheckboxListener(){
		mCheckBoxShowPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changing the input type can move the cursor, so its position is saved here and
				// restored after the switch.
				int position = mPasswordEditText.getSelectionEnd();
				
				if(isChecked){
					mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
					
				mPasswordEditText.setSelection(position);
			}
		});
	}
	
	private void initFocusChangeListener(){
		OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint animation runs only in the two registration modes; in login mode the
				// hint layout is hidden.
				if(v.getId() == R.id.et_new_password && (mAction.equals(ACTION_REGISTRATION) || mAction.equals(ACTION_RE_REGISTRATION))){
					animatePasswordEditText(hasFocus);
				}				
			}
		};
		mPasswordEditText.setOnFocusChangeListener(focusChangeListener);
	}
	
	/**
	 * With a hint 60 px tall, gaining focus slides ll_container from 0 to 60 px and fades the hint
	 * from 0 to 1; losing focus slides by -60 and fades from 1 to 0. A hint with zero measured
	 * height skips the animation entirely.
	 */
	final void animatePasswordEditText(final boolean hasFocus) {
		float start;
		float end;

		final TextView passwordInfoView = (TextView) findViewById(R.id.tv_new_password_info);
		final LinearLayout animatedLayout = (LinearLayout) findViewById(R.id.ll_container);

		final int passwordInfoHeight = passwordInfoView.getMeasuredHeight();

		if (passwordInfoHeight > 0) {
			int offset;
			if (hasFocus) {
				offset = passwordInfoHeight;
				start = 0;
				end = 1;
			} else {
				offset = -passwordInfoHeight;
				start = 1;
				end = 0;
			}

			Animation animation = new TranslateAnimation(0, 0, 0, offset);
			animation.setDuration(sAnimationDuration);
			// The translation is not kept after it ends, so onAnimationEnd sets topMargin to hold
			// the final position instead.
			animation.setFillAfter(false);
			animation.setFillEnabled(true);

			Animation alphaAnimation = new AlphaAnimation(start, end);
			alphaAnimation.setDuration(sAnimationDuration);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (hasFocus) {
						// The hint becomes visible at the start of the fade-in; at the end of the
						// fade-out it is set INVISIBLE rather than GONE, so it keeps its measured
						// height for later calls.
						passwordInfoView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) animatedLayout.getLayoutParams();

					if (!hasFocus) {
						lp.topMargin = 0;
						animatedLayout.setLayoutParams(lp);

						passwordInfoView.setVisibility(View.INVISIBLE);
					} else {
						lp.topMargin = passwordInfoHeight;
						animatedLayout.setLayoutParams(lp);
					}
				}
			});

			animatedLayout.setAnimation(animation);
			animatedLayout.startAnimation(animation);

			passwordInfoView.setAnimation(alphaAnimation);
			passwordInfoView.startAnimation(alphaAnimation);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Resets to the unfocused layout after a configuration change: no top margin, hint
		// invisible, focus moved to the login field.
		LinearLayout animatedLayout = (LinearLayout) findViewById(R.id.ll_container);
		TextView passwordInfoView = (TextView) findViewById(R.id.tv_new_password_info);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) animatedLayout.getLayoutParams();

		lp.topMargin = 0;
		animatedLayout.setLayoutParams(lp);
		
		passwordInfoView.setVisibility(View.INVISIBLE);
		mLoginEditText.requestFocus();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mSyncServiceHelper.removeListener(this);
		// In re-registration mode the stored purchase token and SKU are removed whenever the
		// screen is destroyed, whatever the outcome.
		if (mAction.equals(ACTION_RE_REGISTRATION)){
			mSharedPrefs.edit().remove("sa_pro_purchase_tooken").commit();
			mSharedPrefs.edit().remove("sa_pro_subscription_sku").commit();
		}
		
		// Guarded because the dialog may already have been dismissed by a callback.
		if(mSaProgressDialogBuilder != null && mSaProgressDialogBuilder.isShowindProgressDialog()) {
			mSaProgressDialogBuilder.dismissProgressDialog();
		}
	}
	public void login(View view) {
		// Order of checks: connectivity, then both fields non-blank; only then are the name and
		// hash stored and a request started.
		if(!isOnline()){
			showToast(R.string.toast_message_unable_to_connect_to_server);
		} else if(!isEmptyLogin()){
			showToast(R.string.error_message_can_not_empty);
		} else {		
			mUserName = mLoginEditText.getEditableText().toString();
			mPasswordHash = EncryptionUtil.getSHA256(mPasswordEditText.getEditableText().toString());
			if(!mSaProgressDialogBuilder.isShowindProgressDialog())
				mSaProgressDialogBuilder.showProgressDialog();
			if(mAction.equals(ACTION_LOGIN)){
				startLogin();
			} else if(mAction.equals(ACTION_REGISTRATION) || mAction.equals(ACTION_RE_REGISTRATION)){
				startRegistration();
			} else {
				// An unknown action closes the dialog at once without sending anything.
				mSaProgressDialogBuilder.dismissProgressDialog();
			}
		}
	}
	
	private void startLogin() {
		EasyTracker.getTracker().sendEvent("SshLoginActivity", "Login", "", 0l);
		// The callback has to be set before connect(); with a push token the login request carries
		// it, and on error it is sent without one.
		mMessagingWrapper.setCallback(new MessagingServiceCallback() {			
			@Override
			public void onGetPushToken(String particularToken) {
				mSyncServiceHelper.startLogin(mUserName, mPasswordHash, particularToken);
			}
			
			@Override
			public void onErrorOccur() {
				mSyncServiceHelper.startLogin(mUserName, mPasswordHash);
			}
		});
		mMessagingWrapper.connect(LoginActivity.this);
	}
	private void startRegistration() {
		EasyTracker.getTracker().sendEvent("SshLoginActivity", "Registration", "", 0l);
		// Registration requires the user name to be an email; a valid one stores the sync-checkbox
		// choice and asks the server whether the name is free, answered under
		// "action_check_username".
		if (!Validators.validateEmail(mUserName)) {
			mSaProgressDialogBuilder.dismissProgressDialog();
			showToast(R.string.toast_message_valid_email);
		} else {
			mSharedPrefs.edit().putBoolean("use_sync_keys_and_passwords",
					mCheckBoxSyncSshKey.isChecked()).commit();
			SAFactory.getInstance().getSyncServiceHelper().checkUserName(mUserName);
		}
	}
	
	/**
	 * Builds the User from the stored name, the password hash passed twice, the platform, the
	 * saved purchase token (empty by default), the saved SKU (subscription SKU by default) and the
	 * package name; the answer arrives under "action_registration".
	 */
	private void continueRegistrationAfterValidateEmail(){
		// get token from inApp
		String purchaseToken = mSharedPrefs.getString("sa_pro_purchase_tooken", "");
		String subscriptionSku = mSharedPrefs.getString("sa_pro_subscription_sku", InAppBillingFragment.sSKUSubscription);
		String platfrom = getPlatform();
		// get package name
		String packageName = getPackageName();
		User user = new User(mUserName, mPasswordHash, mPasswordHash, platfrom, purchaseToken, subscriptionSku, "", packageName);
		SAFactory.getInstance().getSyncServiceHelper().registration(user);
	}
	
	private boolean isEmptyLogin() {
		// Returns true only when both fields contain non-whitespace text; login() treats false as
		// the error case.
		return !(TextUtils.isEmpty(mLoginEditText.getEditableText().toString().trim())||TextUtils.isEmpty(mPasswordEditText.getEditableText().toString().trim()))?true:false;
	}
	
	private void resetPreviousUserData(){
		
		mSshKeyStorage.resetPreviousStorageKeys();
	}
	
	private void showToast(int resId){
		Toast.makeText(LoginActivity.this, resId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Always returns the Google Play value.
	 */
	private static String getPlatform(){
		return sGooglePlatform;
	}
	
	/**
	 * Asks SshService, through the intent action, to close its open connections; it runs once the
	 * sync keys are stored.
	 */
	final void closeAllConnections() {
		Intent intent = new Intent(this, SshService.class);
		intent.setAction("com.valmenex.gloria.CLOSE_ALL_CONNECTION");
		startService(intent);
	}

	@Override
	public void onServiceCallback(int resultCode, Bundle resultData) {

		// Results without a bundle or without "bundle_action" are ignored, as are actions not
		// matched below.
		if (resultData == null || resultData.getString("bundle_action") == null)
			return ;

		Logger.v("SshLoginActivity", "Result Code= "+Integer.toString(resultCode)+"Action = "+resultData.getString("bundle_action"));//debug
		
		String action = resultData.getString("bundle_action");		
		if(action == null)
			return;
		
		if(action.equals("action_login")){
			// Only 200 counts as success; the API key is stored with the user name before the
			// storage singleton is reloaded from preferences and marked logged in.
			if (resultCode == 200){ 
				ApiKey apiKey = (ApiKey) resultData.getParcelable("bundle_api_key");
				apiKey.setUsername(mUserName);
				
				apiKey.saveToPreferences(mSharedPrefs.edit()).commit();
				ServerAuditorStorage.getInstance().initFromPreferences(mSharedPrefs);
				ServerAuditorStorage.getInstance().setLogined(true);
				resetPreviousUserData();	
				
 				EncryptionKeyGenerator eKeyGen = new EncryptionKeyGenerator();
  				EncryptionKeyGenerator hmacKeyGen = new EncryptionKeyGenerator();
  				
  				// Shared by both key listeners, so it is called after each key is stored, but it
  				// only acts once isAllSyncKeysNotEmpty reports true.
  				IOnKeyStored iOnKeyStored = new IOnKeyStored() {
					@Override
					public void onKeyStored() {
						if(mKeyStorage.isAllSyncKeysNotEmpty()){
							if (mSaProgressDialogBuilder.isShowindProgressDialog())
								mSaProgressDialogBuilder.dismissProgressDialog();
							// The local master-password hash is made from the plain field text,
							// not from mPasswordHash.
							mMasterPasswordUtil.storeLocalHashMasterPass(mPasswordEditText.getEditableText().toString());
							closeAllConnections();

                            // This path is also reached after registration, so only the
                            // registration modes push initial settings before the first sync.
                            if(mAction.equals(ACTION_REGISTRATION) || mAction.equals(ACTION_RE_REGISTRATION)) {
                                SASettings settings = new SASettings(LoginActivity.this);
                                mSyncServiceHelper.putSettingsFirstly(settings);
                            }
							
							mSyncServiceHelper.startFirstSync();
							SAFactory.getInstance().getSyncServiceHelper().getUserProfile();
							// Returns the launching intent with RESULT_OK, then closes the screen.
							setResult(RESULT_OK, getIntent());
							finish();
						}
					}
				};
  				
  				GenerationKeyListener eKeyListener = new GenerationKeyListener(KeyTypes.ENCRIPTION, mKeyStorage, iOnKeyStored);
  				GenerationKeyListener hmacKeyListener = new GenerationKeyListener(KeyTypes.HMAC, mKeyStorage, iOnKeyStored);
  				
  				eKeyGen.setOnKeyGenerationListener(eKeyListener);
  				hmacKeyGen.setOnKeyGenerationListener(hmacKeyListener);
  				// if we have old remote key - it must delete before starting key generation. Because of ON_KEY_STORED.
  				mSharedPrefs.edit().remove("remote_hmac_secret_key").remove("remote_secret_key").commit();
  				
  				// Both keys are derived from the plain password text; each listener stores its key
  				// under its own KeyTypes value.
  				eKeyGen.generateKeyForRemote(mPasswordEditText.getEditableText().toString());
  				hmacKeyGen.generateHMacKeyForRemote(mPasswordEditText.getEditableText().toString());

  				// Subscription info and device activation are requested right after key generation
  				// starts, without waiting for it.
  				SAFactory.getInstance().getSyncServiceHelper().getUSerSubscriptionInfo();
  				SAFactory.getInstance().getSyncServiceHelper().activateDevice();
			}else{
				showToast(R.string.toast_message_an_error_has_occured);
				if(mSaProgressDialogBuilder.isShowindProgressDialog()){
					mSaProgressDialogBuilder.dismissProgressDialog();
				}
			}
		} else if(action.equals("action_check_username")){
			if(resultCode == 200){
				// Code 200 with a true result means the name is free and registration continues; a
				// false result or any other code closes the dialog and shows a toast.
				CheckUserName checkUser = resultData.getParcelable("bundle_result");
				if(checkUser.getResult()){
					continueRegistrationAfterValidateEmail();	
				} else {
					mSaProgressDialogBuilder.dismissProgressDialog();
					showToast(R.string.toast_desctiption_such_user_already_exist);
				}
			} else {
				mSaProgressDialogBuilder.dismissProgressDialog();
				showToast(R.string.toast_message_sync_service_error);
			}
		} else if(action.equals("action_registration")){
			// Registration expects 201; any other code only closes the dialog, with no message.
			if(resultCode != 201){
				if(mSaProgressDialogBuilder.isShowindProgressDialog())
					mSaProgressDialogBuilder.dismissProgressDialog();
			} else {
					// On success the purchase token and SKU are cleared, then the same name and
					// hash are used to log in.
					mSharedPrefs.edit().remove("sa_pro_purchase_tooken").commit();
					mSharedPrefs.edit().remove("sa_pro_subscription_sku").commit();
				startLogin();
			}
		} else if(action.equals("action_reset_password")){
			// The dialog is always closed here; the confirmation toast appears only for code 201.
			if(mSaProgressDialogBuilder.isShowindProgressDialog()){
				mSaProgressDialogBuilder.dismissProgressDialog();
			}
			
			if (resultCode == 201) {
				Toast.makeText(this, R.string.toast_message_reset_password_sent, Toast.LENGTH_LONG).show();
			}
		}
	}

}
