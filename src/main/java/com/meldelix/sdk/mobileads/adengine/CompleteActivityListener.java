/*
 * Callback with one method, which receives a credit and whether the ad engine completed its
 * activity.
 */
package com.meldelix.sdk.mobileads.adengine;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

/**
 * Hears whether the ad engine completed the activity of a credit.
 */
public interface CompleteActivityListener {
    void onCompleteActivity(IncentivizedCredit incentivizedCredit, boolean completed);
}
