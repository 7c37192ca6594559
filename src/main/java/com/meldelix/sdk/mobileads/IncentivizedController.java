/*
 * An incentivized ad controller with no behaviour of its own; it only passes the activity and
 * parameters to AdController.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

class IncentivizedController extends AdController<IncentivizedControllerParameters> implements IncentivizedAd {
    IncentivizedController(Activity activity, IncentivizedControllerParameters params) {
        super(activity, params);
    }
}
