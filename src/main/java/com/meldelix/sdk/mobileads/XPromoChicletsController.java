/*
 * A chiclets controller with no behaviour of its own; it only passes the activity and parameters
 * to AdController.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

class XPromoChicletsController extends AdController<XPromoControllerParameters> implements XPromoChiclets {
    XPromoChicletsController(Activity activity, XPromoControllerParameters params) {
        super(activity, params);
    }
}
