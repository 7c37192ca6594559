/*
 * Wraps an AdContainer that is created with the view and added as its only child; the controller
 * arrives later through initialize.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner slot's view, holding the container that its ads are shown in.
 */
public class BannerView extends FrameLayout {
    private final AdContainer mAdContainer;
    /**
     * Null until initialize is called.
     */
    BannerController mController;

    public BannerView(Context context) {
        super(context);
        mAdContainer = new AdContainer(context);
        addView(mAdContainer);
    }

    public AdContainer getAdContainer() {
        return mAdContainer;
    }

    void initialize(BannerController controller, BannerController listener) {
        mController = controller;
    }
}
