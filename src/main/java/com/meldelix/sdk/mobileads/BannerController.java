/*
 * The banner's controller, typed to BannerControllerParameters; it adds nothing to AdController.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

class BannerController extends AdController<BannerControllerParameters> {
    BannerController(Activity activity, BannerControllerParameters params) {
        super(activity, params);
    }
}
