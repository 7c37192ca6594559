package com.meldelix.sdk.mobileads;

/**
 * An ad of one kind for a slot, made by the AdFactory.
 */
public interface PrestitialAd {
}
