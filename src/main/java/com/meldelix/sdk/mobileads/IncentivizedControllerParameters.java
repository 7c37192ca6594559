/*
 * Controller parameters that add only the incentivized ad cache.
 */
package com.meldelix.sdk.mobileads;

class IncentivizedControllerParameters extends AdControllerParameters {
    IncentivizedAdCache mIncentivizedAdCache;
}
