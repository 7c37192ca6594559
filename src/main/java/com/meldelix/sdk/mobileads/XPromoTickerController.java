/*
 * A ticker controller with no behaviour of its own; it only passes the activity and parameters to
 * AdController.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

class XPromoTickerController extends AdController<XPromoControllerParameters> implements XPromoTicker {
    XPromoTickerController(Activity activity, XPromoControllerParameters params) {
        super(activity, params);
    }
}
