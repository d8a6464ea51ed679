/*
 * Stand-in for the Amazon In-App Purchasing API (not served): only the members the app uses.
 * It answers unpaid: nothing is sold or owned unless a test builds the responses itself.
 */
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {

    private final String mReceiptId;
    private final String mSku;
    private final ProductType mProductType;
    private final Date mCancelDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date cancelDate) {
        mReceiptId = receiptId;
        mSku = sku;
        mProductType = productType;
        mCancelDate = cancelDate;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    /**
     * Null while the subscription is not cancelled.
     */
    public Date getCancelDate() {
        return mCancelDate;
    }
}
