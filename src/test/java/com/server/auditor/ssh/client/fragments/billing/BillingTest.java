package com.server.auditor.ssh.client.fragments.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseUnavailableActivity;
import com.server.auditor.ssh.client.AccountTest;
import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.LoginActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SyncHost;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.screenwidget.SaListRemoteViewsService;
import com.server.auditor.ssh.client.screenwidget.SaListWidgetProvider;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncResponseHandlerAbstract;
import com.server.auditor.ssh.client.utils.managers.HostManager;

import stubs.syncserver.SyncServer;
import sun.misc.Unsafe;

/**
 * The purchase screen, against Google Play's billing stand-in (unpaid unless the test sets a
 * purchase) and the sync server stand-in, which makes an account pro from the purchase token sent
 * at registration.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private SyncServer mServer;
    private Application mApp;
    private SharedPreferences mPrefs;
    /**
     * Controller of the activity last opened by start(); tearDown destroys it, so each test must
     * call start() at least once.
     */
    private ActivityController<SshNavigationDrawerActivity> mScreen;

    @Before
    public void setUp() throws Exception {
        mServer = SyncHost.startServer();
        mApp = Device.withAndroidId();
        HostsScreenTest.returningUser(mApp);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // A new process: the sync handlers' static (final) preferences are this application's, not
        // those of the first test the sandbox ran.
        Class.forName(SyncResponseHandlerAbstract.class.getName());
        // The class was initialized just above, so its static initializer has already run and
        // cannot overwrite what is written here. The field is static and final, so it is set
        // through Unsafe at its static base and offset rather than with Field.set.
        Field handlerPrefs = SyncResponseHandlerAbstract.class.getDeclaredField("mSharedPreferences");
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Unsafe unsafe = (Unsafe) unsafeField.get(null);
        unsafe.putObject(unsafe.staticFieldBase(handlerPrefs), unsafe.staticFieldOffset(handlerPrefs), mPrefs);
        Device.withPlayBilling(mApp);
    }

    @After
    public void tearDown() {
        // Purchases are cleared so that one test's subscription is not seen by the next.
        InAppBillingService.clearPurchases();
        mScreen.pause().stop().destroy();
        SyncHost.stopServer(mServer);
    }

    @Test
    public void thePurchaseScreenOpensFromGoProTheWidgetAndByItselfAndAnUnpaidBuyIsCanceled() {
        SshNavigationDrawerActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertFalse(isShown(activity));
        activity.findViewById(R.id.go_pro_layout).performClick();
        DrawerScreens.idle();
        assertTrue(isShown(activity));
        // The dialog's root view is reached from one of its views so the other views can be found
        // within it.
        View screen = purchaseScreen(activity).getDialog().findViewById(R.id.purchase_features_list).getRootView();
        assertEquals(Html.fromHtml(activity.getString(R.string.get_pro_subscription_yearly)).toString(),
                ((TextView) screen.findViewById(R.id.purchase_scrn_descr)).getText().toString());
        ExpandableListView features = (ExpandableListView) screen.findViewById(R.id.purchase_features_list);
        assertEquals(8, features.getExpandableListAdapter().getGroupCount());
        // A click on the first feature group and then on the view at position 1 must open a
        // fragment tagged full_screen.
        features.performItemClick(features.getChildAt(0), 0, features.getItemIdAtPosition(0));
        DrawerScreens.idle();
        features.getChildAt(1).performClick();
        DrawerScreens.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("full_screen"));

        screen.findViewById(R.id.btn_get_pro_version).performClick();
        // The buy button starts an activity for result with request code 1001. The test opens that
        // intent as PurchaseUnavailableActivity, clicks the second child of its content view,
        // which finishes it, and hands its result code and intent back to the drawer activity.
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, store.requestCode);
        ActivityController<PurchaseUnavailableActivity> storeScreen =
                Robolectric.buildActivity(PurchaseUnavailableActivity.class, store.intent).setup();
        ViewGroup storeView = (ViewGroup) ((ViewGroup) storeScreen.get().findViewById(android.R.id.content)).getChildAt(0);
        storeView.getChildAt(1).performClick();
        assertTrue(storeScreen.get().isFinishing());
        shadowOf(activity).receiveResult(store.intent, shadowOf(storeScreen.get()).getResultCode(),
                shadowOf(storeScreen.get()).getResultIntent());
        DrawerScreens.idle();
        // The canceled result shows the user_canceled toast, stores no purchase token and leaves
        // pro mode off.
        assertEquals(activity.getString(R.string.user_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals("", mPrefs.getString(InAppBillingFragment.KEY_PREFS_TOOKEN, ""));
        assertFalse(ServerAuditorStorage.getInstance().isProModeActive());
        purchaseScreen(activity).dismiss();
        DrawerScreens.idle();

        // The home screen widget's "learn more" opens the app on the purchase screen.
        new SaListWidgetProvider().onReceive(mApp, new Intent(mApp, SaListWidgetProvider.class)
                .setAction(SaListWidgetProvider.ACTION_LEARN_MORE_PRO));
        Intent fromWidget = shadowOf(mApp).getNextStartedActivity();
        assertEquals("action_open_pro", fromWidget.getAction());
        // newIntent on the same controller delivers the widget's intent to the open activity,
        // which must then show the screen.
        mScreen.newIntent(fromWidget);
        DrawerScreens.idle();
        assertTrue(isShown(activity));

        // A month after it was last shown, the app shows it by itself on start.
        mScreen.pause().stop().destroy();
        // 31L makes the product long: 31 × 24 × 60 × 60 × 1000 is 2,678,400,000 ms, more than an
        // int holds. With the last showing that long ago, a fresh start must open the purchase
        // screen by itself.
        mPrefs.edit().putLong("date_shown_purchase_screen", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000).commit();
        assertTrue(isShown(start(new Intent(Intent.ACTION_MAIN))));
    }

    @Test
    public void aSubscriptionBoughtInTheStoreRegistersWithItsTokenAndTheServerMakesTheAccountPro() throws Exception {
        InAppBillingService.setPurchase(mApp.getPackageName(), InAppBillingFragment.SKU_SUBSCRIPTION_YEARLY, "gp-token-42");
        new HostManager().addHost(new Host("example.org", "web", new SshConfig(22, null, null, null, null)));
        SshNavigationDrawerActivity activity = start(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.go_pro_layout).performClick();
        DrawerScreens.idle();
        purchaseScreen(activity).getDialog().findViewById(R.id.btn_get_pro_version).performClick();
        DrawerScreens.idle();
        // The dialog's negative button is the way to re-registration, as the intent action checked
        // next shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DrawerScreens.idle();
        Intent registration = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.ACTION_RE_REGISTRATION, registration.getAction());
        AccountTest.register(Robolectric.buildActivity(LoginActivity.class, registration).setup(), "first pass");

        // Waits until pro mode is on; by then the server holds the token and the local copy is
        // cleared to empty.
        SyncHost.runUntil(() -> ServerAuditorStorage.getInstance().isProModeActive());
        assertEquals("gp-token-42", JsonParser.parseString(get("api/v1/last_subscription/")).getAsJsonObject()
                .get("purchase_token").getAsString());
        assertEquals("", mPrefs.getString(InAppBillingFragment.KEY_PREFS_TOOKEN, ""));
        assertEquals(View.GONE, activity.findViewById(R.id.go_pro_layout).getVisibility());
        // Pro as the server reports it: the profile's sync button syncs instead of offering the purchase.
        DrawerScreens.openAccount(activity);
        activity.findViewById(R.id.sync_all_button).performClick();
        // With pro active, the sync button starts no activity, only the service with
        // action_full_sync.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("action_full_sync", shadowOf(mApp).getNextStartedService().getAction());
        // Pro on the home screen too: the widget, as the system updates and fills it, lists the saved hosts.
        int widgetId = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(SaListWidgetProvider.class, R.layout.screen_list_widget);
        Intent listIntent = new Intent(mApp, SaListRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory list = Robolectric.buildService(SaListRemoteViewsService.class, listIntent)
                .create().get().onGetViewFactory(listIntent);
        list.onDataSetChanged();
        // One row, for the host added at the start of the test, shown by its alias "web".
        assertEquals(1, list.getCount());
        assertEquals("web", ((TextView) list.getViewAt(0).apply(mApp, null).findViewById(R.id.widget_host_info_alias)).getText().toString());
    }

    /**
     * Builds and sets up the activity, runs pending work, and keeps the controller in mScreen,
     * replacing any earlier one.
     */
    private SshNavigationDrawerActivity start(Intent intent) {
        mScreen = Robolectric.buildActivity(SshNavigationDrawerActivity.class, intent).setup();
        DrawerScreens.idle();
        return mScreen.get();
    }

    private static InAppBillingFragment purchaseScreen(SshNavigationDrawerActivity activity) {
        return (InAppBillingFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_purchase");
    }

    /**
     * False while the fragment is not added or its dialog not yet made, so it can be asked before
     * the screen has ever opened.
     */
    private static boolean isShown(SshNavigationDrawerActivity activity) {
        InAppBillingFragment screen = purchaseScreen(activity);
        return screen != null && screen.getDialog() != null && screen.getDialog().isShowing();
    }

    /**
     * GETs a path on the sync server with the account's API key sent as "ApiKey <key>" and returns
     * the body read as UTF-8; getInputStream throws an IOException for an error status, which
     * fails the test.
     */
    private String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "ApiKey " + ServerAuditorStorage.getInstance().getApiKey());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
