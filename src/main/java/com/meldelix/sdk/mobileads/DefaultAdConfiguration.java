/*
 * Keeps the ad engine's latest config with a runnable on the main looper that reschedules itself.
 * While paused it skips the request but keeps rescheduling, so the timer runs on; only destroy, or
 * a new beginUpdatingConfig, removes the pending run.
 */
package com.meldelix.sdk.mobileads;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The configuration, asked of the ad engine at beginUpdatingConfig and every 15 minutes after
 * while not paused.
 */
class DefaultAdConfiguration extends BaseAdService implements AdConfiguration {
    /**
     * 15 × 60 × 1000 = 900000 ms.
     */
    private static final long UPDATE_INTERVAL_MILLIS = 15 * 60 * 1000;
    private final DefaultAdRemoteService mRemoteService;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The ad engine's last answer.
     */
    JSONObject mConfig;
    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            if (!mPaused) {
                mRemoteService.post("config", new HashMap<String, Object>(), response -> {
                    // A null answer keeps the previous config, so a failed request never erases a
                    // good one.
                    if (response != null) {
                        mConfig = response;
                    }
                });
            }
            mHandler.postDelayed(this, UPDATE_INTERVAL_MILLIS);
        }
    };

    DefaultAdConfiguration(DefaultAdRemoteService remoteService) {
        mRemoteService = remoteService;
    }

    @Override
    public void beginUpdatingConfig() {
        // Removing the pending run first means repeated calls leave one timer instead of stacking
        // several.
        mHandler.removeCallbacks(mUpdate);
        mUpdate.run();
    }

    @Override
    public void destroy() {
        // Stops the timer before the base clears the context, so no rescheduled run fires after
        // destroy.
        mHandler.removeCallbacks(mUpdate);
        super.destroy();
    }
}
