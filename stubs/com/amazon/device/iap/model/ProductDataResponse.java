/*
 * Stand-in for the Amazon In-App Purchasing API (not served): only the members the app uses.
 * It answers unpaid: nothing is sold or owned unless a test builds the responses itself.
 */
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus mRequestStatus;
    private final Map<String, Product> mProductData;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> productData) {
        mRequestStatus = requestStatus;
        mProductData = productData;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public Map<String, Product> getProductData() {
        return mProductData;
    }
}
