/*
 * A plain mutable holder: every field is package-private, starts as null and is read by
 * controllers through mParams.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * The parameters that the factory gives every ad controller.
 */
class AdControllerParameters {
    AdRemoteService mRemoteService;
    AdReportService mReportService;
    AdConfiguration mConfiguration;
    String mSlotName;
    LineItem.AdSlotType mSlotType;
    String mAppId;
    /**
     * Null for banners and XPromo.
     */
    IncentivizedCreditQueue mIncentivizedCreditQueue;
}
