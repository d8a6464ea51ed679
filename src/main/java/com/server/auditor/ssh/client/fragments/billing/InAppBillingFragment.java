/*
 * Shows a dialog that sells a yearly subscription through Google Play in-app billing and reports
 * how it is used to Google Analytics. When the view is created, it builds an expandable list of
 * features and binds to the Play billing service; once bound, a worker thread fetches the
 * subscription's price and puts it into the description text. A click on the purchase button
 * checks the network, then asks the service whether the subscription is already owned, and only
 * otherwise requests a buy intent; the purchase result comes back through onActivityResult under
 * request code 1001. A successful or already owned purchase stores the purchase token and product
 * id in the default shared preferences and hands off to LoginActivity. The time spent in the
 * dialog, from onStart to onDestroy, and the days since install are sent as bucketed analytics
 * events.
 */
package com.server.auditor.ssh.client.fragments.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.IInAppBillingService;
import com.google.analytics.tracking.android.EasyTracker;
import com.idunnololz.widgets.AnimatedExpandableListView;
import com.server.auditor.ssh.client.LoginActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingFragment extends DialogFragment {

    public interface OnDismissListener{
        void onDismiss();
    }

    public final static String SKU_GENERAL_AMAZON = "sa_production_amazon";
    public final static String SA_SERV_TIME_PREF = "SA_SERV_TIME";
    public final static String SA_USER_SUB_VALID_PREF = "SA_SUB_VALID";
    public final static String SA_USER_NAME_PREF = "SA_USERNAME";
    public final static String SA_USER_KEY_PREF = "SA_KEY";
    public final static String SA_USER_SALT_PREF = "SA_SALT";
    public final static String SA_USER_HMAC_SALT_PREF = "SA_HMAC_SALT";
    public static final String GA_ACTION_SHOW_AUTO = "Show Automatically";
    public static final String GA_ACTION_SHOW_BY_USER = "Show By User";
    public final static String SKU_SUBSCRIPTION_YEARLY = "sa_production_yearly";
    /**
     * Preference key for the purchase token; isOwnedSubscription uses whether it is empty to
     * choose between going straight to registration and asking the user to log in or re-register.
     */
    public final static String KEY_PREFS_TOOKEN = "sa_pro_purchase_tooken";
    /**
     * Preference key for the product id, stored next to the token after a purchase or after the
     * user picks re-registration.
     */
    public final static String KEY_PREFS_SUBSCRIPTION_SKU = "sa_pro_subscription_sku";

    /**
     * Margin in dp kept free below the screen height when the dialog's preferred height does not
     * fit; initDialogWindowSize multiplies it by the display density.
     */
    private final static int PADDING = 10;
    /**
     * Static and mutable, so every instance shares it; it is the product id queried for its price,
     * bought, matched against owned purchases and stored as the subscription SKU, so set it before
     * the dialog is shown.
     */
    public static String sSKUSubscription = SKU_SUBSCRIPTION_YEARLY;
    /**
     * Set in onStart and read in onDestroy to work out the seconds spent in the dialog.
     */
    private long mStartTime;
    /**
     * Action string attached to most analytics events from this dialog; set it through setGAAction
     * before showing, e.g. with GA_ACTION_SHOW_AUTO, to tell automatic displays from user-opened
     * ones.
     */
    private String mActionGA = GA_ACTION_SHOW_BY_USER;

    public void setGAAction(String mActionGA) {
        this.mActionGA = mActionGA;
    }

    /*GOOGLE ANALYTICS*/
    private static final String GA_CATEGORY_PURCHASE = "Purchase Screen (Final Version)";
    private static final String GA_LABEL_CLICK_PURCHASE = "Purchase button has been clicked";
    private static final String GA_LABEL_SHOWN = "Purchase dialog has been shown";
    private static final String GA_LABEL_PURCHASE_CANCELED = "Purchase has been canceled";
    private static final String GA_LABEL_PURHCASE_SUCCED = "Purchase has been succed";
    private static final String GA_LABEL_PURCHASE_FAILED = "Purchase has been failed";
    private static final String GA_ACTION_TIME = "Time In Purchase Screen";
    private static final String GA_ACTION_TIME_BEFORE_PURCHASE = "Time before purchase";
    /**
     * Has one label more than GA_TIME_CONSTANTS: label i goes with times below
     * GA_TIME_CONSTANTS[i], and the last label catches everything at or above the last bound.
     */
    private static final String[] GA_TIME_LABEL_CONTANTS = {"< 3 seconds", "3 - 10 seconds",
            "10 - 20 seconds", "20 - 40 seconds", "40 - 60 seconds",
            "60 - 120 seconds", "> 120 seconds"};
    /**
     * Ascending upper bounds in seconds for the time-in-dialog buckets; onDestroy picks the first
     * bound the time is below.
     */
    private static final int[] GA_TIME_CONSTANTS = {
            3, 10, 20, 40, 60, 120
    };

    private static final String GA_LABEL_TIME_BEFORE_PURCHASE_UNDEFINED = "Time undefined";
    /**
     * Same pairing as the time-in-dialog labels: six labels for five day bounds, with the last
     * label used when no bound is reached.
     */
    private static final String[] GA_TIME_BEFORE_PURCHASE_LABEL_CONSTANTS = {"Less than week", "Week - 1 Month",
            "1 Month - 2 Month", "2 Month - 3 Month", "3 Month - 6 Month",
            "More than 6 Month"};
    /**
     * Ascending upper bounds in days since install; sendTimeBeforePurchaseGA picks the first bound
     * the day count is below.
     */
    private static final int[] GA_TIME_BEFORE_PURCHASE_CONSTANTS = {
            7, 31, 62, 93, 186
    };

    /**
     * Rebuilt by createFeaturesList each time the view is created and handed to FeaturesAdapter as
     * its data.
     */
    private ArrayList<FeatureItem> mFeaturesList = new ArrayList<FeatureItem>();
    private com.server.auditor.ssh.client.fragments.billing.FeaturesAdapter mFeaturesAdapter;

    /*PAYMENT*/
    IInAppBillingService mInAppBillingService;
    /**
     * Kept so onDestroy can unbind the same connection that initBillingServiceConnection bound.
     */
    private ServiceConnection mServiceConnection;
    /**
     * Item type passed to every billing call, so queries and purchases concern subscriptions only,
     * not one-time products.
     */
    private static final String SUBS = "subs";
    /**
     * Billing API version sent with each call to the service.
     */
    private static final int API_VERSION = 3;

    /*UI REFS*/
    TextView mTvGoPremiumDescr;
    private Button mYearlySubscription;

    /*PREFS*/
    SharedPreferences mSharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Window features must be requested before content is added, so the title is removed here
        // before the view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Reuses the platform toast animation for the dialog window's enter and exit.
        getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Toast;

        super.onCreateView(inflater, container, savedInstanceState);

        // The list is filled before the adapter is built, so the adapter sees every item on the
        // first layout.
        createFeaturesList();
        View view = inflater.inflate(R.layout.fragment_purchase_features_layout, null);
        final AnimatedExpandableListView listView = (AnimatedExpandableListView)
                view.findViewById(R.id.purchase_features_list);
        LinearLayout footerView = (LinearLayout)
                inflater.inflate(R.layout.fragment_billing_list_footer, null);
        // The footer is added before setAdapter, because older ListView versions refuse
        // addFooterView once an adapter is set.
        listView.addFooterView(footerView);
        mFeaturesAdapter = new FeaturesAdapter(getActivity(), mFeaturesList);
        listView.setAdapter(mFeaturesAdapter);
        // Returning true consumes the click, so the list's default expand or collapse does not
        // also run; the animated calls do the work instead.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, final long id) {
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });
        mYearlySubscription = (Button) view.findViewById(R.id.btn_get_pro_version);
        mTvGoPremiumDescr = (TextView) view.findViewById(R.id.purchase_scrn_descr);
        // Initial text without a price, shown until the billing service returns the SKU details.
        mTvGoPremiumDescr.setText(Html.fromHtml(getString(R.string.get_pro_subscription_yearly)));
        mYearlySubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProVersionYearly(v);
            }
        });
        // Must be set before any purchase path runs, because onActivityResult, isOwnedSubscription
        // and the registration dialog all write to it.
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Binding here runs once per created view; onDestroy unbinds it.
        initBillingServiceConnection();

        // Runs after the first layout pass, when the list's right edge and width are known, then
        // removes itself so it acts only once.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // getDipsFromPixel calls getResources, which needs the fragment attached to an
                // activity.
                if (isAdded()) {
                    // setIndicatorBoundsRelative exists from API 18, and older versions use the
                    // absolute setIndicatorBounds; either way the group indicator is placed in the
                    // rightmost 50 dp of the list.
                    if (Build.VERSION.SDK_INT < 18) {
                        listView.setIndicatorBounds(listView.getRight() - getDipsFromPixel(50),
                                listView.getWidth());
                    } else {
                        listView.setIndicatorBoundsRelative(listView.getRight() - getDipsFromPixel(50),
                                listView.getWidth());
                    }
                }
                int finalHeight, finalWidth;
                finalHeight = getDialog().getWindow().getDecorView().getHeight();
                finalWidth = getDialog().getWindow().getDecorView().getWidth();
                // Fixes the window at its size after layout, so later content changes, such as
                // expanding a group, do not resize the dialog.
                getDialog().getWindow().setLayout(finalWidth, finalHeight);
                ViewTreeObserver currentObserver = listView.getViewTreeObserver();
                // removeOnGlobalLayoutListener was added in API 16; older versions only have the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    currentObserver.removeOnGlobalLayoutListener(this);
                } else {
                    currentObserver.removeGlobalOnLayoutListener(this);
                }
            }
        });
        return view;
    }

    /**
     * Multiplies the value by the display density and rounds to the nearest integer by adding 0.5
     * before truncating, so the result is in pixels; e.g. 50 at density 2.0 gives (int) 100.5 =
     * 100, and at density 1.5 gives (int) 75.5 = 75.
     */
    public int getDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Clears the list first so repeated onCreateView calls do not duplicate items; entries appear
     * in the order added. Some items pass a fifth drawable argument and others do not, so
     * FeatureItem is built in both forms.
     */
    private void createFeaturesList() {
        mFeaturesList.clear();
        mFeaturesList.add(new FeatureItem(
                R.drawable.multiple_accs_level_icon,
                R.string.purchase_last_feature_title,
                R.string.purchase_last_feature_desc,
                R.string.purchase_last_feature_list,
                R.drawable.multiple_accs_level_img));

        mFeaturesList.add(new FeatureItem(
                R.drawable.multi_plartforms_icon,
                R.string.key_gen_title,
                R.string.key_gen_desc,
                R.string.key_gen_list));

        mFeaturesList.add(new FeatureItem(
                R.drawable.key_field_icon,
                R.string.auto_write_in_field_title,
                R.string.auto_write_in_field_desc,
                R.string.auto_write_in_field_list,
                R.drawable.ask_password_ssh_img));

        mFeaturesList.add(new FeatureItem(
                R.drawable.ask_usrnm_icon,
                R.string.auto_write_in_field_ssh_title,
                R.string.auto_write_in_field_ssh_desc,
                R.string.auto_write_in_field_ssh_list));

        mFeaturesList.add(new FeatureItem(
                R.drawable.ic_arrow_up,
                R.string.auto_sync_title,
                R.string.auto_sync_desc,
                R.string.auto_sync_list,
                R.drawable.auto_sync_img));

        mFeaturesList.add(new FeatureItem(
                R.drawable.ssh_fngrprnts_icon,
                R.string.ssh_fngrprnts_title,
                R.string.ssh_fngrprnts_desc,
                R.string.ssh_fngrprnts_list,
                R.drawable.ssh_fngrprnts_img));

        mFeaturesList.add(new FeatureItem(
                R.drawable.ssh_keys_icon,
                R.string.ssh_keys_title,
                R.string.ssh_keys_desc,
                R.string.ssh_keys_list));

        mFeaturesList.add(new FeatureItem(
                R.drawable.software_fck,
                R.string.software_fck_title,
                R.string.software_fck_desc,
                R.string.software_fck_list,
                R.drawable.fck_ompatibility_img));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start of the time measured in onDestroy; it resets whenever the fragment starts again,
        // so only the last visible stretch is counted.
        mStartTime = System.currentTimeMillis();
        EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                mActionGA, /*action*/
                GA_LABEL_SHOWN,/*label*/
                0L /*value*/);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizes the window every time the fragment resumes, because the screen may have changed
        // while it was paused.
        initDialogWindowSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the available width and height, so the window size is worked out
        // again.
        initDialogWindowSize();
    }

    /**
     * Sizes the dialog from its dimension resources, capped by the screen. Width is the smaller of
     * the dimension and the screen width. Height is the dimension if it is below the usable
     * height, otherwise the usable height less PADDING dp; e.g. a 1280 px screen with a 50 px
     * status bar gives a usable height of 1230, and a 1400 px dimension at density 2.0 yields 1230
     * - 20 = 1210.
     */
    private void initDialogWindowSize() {
        DisplayMetrics dm = new DisplayMetrics();
        Rect rectgle = new Rect();
        Window window = getActivity().getWindow();
        // The top of the visible frame is the height taken by the status bar, and it is subtracted
        // from the screen height below.
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels - rectgle.top;

        int id = getResources().getDimension(R.dimen.dialog_billing_info_width) < screenWidth ?
                (int) getResources().getDimension(R.dimen.dialog_billing_info_width) : screenWidth;

        int ih = getResources().getDimension(R.dimen.dialog_billing_info_height) < screenHeight ?
                (int) getResources().getDimension(R.dimen.dialog_billing_info_height) :
                (int) (screenHeight - PADDING * density);

        // getDimension returns pixels as a float; both sizes are truncated to int before being
        // applied.
        getDialog().getWindow().setLayout(id, ih);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when initBillingServiceConnection ran; if onCreateView never ran, the
        // connection is null and nothing was bound.
        if (mServiceConnection != null) {
            getActivity().unbindService(mServiceConnection);
        }
        // Elapsed whole seconds since onStart; integer division makes 14.9 s count as 14.
        long timeSpent = (System.currentTimeMillis() - mStartTime) / 1000;
        boolean isAdded = false;
        // Picks the first bucket whose bound exceeds the time; e.g. 15 s fails 3 and 10, passes
        // 20, and is reported as "10 - 20 seconds" with 15 as the event value.
        for (int i = 0; i < GA_TIME_CONSTANTS.length; i++) {
            if (timeSpent < GA_TIME_CONSTANTS[i]) {
                EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                        GA_ACTION_TIME, /*action*/
                        GA_TIME_LABEL_CONTANTS[i],/*label*/
                        timeSpent /*value*/);
                isAdded = true;
                break;
            }
        }
        // At or above 120 s no bound matched, so the last label, "> 120 seconds", is sent; exactly
        // one time event goes out per destroy.
        if (!isAdded) {
            EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                    GA_ACTION_TIME, /*action*/
                    GA_TIME_LABEL_CONTANTS[GA_TIME_LABEL_CONTANTS.length - 1],/*label*/
                    timeSpent /*value*/);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the dialog.
        this.dismiss();
        return true;
    }

    /*PAYMENTS*/
    private void initBillingServiceConnection() {
        // The connection object is created before bindService so its callbacks can store the
        // service in mInAppBillingService.
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference makes later purchase attempts report that Play billing is
                // unavailable instead of calling a dead binder.
                mInAppBillingService = null;
            }
            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mInAppBillingService = IInAppBillingService.Stub.asInterface(service);

                // getSkuDetails is a blocking remote call, so it runs on a new thread instead of
                // the main thread that delivers onServiceConnected.
                new Thread(new Runnable() {
                    public void run() {
                        ArrayList<String> skuList = new ArrayList<String>();
                        skuList.add(sSKUSubscription);
                        Bundle querySkus = new Bundle();
                        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                        try {
                            Bundle skuDetails = null;
                            // The fragment may already be detached when the thread runs, and the
                            // activity is needed for the package name.
                            if (getActivity() != null) {
                                skuDetails = mInAppBillingService.getSkuDetails(API_VERSION, getActivity().getPackageName(), SUBS, querySkus);
                                int response = skuDetails.getInt("RESPONSE_CODE");
                                // Zero is the service's success code; any other response leaves
                                // the description without a price.
                                if (response == 0) {
                                    ArrayList<String> responseList
                                            = skuDetails.getStringArrayList("DETAILS_LIST");

                                    // Each entry is a JSON string for one product; only the one
                                    // whose productId matches the queried SKU updates the text.
                                    for (String thisResponse : responseList) {
                                        JSONObject object = new JSONObject(thisResponse);
                                        final String sku = object.getString("productId");
                                        final String price = object.getString("price");
                                        if (sku.equals(sSKUSubscription) && getActivity() != null) {
                                            // Views can only be changed on the UI thread, so the
                                            // text update is posted there.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Checked again on the UI thread because the
                                                    // fragment may have been removed between posting and
                                                    // running, and getString needs it attached.
                                                    if (isAdded()) {
                                                        mTvGoPremiumDescr
                                                                .setText(Html.fromHtml(String
                                                                        .format(
                                                                                getString(R.string.get_pro_subscription_yearly_with_price),
                                                                                price)));

                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        };
        // The explicit package is required for service intents from Android 5.0 on and limits
        // binding to the Play Store's billing service.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void buyProVersionOnAmazonStore() {
        // Asks the Amazon purchasing service to buy the same SKU used for Google Play; the request
        // id it returns is not kept.
        PurchasingService.purchase(sSKUSubscription).toString();
    }

    /**
     * Asks the billing service for a buy intent and branches on its response code. On success it
     * launches the Play purchase screen; otherwise it shows a toast and sends an analytics
     * exception plus an event whose value is the response code.
     */
    private void buyProVersionOnGooglePlay() {
        Bundle buyIntentBundle = new Bundle();
        try {
            // The last argument is the developer payload, sent empty.
            buyIntentBundle = mInAppBillingService.getBuyIntent(API_VERSION, getActivity().getPackageName(),
                    sSKUSubscription, SUBS, "");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.fail_init_google_play, Toast.LENGTH_LONG).show();
        }

        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
        // The codes handled match the messages logged with each: 0 success, 1 canceled, 3 API
        // version unsupported, 4 unavailable, 5 invalid arguments, 6 fatal error, 7 already owned,
        // 8 not owned.
        switch (responseCode) {
            case 0:
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                try {
                    // 1001 is the request code that onActivityResult checks; the three zero
                    // integers are the fill-in intent flags, flag mask and extra flags.
                    getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                            Integer.valueOf(0), Integer.valueOf(0),
                            Integer.valueOf(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                EasyTracker.getTracker().sendException("User pressed back or canceled a dialog", false);
                showToast(getString(R.string.user_canceled));
                EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                        mActionGA, /*action*/
                        "User pressed back or canceled a dialog",/*label*/
                        1L /*value*/);
                break;
            case 4:
                EasyTracker.getTracker().sendException("Requested product is not available for purchase", false);
                showToast(getString(R.string.product_unavailable));
                EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                        mActionGA, /*action*/
                        "Requested product is not available for purchase",/*label*/
                        4L /*value*/);
                break;
            case 3:
                EasyTracker.getTracker().sendException("Billing API version is not supported for the type requested", false);
                showToast(getString(R.string.billing_unavailable));
                EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                        mActionGA, /*action*/
                        "Billing API version is not supported for the type requested",/*label*/
                        3L /*value*/);
                break;
            case 5:
                EasyTracker.getTracker().sendException("Invalid arguments provided to the API. Developer error", false);
                showToast(getString(R.string.fail_developer_error_title));
                EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                        mActionGA, /*action*/
                        "Invalid arguments provided to the API. Developer error",/*label*/
                        5L /*value*/);
                break;
            case 6:
                EasyTracker.getTracker().sendException("Fatal error during the API action", false);
                showToast(getString(R.string.need_restart));
                EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                        mActionGA, /*action*/
                        "Fatal error during the API action",/*label*/
                        6L /*value*/);
                break;
            case 7:
                EasyTracker.getTracker().sendException("Failure to purchase since item is already owned", false);
                showToast(getString(R.string.invalid_purchase_title));
                EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                        mActionGA, /*action*/
                        "Failure to purchase since item is already owned",/*label*/
                        7L /*value*/);
                break;
            case 8:
                EasyTracker.getTracker().sendException("Failure to consume since item is not owned", false);
                showToast(getString(R.string.failed_consume));
                EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                        mActionGA, /*action*/
                        "Failure to consume since item is not owned",/*label*/
                        8L /*value*/);
                break;
            // Any other code is ignored without a message.
            default:

                break;
        }
    }

    /**
     * True once the service has connected and has not disconnected since.
     */
    private Boolean isGoogleAppBillingServiceAvailable() {
        return mInAppBillingService != null;
    }

    /**
     * Checks ownership first; isOwnedSubscription may itself open registration or a login dialog,
     * and a purchase is started only when it reports the subscription as not owned.
     */
    private void startPurchasingProcedure() {
        if (!isOwnedSubscription()) {
            if (isGoogleAppBillingServiceAvailable()) {
                buyProVersionOnGooglePlay();
            } else {
                showToast(getString(R.string.error_google_play_init));
                EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                        mActionGA, /*action*/
                        GA_LABEL_PURCHASE_FAILED,/*label*/
                        0L /*value*/);
            }
        }
    }

    /**
     * Handles the Play purchase screen's result, matched by request code 1001. Success needs both
     * response code 0 in the extras and RESULT_OK; then the token and product id from the purchase
     * JSON are stored, analytics are sent, and LoginActivity is started with the registration
     * action before the dialog closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && data != null) {
            // Defaults to 11 when the extra is missing; any nonzero value sends a missing code to
            // the cancel branch.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 11);
            if ((responseCode == 0) && (resultCode == Activity.RESULT_OK)) {
                String purchaseData = data
                        .getStringExtra("INAPP_PURCHASE_DATA");
                // Without purchase data nothing can be stored, so the user is told to restart and
                // a failure is recorded.
                if (purchaseData != null && !TextUtils.isEmpty(purchaseData)) {
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            String sku = jo.getString("productId");
                            String tooken = jo.getString("purchaseToken");

                            // commit writes synchronously, so the token is stored before
                            // LoginActivity starts.
                            mSharedPrefs.edit().putString(KEY_PREFS_TOOKEN, tooken).commit();
                            mSharedPrefs.edit().putString(KEY_PREFS_SUBSCRIPTION_SKU, sku).commit();
                            EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                                    mActionGA, /*action*/
                                    GA_LABEL_PURHCASE_SUCCED,/*label*/
                                    0L /*value*/);
                            // Sent after the success event, once per purchase.
                            sendTimeBeforePurchaseGA();

                            Intent registrationInter = new Intent(getActivity(), LoginActivity.class);
                            registrationInter.setAction("sa_action_registration");
                            startActivity(registrationInter);
                            // Dismissing after startActivity leaves the new activity in front and
                            // closes the purchase dialog.
                            this.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showToast(getString(R.string.need_restart));
                    EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                            mActionGA, /*action*/
                            GA_LABEL_PURCHASE_FAILED,/*label*/
                            0L /*value*/);
                }
            } else {
                // Any other response, or a result other than RESULT_OK, is reported as a cancel.
                showToast(getString(R.string.user_canceled));
                EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                        mActionGA, /*action*/
                        GA_LABEL_PURCHASE_CANCELED,/*label*/
                        0L /*value*/);
            }
        }
    }

    /**
     * Reports how many whole days passed between the app's first install and this purchase,
     * bucketed in the same way as the time-in-dialog event.
     */
    @SuppressLint("NewApi")
    private void sendTimeBeforePurchaseGA() {
        boolean isAdded = false;
        // firstInstallTime exists from API 9, so on Froyo and earlier an undefined-time event is
        // sent instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                    GA_ACTION_TIME_BEFORE_PURCHASE, /*action*/
                    GA_LABEL_TIME_BEFORE_PURCHASE_UNDEFINED,/*label*/
                    0L /*value*/);
        } else {
            try {
                long totalTime = getActivity().getPackageManager().
                        getPackageInfo(getActivity().getPackageName(), 0).firstInstallTime;
                // Milliseconds divided by 86,400,000 give whole days; e.g. 40 days fails 7 and 31,
                // passes 62, and is labelled "1 Month - 2 Month".
                totalTime = (System.currentTimeMillis() - totalTime) / (1000 * 60 * 60 * 24);
                for (int i = 0; i < GA_TIME_BEFORE_PURCHASE_CONSTANTS.length; i++) {
                    if (totalTime < GA_TIME_BEFORE_PURCHASE_CONSTANTS[i]) {
                        EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                                GA_ACTION_TIME_BEFORE_PURCHASE, /*action*/
                                GA_TIME_BEFORE_PURCHASE_LABEL_CONSTANTS[i],/*label*/
                                totalTime /*value*/);
                        isAdded = true;
                        break;
                    }
                }
                // At or above 186 days the last label, "More than 6 Month", is used.
                if (!isAdded) {
                    EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                            GA_ACTION_TIME_BEFORE_PURCHASE, /*action*/
                            GA_TIME_BEFORE_PURCHASE_LABEL_CONSTANTS[GA_TIME_BEFORE_PURCHASE_LABEL_CONSTANTS.length - 1],/*label*/
                            totalTime /*value*/);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Entry point for the purchase button; the click event is sent after the purchase procedure,
     * and only when the device is online.
     */
    final void getProVersionYearly(View v) {
        if (checkNetworkConnection()) {
            startPurchasingProcedure();
            EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                    mActionGA, /*action*/
                    GA_LABEL_CLICK_PURCHASE,/*label*/
                    0L /*value*/);
        }
    }

    /**
     * Asks the billing service which subscriptions this account owns and acts on a match with
     * sSKUSubscription. With no token stored locally, it finds the purchase JSON for the SKU and
     * offers login or re-registration; with a stored token it goes straight to registration. The
     * return value tells startPurchasingProcedure whether to skip buying.
     */
    private boolean isOwnedSubscription() {
        boolean owned = true;
        boolean isApiV3IABAvailable = true;
        boolean foundSubs = false;

        if (mInAppBillingService == null) {
            showToast(getString(R.string.error_google_play_error_v3));
            EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                    mActionGA, /*action*/
                    GA_LABEL_PURCHASE_FAILED,/*label*/
                    0L /*value*/);
            isApiV3IABAvailable = false;
        }
        if (isApiV3IABAvailable) {
            try {
                // Synchronous remote call made on the calling thread, here the UI thread from the
                // click handler.
                Bundle ownedItems = mInAppBillingService.getPurchases(API_VERSION, getActivity().getPackageName(), SUBS, "");
                // A null bundle counts as nothing owned, so a purchase may start.
                if (ownedItems == null) {
                    owned = false;
                } else {
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    // Both lists must be present: the item list finds the SKU and the data list
                    // supplies its purchase token.
                    if (response == 0 && ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                            && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")) {
                        ArrayList<String> ownedSkus
                                = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        for (String sku : ownedSkus) {
                            if (sku.equals(sSKUSubscription)) {
                                // The stored token shows whether this device already recorded the
                                // purchase.
                                if (TextUtils.isEmpty(mSharedPrefs.getString(KEY_PREFS_TOOKEN, ""))) {
                                    ArrayList<String> purchaseDataList
                                            = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                    // Each JSON entry is parsed on its own; a malformed one is
                                    // skipped and the loop goes on.
                                    for (String data : purchaseDataList) {
                                        try {
                                            JSONObject jo = new JSONObject(data);
                                            String sku_d = jo.getString("productId");
                                            if (sku_d.equals(sSKUSubscription)) {
                                                final String tooken = jo.getString("purchaseToken");
                                                EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                                                        mActionGA, /*action*/
                                                        "Purchase is owned",/*label*/
                                                        0L /*value*/);
                                                showDialogRegistrationLogin(tooken);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Marks the SKU as found even if no data entry matched, so no
                                    // new purchase is attempted.
                                    foundSubs = true;
                                } else {
                                    /**
                                     * user already have subscription
                                     */
                                    Intent registrationInter = new Intent(getActivity(), LoginActivity.class);
                                    registrationInter.setAction("sa_action_registration");
                                    startActivity(registrationInter);
                                    this.dismiss();
                                    foundSubs = true;
                                }
                            }
                        }

                    }
                    // A nonzero response or missing lists leaves foundSubs false, so the
                    // subscription counts as not owned.
                    owned = foundSubs;
                }

            } catch (RemoteException e) {
                e.printStackTrace();

            }
        }
        return owned;
    }


    /**
     * Offers two ways forward for an account that already owns the subscription. Login starts
     * LoginActivity with the login action and stores nothing; Registration first stores the given
     * token and the current SKU, then starts it with the re-registration action. Both close the
     * purchase dialog.
     */
    public void showDialogRegistrationLogin(final String tooken) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.dialog_product_title);
        alert.setMessage("Attention! You already have this subscription. " +
                "If you have a AcmeShell account please login. " +
                "If you forgot your password or username please register again. " +
                "Note that all your data would be removed");
        alert.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.setAction("sa_action_login");
                startActivity(loginIntent);
                InAppBillingFragment.this.dismiss();
            }
        });

        alert.setNegativeButton("Registration", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Stored before the activity starts, so the token is already in preferences when
                // re-registration begins.
                mSharedPrefs.edit().putString(KEY_PREFS_TOOKEN, tooken).commit();
                mSharedPrefs.edit().putString(KEY_PREFS_SUBSCRIPTION_SKU, sSKUSubscription).commit();

                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.setAction("sa_action_re-registration");
                startActivity(loginIntent);
                InAppBillingFragment.this.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();

        alertDialog.show();
    }

    /**
     * Long toast shown on the current activity.
     */
    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Requires the host activity to be a SshBaseFragmentActivity, since the cast fails otherwise.
     * With no connection it shows a toast, records an event and returns false, so no purchase
     * starts.
     */
    private boolean checkNetworkConnection() {
        if(((SshBaseFragmentActivity) getActivity()).isOnline() == false) {
            showToast(getString(R.string.no_internet_connection));
            EasyTracker.getTracker().sendEvent(GA_CATEGORY_PURCHASE, /*category*/
                    mActionGA, /*action*/
                    "No Interner Connection",/*label*/
                    0L /*value*/);
            return false;
        }
        return true;
    }

    /**
     * INVISIBLE keeps the button's space in the layout, and the button is disabled as well. It
     * uses the button found in onCreateView, so call this only after the view exists.
     */
    public void enableSubscriptionBtn(boolean enable) {
        mYearlySubscription.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        mYearlySubscription.setEnabled(enable);
    }
}
