/*
 * Interstitial controller parameters that add nothing to the base.
 */
package com.meldelix.sdk.mobileads;

class InterstitialControllerParameters extends AdControllerParameters {
}
