package com.meldelix.sdk.mobileads;

/**
 * The app's delegate for the ads SDK, handed in by the app.
 */
public interface AdsDelegate {
}
