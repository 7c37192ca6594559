package com.meldelix.sdk.mobileads;

/**
 * The ads SDK's local storage.
 */
public interface AdLocalStorage extends AdService {
}
