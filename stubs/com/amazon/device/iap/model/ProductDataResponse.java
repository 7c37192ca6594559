/*
 * Carries getProductData's status, catalogued products by SKU, and SKUs not in the catalogue.
 */
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

/** Stand-in for Amazon in-app purchasing: the answer to getProductData. */
public class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus mStatus;
    private final Map<String, Product> mProductData;
    private final Set<String> mUnavailableSkus;

    public ProductDataResponse(RequestStatus status, Map<String, Product> productData, Set<String> unavailableSkus) {
        mStatus = status;
        mProductData = productData;
        mUnavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public Map<String, Product> getProductData() {
        return mProductData;
    }

    public Set<String> getUnavailableSkus() {
        return mUnavailableSkus;
    }
}
