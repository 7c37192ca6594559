/*
 * Immutable record of one earned reward: the slot name and the line item id. RewardedController
 * builds it, and the credit queue holds it until polled.
 */
package com.meldelix.sdk.mobileads.model;

/**
 * A credit earned from a rewarded ad: its slot and line item.
 */
public class IncentivizedCredit {
    private final String mSlotName;
    private final String mLineItemId;

    public IncentivizedCredit(String slotName, String lineItemId) {
        mSlotName = slotName;
        mLineItemId = lineItemId;
    }

    public String getSlotName() {
        return mSlotName;
    }

    public String getLineItemId() {
        return mLineItemId;
    }
}
