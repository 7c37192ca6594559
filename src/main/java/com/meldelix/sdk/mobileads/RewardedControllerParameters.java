/*
 * Rewarded controller parameters that add the ad service map passed to CreativeAdapter.create.
 */
package com.meldelix.sdk.mobileads;

import java.util.HashMap;

class RewardedControllerParameters extends AdControllerParameters {
    HashMap<String, AdService> mAdServiceMap;
}
