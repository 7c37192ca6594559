/*
 * Stores the context and delegate given to start, clears both on destroy, and flips mPaused on
 * pause and resume. Subclasses such as DefaultAdConfiguration read mPaused to skip work while
 * paused.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

/**
 * The lifecycle that the default services share: the context, the delegate and whether paused.
 */
abstract class BaseAdService implements AdService {
    Context mContext;
    AdsDelegate mDelegate;
    boolean mPaused;

    @Override
    public void start(Context context, AdsDelegate delegate) {
        mContext = context;
        mDelegate = delegate;
    }

    @Override
    public void destroy() {
        // After destroy, mContext and mDelegate stay null until start runs again.
        mContext = null;
        mDelegate = null;
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void pause() {
        mPaused = true;
    }

    @Override
    public void resume() {
        mPaused = false;
    }
}
