/*
 * Entry point of the ads SDK. createAdFactory builds one set of default services that share a
 * single remote service and HandlerThread, then hands them to DefaultAdFactory. The nested enum
 * turns the opt-in Boolean, which may be null, into one of three named values and back again.
 */
package com.meldelix.sdk.mobileads;

import android.os.HandlerThread;

import java.util.HashMap;

/**
 * The start of the ads SDK.
 */
public class MeldelixAdsManager {

    /**
     * Whether the user opted in to incentivized ads.
     */
    public enum IncentivizedOptInValue {
        /**
         * Unset carries null, so getBoolValue and getByBoolValue round-trip the "no answer" case.
         */
        IncentivizedOptInTrue(Boolean.TRUE), IncentivizedOptInFalse(Boolean.FALSE), IncentivizedOptInUnset(null);

        private final Boolean mBoolValue;

        IncentivizedOptInValue(Boolean boolValue) {
            mBoolValue = boolValue;
        }

        public Boolean getBoolValue() {
            return mBoolValue;
        }

        public static IncentivizedOptInValue getByBoolValue(Boolean boolValue) {
            // Null is handled first because unboxing it in the ternary would throw
            // NullPointerException.
            if (boolValue == null) {
                return IncentivizedOptInUnset;
            }
            return boolValue ? IncentivizedOptInTrue : IncentivizedOptInFalse;
        }
    }

    /**
     * Makes the ads SDK for the app; the app then calls start(activity, delegate) on it.
     *
     * @param appId The app's id at the ad engine.
     * @param adServices The ad networks' services by name, such as "fuse"; may be null.
     */
    public static AdFactory createAdFactory(String appId, HashMap<String, AdService> adServices) {
        DefaultAdFactory.DefaultAdFactoryParameters params = new DefaultAdFactory.DefaultAdFactoryParameters();
        // The thread is created here but not started. The same instance goes to the remote service
        // and stays on the factory parameters.
        params.mHandlerThread = new HandlerThread("MeldelixAds");
        // This one remote service is shared by configuration, reporting and the factory, so all of
        // them use the same app id and thread.
        DefaultAdRemoteService remoteService = new DefaultAdRemoteService(appId, params.mHandlerThread);
        params.mRemoteService = remoteService;
        params.mConfiguration = new DefaultAdConfiguration(remoteService);
        params.mReportService = new DefaultAdReportService(remoteService);
        params.mIncentivizedAdCache = new DefaultIncentivizedAdCache();
        params.mIncentivizedCreditQueue = new DefaultIncentivizedCreditQueue();
        params.mLocalStorage = new DefaultAdLocalStorage();
        params.mUserAttributesManager = new DefaultUserAttributesManager();
        // Stored as passed, so a null map stays null.
        params.mAdServices = adServices;
        return new DefaultAdFactory(params, appId);
    }
}
