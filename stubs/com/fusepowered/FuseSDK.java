package com.fusepowered;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Fuse ad network's SDK. A session starts for a non-empty app id; a zone
 * preloads in a started, unpaused session when its id is not empty, and a preloaded zone shows
 * once in an unpaused session, ending with a reward. Answers reach the listener on the main
 * looper; calls are logged under tag "Fuse".
 */
public class FuseSDK {
    private static final String TAG = "Fuse";
    private static FuseSDKListener sListener;
    private static boolean sStarted;
    private static boolean sPaused;
    private static final Set<String> sPreloaded = new HashSet<String>();

    private interface Answer {
        void to(FuseSDKListener listener);
    }

    public static void startSession(final String appId, Activity activity, FuseSDKListener listener, HashMap<String, String> options) {
        Log.i(TAG, "startSession " + appId);
        sListener = listener;
        sStarted = false;
        sPaused = false;
        sPreloaded.clear();
        answer(l -> {
            if (appId == null || appId.isEmpty()) {
                l.sessionLoginError(FuseError.BAD_DATA);
            } else {
                sStarted = true;
                l.sessionStartReceived();
            }
        });
    }

    public static void removeListener() {
        Log.i(TAG, "removeListener");
        sListener = null;
    }

    public static void pauseSession() {
        Log.i(TAG, "pauseSession");
        sPaused = true;
    }

    public static void resumeSession(Activity activity) {
        Log.i(TAG, "resumeSession");
        sPaused = false;
    }

    public static void preloadAdForZoneID(final String zoneId) {
        Log.i(TAG, "preloadAdForZoneID " + zoneId);
        answer(l -> {
            if (!sStarted || sPaused) {
                l.adAvailabilityResponse(false, FuseError.NOT_CONNECTED.ordinal());
            } else if (zoneId == null || zoneId.isEmpty()) {
                l.adAvailabilityResponse(false, FuseError.REQUEST_FAILED.ordinal());
            } else {
                sPreloaded.add(zoneId);
                l.adAvailabilityResponse(true, FuseError.NONE.ordinal());
            }
        });
    }

    public static void showAdForZoneID(final String zoneId, HashMap<String, String> options) {
        Log.i(TAG, "showAdForZoneID " + zoneId);
        answer(l -> {
            // No ad is displayed, so the show callbacks and an empty reward come at once, whereas
            // Fuse's SDK shows the ad first.
            if (sStarted && !sPaused && sPreloaded.remove(zoneId)) {
                l.adDidShow(0, 0);
                l.rewardedAdCompleteWithObject(new RewardedInfo());
                l.adWillClose();
            } else {
                l.adFailedToDisplay();
            }
        });
    }

    private static void answer(final Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sListener != null) {
                answer.to(sListener);
            }
        });
    }
}
