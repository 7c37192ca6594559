/*
 * Passed to PurchasingService.notifyFulfillment, which only logs it.
 */
package com.amazon.device.iap.model;

/** Stand-in for Amazon in-app purchasing: how a purchase was fulfilled. */
public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
