/*
 * Stand-in for the Amazon In-App Purchasing API (not served): only the members the app uses.
 * It answers unpaid: nothing is sold or owned unless a test builds the responses itself.
 */
package com.amazon.device.iap.model;

public final class PurchaseResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
    }

    private final RequestStatus mRequestStatus;
    private final Receipt mReceipt;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
        mRequestStatus = requestStatus;
        mReceipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }
}
