/*
 * Static wrappers that pass the tag and message straight to android.util.Log, at debug and error
 * level.
 */
package com.meldelix.sdk.mobileads.util;

import android.util.Log;

/**
 * The ads SDK's log.
 */
public class AdLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
