/*
 * Adds one call to the service lifecycle: starting the configuration's refresh.
 */
package com.meldelix.sdk.mobileads;

/**
 * The ad configuration that the ad engine serves.
 */
public interface AdConfiguration extends AdService {
    void beginUpdatingConfig();
}
