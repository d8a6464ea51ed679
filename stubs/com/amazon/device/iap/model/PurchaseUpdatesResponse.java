/*
 * Stand-in for the Amazon In-App Purchasing API (not served): only the members the app uses.
 * It answers unpaid: nothing is sold or owned unless a test builds the responses itself.
 */
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus mRequestStatus;
    private final List<Receipt> mReceipts;
    private final boolean mHasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts, boolean hasMore) {
        mRequestStatus = requestStatus;
        mReceipts = receipts;
        mHasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public List<Receipt> getReceipts() {
        return mReceipts;
    }

    public boolean hasMore() {
        return mHasMore;
    }
}
