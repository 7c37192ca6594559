/*
 * A news tab controller with no behaviour of its own; it only passes the activity and parameters
 * to AdController.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

class XPromoNewsTabController extends AdController<XPromoControllerParameters> implements XPromoNewsTab {
    XPromoNewsTabController(Activity activity, XPromoControllerParameters params) {
        super(activity, params);
    }
}
