/*
 * A prestitial controller with no behaviour of its own; it only passes the activity and parameters
 * to AdController.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

class PrestitialController extends AdController<PrestitialControllerParameters> implements PrestitialAd {
    PrestitialController(Activity activity, PrestitialControllerParameters params) {
        super(activity, params);
    }
}
