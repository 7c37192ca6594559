package com.amazon.device.iap.model;

/** Stand-in for Amazon in-app purchasing: a purchase the user owns. */
public class Receipt {
    private final String mReceiptId;
    private final String mSku;

    public Receipt(String receiptId, String sku) {
        mReceiptId = receiptId;
        mSku = sku;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }

    /**
     * Always false here, whereas Amazon's Receipt reports cancellation.
     */
    public boolean isCanceled() {
        return false;
    }
}
