/*
 * Stand-in for the Amazon In-App Purchasing API (not served): only the members the app uses.
 * It answers unpaid: nothing is sold or owned unless a test builds the responses itself.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.RequestId;

/**
 * No store is reachable and no listener is registered, so a request only gets its id; no purchase
 * and no receipt ever follow.
 */
public final class PurchasingService {

    private PurchasingService() {
    }

    public static RequestId purchase(String sku) {
        return new RequestId();
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        // The reset flag is ignored here; in Amazon's service, true asks for the full purchase
        // history and false only for updates since the last call.
        return new RequestId();
    }
}
