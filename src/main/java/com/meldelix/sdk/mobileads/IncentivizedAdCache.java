package com.meldelix.sdk.mobileads;

/**
 * The cache of incentivized ads.
 */
public interface IncentivizedAdCache extends AdService {
}
