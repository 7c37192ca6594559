/*
 * Fronts the ads SDK for the app. It covers the configuration, targeting parameters, ad objects
 * created per slot against an activity, the incentivized credit queue and cache, the opt-in value,
 * an ad engine URL override, and reporting of completed incentivized activities. As an AdService,
 * it also carries the start, pause, resume and destroy lifecycle. The targeting and URL methods
 * share their signatures with AdRemoteService's. The create methods each take the activity that
 * the ad appears over and the slot name that identifies the slot.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

/**
 * The ads SDK as the app sees it: made by MeldelixAdsManager.createAdFactory, then started.
 */
public interface AdFactory extends AdService {
    AdConfiguration getConfiguration();

    void addGlobalContextParameter(String key, AdTargetingValue adTargetingValue);

    void removeGlobalContextParameter(String key);

    void removeAllGlobalContextParameters();

    BannerView createBannerView(Activity activity, String slotName);

    PrestitialAd createPrestitialAd(Activity activity, String slotName);

    InterstitialAd createInterstitialAd(Activity activity, String slotName);

    RewardedAd createRewardedAd(Activity activity, String slotName);

    IncentivizedAd createIncentivizedAd(Activity activity, String slotName);

    XPromoNewsTab createXPromoNewsTab(Activity activity, String slotName);

    XPromoTicker createXPromoTicker(Activity activity, String slotName);

    XPromoChiclets createXPromoChiclets(Activity activity, String slotName);

    IncentivizedCreditQueue getIncentivizedCreditQueue();

    IncentivizedAdCache getIncentivizedAdCache();

    MeldelixAdsManager.IncentivizedOptInValue getIncentivizedOptIn();

    void setIncentivizedOptIn(MeldelixAdsManager.IncentivizedOptInValue incentivizedOptInValue);

    boolean isPaused();

    void setAdEngineUrlOverride(String requestUrlOverride);

    void completeActivity(Context context, IncentivizedCredit incentivizedCredit, CompleteActivityListener completeActivityListener);
}
