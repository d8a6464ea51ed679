/*
 * Stand-in for Google Play's billing service: answers unpaid. It sells nothing (no SKU details),
 * owns nothing, and its buy intent opens a screen the user can only cancel. Only a test's own call
 * to setPurchase records an owned subscription.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /**
     * SKU to purchase data, as Google Play reports it.
     */
    private static final Map<String, String> sPurchases = new LinkedHashMap<String, String>();

    /**
     * For tests: makes the store report the SKU as bought with this token.
     */
    public static synchronized void setPurchase(String packageName, String sku, String purchaseToken) {
        sPurchases.put(sku, String.format("{\"packageName\":\"%s\",\"productId\":\"%s\",\"purchaseToken\":\"%s\"}",
                packageName, sku, purchaseToken));
    }

    public static synchronized void clearPurchases() {
        sPurchases.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", RESULT_OK);
                result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return result;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                Bundle result = new Bundle();
                synchronized (InAppBillingService.class) {
                    if (sPurchases.containsKey(sku)) {
                        result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                        return result;
                    }
                }
                Intent buy = new Intent(InAppBillingService.this, PurchaseUnavailableActivity.class);
                result.putInt("RESPONSE_CODE", RESULT_OK);
                result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return result;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<String>();
                ArrayList<String> data = new ArrayList<String>();
                ArrayList<String> signatures = new ArrayList<String>();
                synchronized (InAppBillingService.class) {
                    // The type and the continuation token are ignored: every recorded SKU is
                    // listed whatever the type, and no INAPP_CONTINUATION_TOKEN comes back,
                    // whereas Google Play lists only the requested type and may page the list.
                    for (Map.Entry<String, String> purchase : sPurchases.entrySet()) {
                        skus.add(purchase.getKey());
                        data.add(purchase.getValue());
                        // Each signature is an empty string, whereas Google Play sends a Base64
                        // signature of the purchase data.
                        signatures.add("");
                    }
                }
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", RESULT_OK);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return result;
            }
        };
    }
}
