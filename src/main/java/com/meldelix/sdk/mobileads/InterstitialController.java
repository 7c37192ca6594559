/*
 * An interstitial controller with no behaviour of its own; it only passes the activity and
 * parameters to AdController.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

class InterstitialController extends AdController<InterstitialControllerParameters> implements InterstitialAd {
    InterstitialController(Activity activity, InterstitialControllerParameters params) {
        super(activity, params);
    }
}
