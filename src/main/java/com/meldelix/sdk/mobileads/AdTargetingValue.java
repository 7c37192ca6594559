/*
 * An immutable wrapper of one string; DefaultAdRemoteService stores only getValue() under the
 * parameter's key.
 */
package com.meldelix.sdk.mobileads;

/**
 * A value of a global context parameter, sent with each line-item request.
 */
public class AdTargetingValue {
    private final String mValue;

    public AdTargetingValue(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
