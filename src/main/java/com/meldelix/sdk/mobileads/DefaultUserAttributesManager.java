/*
 * Stores boolean user attributes in a private SharedPreferences file named by PREFERENCES_NAME.
 * The preferences are looked up again from mContext on every call.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * User attributes, kept in the app's SharedPreferences.
 */
class DefaultUserAttributesManager extends BaseAdService implements UserAttributesManager {
    private static final String PREFERENCES_NAME = "MeldelixUserAttributes";

    @Override
    public Boolean getBoolean(String key) {
        SharedPreferences preferences = preferences();
        // contains is checked first so that an absent key gives null rather than false, which lets
        // callers tell unset from false.
        return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
    }

    @Override
    public void set(String key, boolean value) {
        // apply writes to disk in the background, but the new value can be read at once.
        preferences().edit().putBoolean(key, value).apply();
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
