/*
 * Owns the SDK's shared services (configuration, local storage, the remote and report services,
 * the incentivized ad cache and credit queue, user attributes and any plugged-in AdServices) and
 * drives their lifecycle together. start, pause, resume, setAdsDelegate and destroy each fan the
 * call out to every one of them. The create methods build per-slot ad controllers, each from a
 * parameters object filled with the shared services it needs plus the slot name, slot type and app
 * ID. A paused flag makes pause and resume idempotent. The HandlerThread is started in start and
 * quit in destroy, so a factory supports a single start/destroy cycle.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Collection;
import java.util.HashMap;

/**
 * Implementation of an AdFactory.
 */
class DefaultAdFactory implements AdFactory {
    private final AdConfiguration mConfiguration;
    private final IncentivizedAdCache mIncentivizedAdCache;
    private final IncentivizedCreditQueue mIncentivizedCreditQueue;
    private final AdLocalStorage mLocalStorage;
    private final AdRemoteService mRemoteService;
    private final AdReportService mReportService;
    private final UserAttributesManager mUserAttributesManager;
    /**
     * A private copy of the supplied ad-service map, or null when none were given. Every helper
     * that iterates it checks for null first.
     */
    private final HashMap<String, AdService> mAdServiceMap;
    /**
     * Starts false. It guards pause and resume so that repeated calls in the same state do
     * nothing.
     */
    private boolean mPaused;
    private final String mAppId;
    /**
     * Started by start, then quit and set to null by destroy, which is why it is not final.
     */
    private HandlerThread mHandlerThread;

    /**
     * Keeps references to the shared services from the parameters object; only the ad-service map
     * is copied.
     */
    DefaultAdFactory(DefaultAdFactoryParameters adFactoryParams, String appId) {
        mConfiguration = adFactoryParams.mConfiguration;
        mIncentivizedAdCache = adFactoryParams.mIncentivizedAdCache;
        mIncentivizedCreditQueue = adFactoryParams.mIncentivizedCreditQueue;
        mLocalStorage = adFactoryParams.mLocalStorage;
        mRemoteService = adFactoryParams.mRemoteService;
        mReportService = adFactoryParams.mReportService;
        mUserAttributesManager = adFactoryParams.mUserAttributesManager;
        // Null and empty input both end as a null map, so the helpers' null check covers both.
        // Copying with putAll means later changes to the caller's map are not seen here, though
        // the AdService objects themselves are shared.
        if (adFactoryParams.mAdServices == null || adFactoryParams.mAdServices.isEmpty()) {
            mAdServiceMap = null;
        } else {
            mAdServiceMap = new HashMap<String, AdService>();
            mAdServiceMap.putAll(adFactoryParams.mAdServices);
        }
        mAppId = appId;
        mHandlerThread = adFactoryParams.mHandlerThread;
    }

    @Override
    public void start(Context context, AdsDelegate delegate) {
        // Thread.start throws IllegalThreadStateException on a second call, and after destroy this
        // field is null. start may therefore run only once per factory, and never after destroy.
        mHandlerThread.start();
        mConfiguration.start(context, delegate);
        mLocalStorage.start(context, delegate);
        mIncentivizedCreditQueue.start(context, delegate);
        mRemoteService.start(context, delegate);
        mReportService.start(context, delegate);
        mIncentivizedAdCache.start(context, delegate);
        mUserAttributesManager.start(context, delegate);
        // Plugged-in ad services start after all core services, with the same context and
        // delegate.
        startAdServices(context, delegate);
        // Configuration updating begins only after every component, ad services included, has had
        // start called. The initialization report is sent last of all.
        mConfiguration.beginUpdatingConfig();
        mReportService.reportInitialized();
    }

    private void startAdServices(Context context, AdsDelegate delegate) {
        // The constructor never stores an empty map, so in practice only the null case returns
        // here.
        if (mAdServiceMap == null || mAdServiceMap.isEmpty()) {
            return;
        }
        Collection<AdService> adServices = mAdServiceMap.values();
        for (AdService adService : adServices) {
            adService.start(context, delegate);
        }
    }

    @Override
    public void destroy() {
        // Components are destroyed in nearly the start order, with ad services after the core
        // services. The handler thread is quit only after every destroy call has returned.
        mConfiguration.destroy();
        mLocalStorage.destroy();
        mRemoteService.destroy();
        mReportService.destroy();
        mIncentivizedCreditQueue.destroy();
        mIncentivizedAdCache.destroy();
        mUserAttributesManager.destroy();
        destroyAdServices();
        mHandlerThread.quit();
        // With the reference cleared, a later start or destroy fails with NullPointerException, so
        // the factory is not reusable after destroy.
        mHandlerThread = null;
    }

    private void destroyAdServices() {
        if (mAdServiceMap == null || mAdServiceMap.isEmpty()) {
            return;
        }

        Collection<AdService> adServices = mAdServiceMap.values();
        for (AdService adService : adServices) {
            adService.destroy();
        }
    }

    @Override
    public void setAdsDelegate(AdsDelegate adsDelegate) {
        mConfiguration.setAdsDelegate(adsDelegate);
        mLocalStorage.setAdsDelegate(adsDelegate);
        mRemoteService.setAdsDelegate(adsDelegate);
        mReportService.setAdsDelegate(adsDelegate);
        mIncentivizedCreditQueue.setAdsDelegate(adsDelegate);
        mIncentivizedAdCache.setAdsDelegate(adsDelegate);
        mUserAttributesManager.setAdsDelegate(adsDelegate);
        // Ad services receive the delegate too, though DefaultFuseService ignores it and relies on
        // its FuseAdDelegate instead.
        setAdServicesAdDelegates(adsDelegate);
    }

    private void setAdServicesAdDelegates(AdsDelegate adsDelegate) {
        if (mAdServiceMap == null || mAdServiceMap.isEmpty()) {
            return;
        }

        Collection<AdService> adServices = mAdServiceMap.values();
        for (AdService adService : adServices) {
            adService.setAdsDelegate(adsDelegate);
        }
    }

    @Override
    public AdConfiguration getConfiguration() {
        return mConfiguration;
    }

    /**
     * Global context parameters live in the remote service; the factory keeps no copy of them.
     */
    @Override
    public void addGlobalContextParameter(String key, AdTargetingValue adTargetingValue) {
        mRemoteService.addGlobalContextParameter(key, adTargetingValue);
    }

    @Override
    public void removeGlobalContextParameter(String key) {
        mRemoteService.removeGlobalContextParameter(key);
    }

    @Override
    public void removeAllGlobalContextParameters() {
        mRemoteService.removeAllGlobalContextParameters();
    }

    @Override
    public BannerView createBannerView(Activity activity, String slotName) {
        // The view is built first because its ad container goes into the controller parameters.
        // The controller is then handed to the view in both roles that initialize takes.
        BannerView bannerView = new BannerView(activity);
        BannerControllerParameters params = new BannerControllerParameters();
        params.mRemoteService = mRemoteService;
        params.mReportService = mReportService;
        params.mConfiguration = mConfiguration;
        params.mSlotName = slotName;
        params.mSlotType = LineItem.AdSlotType.Banner;
        params.mAppId = mAppId;
        params.mAdContainer = bannerView.getAdContainer();
        BannerController bannerController = new BannerController(activity, params);
        bannerView.initialize(bannerController, bannerController);
        return bannerView;
    }

    @Override
    public PrestitialAd createPrestitialAd(Activity activity, String slotName) {
        PrestitialControllerParameters params = new PrestitialControllerParameters();
        params.mRemoteService = mRemoteService;
        params.mReportService = mReportService;
        params.mConfiguration = mConfiguration;
        params.mSlotName = slotName;
        params.mSlotType = LineItem.AdSlotType.Prestitial;
        params.mAppId = mAppId;
        // The prestitial, interstitial, rewarded and incentivized controllers all receive the same
        // credit queue instance, read through the getter.
        params.mIncentivizedCreditQueue = getIncentivizedCreditQueue();
        return new PrestitialController(activity, params);
    }

    @Override
    public InterstitialAd createInterstitialAd(Activity activity, String slotName) {
        InterstitialControllerParameters params = new InterstitialControllerParameters();
        params.mRemoteService = mRemoteService;
        params.mReportService = mReportService;
        params.mConfiguration = mConfiguration;
        params.mSlotName = slotName;
        params.mSlotType = LineItem.AdSlotType.Interstitial;
        params.mAppId = mAppId;
        params.mIncentivizedCreditQueue = getIncentivizedCreditQueue();
        return new InterstitialController(activity, params);
    }

    @Override
    public RewardedAd createRewardedAd(Activity activity, String slotName) {

        RewardedControllerParameters params = new RewardedControllerParameters();
        params.mRemoteService = mRemoteService;
        params.mReportService = mReportService;
        params.mConfiguration = mConfiguration;
        params.mSlotName = slotName;
        params.mSlotType = LineItem.AdSlotType.Rewarded;
        params.mAppId = mAppId;
        // Only the rewarded controller receives the ad-service map, which is null when no ad
        // services were configured.
        params.mAdServiceMap = mAdServiceMap;
        params.mIncentivizedCreditQueue = getIncentivizedCreditQueue();
        return new RewardedController(activity, params);
    }

    @Override
    public IncentivizedAd createIncentivizedAd(Activity activity, String slotName) {
        IncentivizedControllerParameters params = new IncentivizedControllerParameters();
        params.mRemoteService = mRemoteService;
        params.mReportService = mReportService;
        params.mConfiguration = mConfiguration;
        params.mSlotName = slotName;
        params.mSlotType = LineItem.AdSlotType.Incentivized;
        params.mAppId = mAppId;
        // Only the incentivized controller receives the incentivized ad cache.
        params.mIncentivizedAdCache = mIncentivizedAdCache;
        params.mIncentivizedCreditQueue = getIncentivizedCreditQueue();
        return new IncentivizedController(activity, params);
    }

    @Override
    public XPromoNewsTab createXPromoNewsTab(Activity activity, String slotName) {
        // The three XPromo controllers get no credit queue; their parameters carry only the fields
        // common to every slot.
        XPromoControllerParameters params = new XPromoControllerParameters();
        params.mRemoteService = mRemoteService;
        params.mReportService = mReportService;
        params.mConfiguration = mConfiguration;
        params.mSlotName = slotName;
        params.mSlotType = LineItem.AdSlotType.XPromoNewsTab;
        params.mAppId = mAppId;
        return new XPromoNewsTabController(activity, params);
    }

    @Override
    public XPromoTicker createXPromoTicker(Activity activity, String slotName) {
        XPromoControllerParameters params = new XPromoControllerParameters();
        params.mRemoteService = mRemoteService;
        params.mReportService = mReportService;
        params.mConfiguration = mConfiguration;
        params.mSlotName = slotName;
        params.mSlotType = LineItem.AdSlotType.XPromoTicker;
        params.mAppId = mAppId;
        return new XPromoTickerController(activity, params);
    }

    @Override
    public XPromoChiclets createXPromoChiclets(Activity activity, String slotName) {
        XPromoControllerParameters params = new XPromoControllerParameters();
        params.mRemoteService = mRemoteService;
        params.mReportService = mReportService;
        params.mConfiguration = mConfiguration;
        params.mSlotName = slotName;
        params.mSlotType = LineItem.AdSlotType.XPromoChiclet;
        params.mAppId = mAppId;
        return new XPromoChicletsController(activity, params);
    }

    @Override
    public IncentivizedCreditQueue getIncentivizedCreditQueue() {
        return mIncentivizedCreditQueue;
    }

    @Override
    public IncentivizedAdCache getIncentivizedAdCache() {
        return mIncentivizedAdCache;
    }

    @Override
    public MeldelixAdsManager.IncentivizedOptInValue getIncentivizedOptIn() {
        // The attribute is read under the same key that setIncentivizedOptIn writes, and
        // getByBoolValue maps the stored Boolean back to the enum.
        Boolean optedIn = mUserAttributesManager.getBoolean("w2eOptIn");
        return MeldelixAdsManager.IncentivizedOptInValue.getByBoolValue(optedIn);
    }

    @Override
    public void setIncentivizedOptIn(MeldelixAdsManager.IncentivizedOptInValue incentivizedOptInValue) {
        // IncentivizedOptInUnset is never written, so passing it leaves any stored value
        // unchanged. Every other value is stored as its boolean.
        if (incentivizedOptInValue != MeldelixAdsManager.IncentivizedOptInValue.IncentivizedOptInUnset) {
            mUserAttributesManager.set("w2eOptIn", incentivizedOptInValue.getBoolValue());
        }
    }

    @Override
    public void pause() {
        // The flag is set first and checked on entry, so a second pause without a resume does
        // nothing. User attributes are paused first here but resumed last in resume.
        if (!mPaused) {
            mPaused = true;
            mUserAttributesManager.pause();
            mConfiguration.pause();
            mLocalStorage.pause();
            mRemoteService.pause();
            mReportService.pause();
            mIncentivizedCreditQueue.pause();
            mIncentivizedAdCache.pause();
            pauseAdServices();
        }
    }

    private void pauseAdServices() {
        if (mAdServiceMap == null || mAdServiceMap.isEmpty()) {
            return;
        }

        Collection<AdService> adServices = mAdServiceMap.values();
        for (AdService adService : adServices) {
            adService.pause();
        }
    }

    @Override
    public void resume() {
        // Nothing happens unless pause ran first. The flag is cleared only after every component
        // and ad service has resumed.
        if (mPaused) {
            mConfiguration.resume();
            mLocalStorage.resume();
            mRemoteService.resume();
            mReportService.resume();
            mIncentivizedCreditQueue.resume();
            mIncentivizedAdCache.resume();
            mUserAttributesManager.resume();
            resumeAdServices();
            mPaused = false;
        }
    }

    private void resumeAdServices() {
        if (mAdServiceMap == null || mAdServiceMap.isEmpty()) {
            return;
        }

        Collection<AdService> adServices = mAdServiceMap.values();
        for (AdService adService : adServices) {
            adService.resume();
        }
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void setAdEngineUrlOverride(String requestUrlOverride) {
        mRemoteService.setAdEngineUrlOverride(requestUrlOverride);
    }

    @Override
    public void completeActivity(Context context, IncentivizedCredit incentivizedCredit, CompleteActivityListener completeActivityListener) {
        // Completion of incentivized credit is handled entirely by the remote service; the factory
        // adds no state of its own.
        mRemoteService.completeActivity(context, incentivizedCredit, completeActivityListener);
    }

    /**
     * Encapsulate the necessary parameters to build an adfactory.
     */
    static class DefaultAdFactoryParameters {
        /**
         * These fields are package-private and read once by the DefaultAdFactory constructor.
         * Reassigning a field after construction has no effect on a factory already built.
         */
        HandlerThread mHandlerThread;
        AdConfiguration mConfiguration;
        IncentivizedAdCache mIncentivizedAdCache;
        IncentivizedCreditQueue mIncentivizedCreditQueue;
        AdLocalStorage mLocalStorage;
        AdRemoteService mRemoteService;
        AdReportService mReportService;
        UserAttributesManager mUserAttributesManager;
        /**
         * May be null or empty; both mean the factory has no ad services.
         */
        HashMap<String, AdService> mAdServices;
    }
}
