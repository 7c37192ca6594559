/*
 * Adds the container a banner's ad is shown in.
 */
package com.meldelix.sdk.mobileads;

class BannerControllerParameters extends AdControllerParameters {
    AdContainer mAdContainer;
}
