/*
 * Receives the asynchronous results of Amazon in-app purchasing requests for an
 * InAppBillingFragment. A user-data result saves the Amazon user id to the default shared
 * preferences. A successful subscription purchase saves its receipt id and SKU there, opens
 * LoginActivity for registration and dismisses the fragment. Purchase-update results decide
 * whether the fragment re-enables its subscription button or shows its registration/login dialog
 * for an existing receipt, and request further pages when more updates remain.
 */
package com.server.auditor.ssh.client.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.server.auditor.ssh.client.LoginActivity;
import com.server.auditor.ssh.client.fragments.billing.InAppBillingFragment;

import java.util.Map;

public class AmazonPurchaseObserver implements PurchasingListener {
    public final static String AMAZON_USER_ID = "current_amazon_user_id";

    private String mCurrentUserId;
    private String mCurrentMarketPlace;
    private Context mContext;
    private InAppBillingFragment mInAppFragment;
    private SharedPreferences mSharedPreferences;


    /**
     * The context is the fragment's activity, so the fragment must be attached when the observer
     * is built; the same context backs the preferences and the later activity launch.
     */
    public AmazonPurchaseObserver(InAppBillingFragment inAppFragment) {
        //create observer
        mContext = inAppFragment.getActivity();
        mInAppFragment = inAppFragment;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                mCurrentUserId = response.getUserData().getUserId();
                mCurrentMarketPlace = response.getUserData().getMarketplace();

                // commit writes synchronously, so the id is stored before this callback returns.
                mSharedPreferences.edit().putString(AMAZON_USER_ID, mCurrentUserId).commit();
                break;
            case FAILED:
            case NOT_SUPPORTED:
                //fail
                break;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:

                final Map<String, Product> productData = response.getProductData();
                for (final String key : productData.keySet()) {
                    final Product product = productData.get(key);
                }
                break;
            case FAILED:
                //fail
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();

                // Only subscription receipts are acted on; other product types and any status
                // other than SUCCESSFUL leave the preferences and the fragment unchanged.
                switch (receipt.getProductType()) {
                    case SUBSCRIPTION:
                        String receiptId = response.getReceipt().getReceiptId();
                        String sku = response.getReceipt().getSku();

                        mSharedPreferences.edit().putString("sa_pro_purchase_tooken", receiptId).commit();
                        mSharedPreferences.edit().putString("sa_pro_subscription_sku", sku).commit();

                        // The launch comes after both commits, so the receipt id and SKU are
                        // already in preferences when the activity starts.
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.setAction("sa_action_registration");
                        mContext.startActivity(intent);
                        mInAppFragment.dismiss();
                        break;
                }

                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // The first receipt that has the subscription SKU and is a subscription ends the
                // method: a cancel date re-enables the button, otherwise the registration/login
                // dialog is shown with that receipt id.
                for (final Receipt receipt : response.getReceipts()) {
                    if (receipt.getSku().equals(InAppBillingFragment.sSKUSubscription)) {

                        switch (receipt.getProductType()) {
                            case SUBSCRIPTION:
                                if (receipt.getCancelDate() != null) {
                                    mInAppFragment.enableSubscriptionBtn(true);
                                } else {
                                    mInAppFragment.showDialogRegistrationLogin(receipt.getReceiptId());
                                }
                                return;
                        }
                    }
                }
                // Passing false asks the Amazon API for updates since the last returned offset
                // rather than a full reset; the button is still re-enabled below while that next
                // page is pending.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            // FAILED and any status not listed here both end with the subscription button
            // re-enabled.
            case FAILED:
                mInAppFragment.enableSubscriptionBtn(true);
                return;
        }
        mInAppFragment.enableSubscriptionBtn(true);
    }
}
