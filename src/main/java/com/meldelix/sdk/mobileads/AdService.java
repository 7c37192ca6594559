/*
 * The lifecycle every SDK service follows, from start with a context and delegate, through pause
 * and resume, to destroy.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

/**
 * A part of the ads SDK with the SDK's lifecycle.
 */
public interface AdService {
    void start(Context context, AdsDelegate delegate);

    void destroy();

    void setAdsDelegate(AdsDelegate delegate);

    void pause();

    void resume();
}
