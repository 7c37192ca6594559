/*
 * Extends AdService with Fuse calls: one registered FuseAdDelegate for ad callbacks, plus loading
 * and showing ads by vic.
 */
package com.meldelix.fuseintegration;

import android.app.Activity;

import com.meldelix.sdk.mobileads.AdService;

public interface FuseService extends AdService {
    void setFuseAdDelegate(FuseAdDelegate delegate);
    FuseAdDelegate getFuseAdDelegate();
    void loadFuseAd(Activity activity, String vic);
    void showFuseAd(String vic);
}
