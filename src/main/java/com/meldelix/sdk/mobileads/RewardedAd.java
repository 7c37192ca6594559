/*
 * Declares the rewarded ad lifecycle: load it, poll for readiness, then show it.
 */
package com.meldelix.sdk.mobileads;

/**
 * A rewarded ad for a slot: loaded, then shown when ready; its reward goes to the credit queue.
 */
public interface RewardedAd {
    void loadAd();

    boolean isReady();

    void showAd();
}
