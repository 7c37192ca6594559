/*
 * The callbacks carry no arguments, so a delegate learns only which event happened, not which ad.
 */
package com.meldelix.fuseintegration;

/**
 * Hears what becomes of the ad that a FuseService loads or shows.
 */
public interface FuseAdDelegate {
    void onLoadedAd();

    void onFailedToLoadAd();

    void onDisplayedAd();

    void onFailedToDisplayAd();

    void onDismissedAd();

    void onRewardedAdCompleted();
}
