/*
 * Declares boolean user attributes stored by key, where an absent key reads as null.
 */
package com.meldelix.sdk.mobileads;

/**
 * The user's stored attributes.
 */
public interface UserAttributesManager extends AdService {
    /**
     * @return the stored value, or null when none is stored
     */
    Boolean getBoolean(String key);

    void set(String key, boolean value);
}
