/*
 * Holds the activity and the typed parameters that each controller subclass reads; both are fixed
 * at construction.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

/**
 * The base of the ad controllers: keeps the activity and the parameters.
 */
abstract class AdController<P extends AdControllerParameters> {
    final Activity mActivity;
    final P mParams;

    AdController(Activity activity, P params) {
        mActivity = activity;
        mParams = params;
    }
}
