/*
 * Adds one report to the service lifecycle: that the SDK has initialized.
 */
package com.meldelix.sdk.mobileads;

/**
 * Reports the SDK's events to the ad engine.
 */
public interface AdReportService extends AdService {
    void reportInitialized();
}
