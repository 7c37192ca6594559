/*
 * Most callbacks name the adapter they come from, so one delegate can serve several adapters; only
 * the credit callback names none.
 */
package com.meldelix.sdk.mobileads;

/**
 * Hears what becomes of a creative adapter's ad.
 */
public interface CreativeAdapterDelegate {
    void onLoadedAd(CreativeAdapter adapter);

    void onFailedToLoadAd(CreativeAdapter adapter, String error);

    void onDisplayedDirectAd(CreativeAdapter adapter);

    void onFailedToDisplayDirectAd(CreativeAdapter adapter);

    void onDirectAdClosed(CreativeAdapter adapter);

    void onIncentivizedAdCredit();
}
