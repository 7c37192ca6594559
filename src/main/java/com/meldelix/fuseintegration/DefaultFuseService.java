/*
 * Bridges the Fuse SDK to the app's ad layer: start reads the Fuse app ID from manifest meta-data
 * and opens a Fuse session with this object as the SDK listener, loadFuseAd and showFuseAd pass a
 * vic to the SDK, and the SDK's ad callbacks are relayed to one FuseAdDelegate. That delegate is
 * the only mutable state. setFuseAdDelegate replaces it and destroy clears it, and ad callbacks
 * that arrive while it is null are logged or dropped. The account, friend, purchase and
 * notification callbacks have empty bodies.
 */
package com.meldelix.fuseintegration;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fusepowered.FuseError;
import com.fusepowered.FuseSDK;
import com.fusepowered.FuseSDKListener;
import com.fusepowered.IAPOfferInfo;
import com.fusepowered.RewardedInfo;
import com.fusepowered.VGOfferInfo;
import com.fusepowered.util.Player;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implementation of FuseService via the Fuse SDK.
 */
public class DefaultFuseService implements FuseSDKListener, FuseService {

    private static final String LOG_TAG = DefaultFuseService.class.getSimpleName();
    private static final String FUSE_APP_ID = "com.meldelix.sdk.mobileads.fuse.ApplicationId";

    private FuseAdDelegate mFuseAdDelegate = null;

    public DefaultFuseService() {

    }

    @Override
    public void start(Context context, AdsDelegate delegate) {
        // Assigned only inside the try, and every path that leaves the try without a value returns
        // early, so it is always set by the time startSession runs.
        String fuseAppId;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // When the manifest has no meta-data block at all, metaData is null, so start logs the
            // error and returns without opening a session.
            if (ai.metaData == null) {
                AdLog.e(LOG_TAG, "FUSE: Fuse App ID is not defined in the Android Manifest!");
                return;
            }
            fuseAppId = ai.metaData.getString(FUSE_APP_ID);
        } catch (PackageManager.NameNotFoundException e) {
            AdLog.e(LOG_TAG, "FUSE: Fuse App ID is not defined in the Android Manifest!");
            return;
        }
        // The context must be an Activity, because any other Context makes this cast throw
        // ClassCastException. Passing this registers the service as the listener whose ad
        // callbacks below are relayed to the delegate.
        FuseSDK.startSession(fuseAppId, (Activity)context, this, null);
    }

    @Override
    public void destroy() {
        // The delegate is cleared before the listener is removed, so a callback that still lands
        // in between finds it null and is not forwarded.
        mFuseAdDelegate = null;
        FuseSDK.removeListener();
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) {
        // Unused. FuseAdDelegate has its own callback mechanism.
    }

    @Override
    public void pause() {
        // The session is paused here, but resume() has an empty body. The session is resumed only
        // the next time loadFuseAd runs.
        FuseSDK.pauseSession();
    }

    @Override
    public void resume() {

    }

    @Override
    public void setFuseAdDelegate(FuseAdDelegate delegate) {
        // There is a single slot, so each call replaces the previous delegate and only the last
        // adapter registered receives the ad callbacks below. Passing null stops all forwarding.
        mFuseAdDelegate = delegate;
    }

    @Override
    public FuseAdDelegate getFuseAdDelegate() {
        return mFuseAdDelegate;
    }

    @Override
    public void loadFuseAd(Activity activity, String vic) {
        // Resume the session before preloading the ad.
        FuseSDK.resumeSession(activity);
        // No result is returned here. The service reports load success or failure to the delegate
        // only from adAvailabilityResponse.
        FuseSDK.preloadAdForZoneID(vic);
    }

    /**
     * Show an ad using Fuse.
     * @param vic Fuse zone ID.
     */
    @Override
    public void showFuseAd(String vic) {
        // Display outcomes reach the delegate through adDidShow, adFailedToDisplay and
        // adWillClose, and a reward through rewardedAdCompleteWithObject.
        FuseSDK.showAdForZoneID(vic, null);
    }

    // Fuse SDK listener callbacks:
    @Override
    public void sessionStartReceived() {
        AdLog.d(LOG_TAG, "FUSE: Session Start Received");
    }

    @Override
    public void gameConfigurationReceived() {
        // Not used.
    }

    @Override
    public void sessionLoginError(FuseError fuseError) {
        AdLog.d(LOG_TAG, "FUSE: Session Login failed! " + fuseError.toString());
    }

    @Override
    public void notificationWillClose() {

    }

    @Override
    public void notificationAction(String action) {

    }

    @Override
    public void accountLoginComplete(int accountType, String accountId) {
        // Fuse account management is not used.
    }

    @Override
    public void accountLoginError(String accountId, FuseError fuseError) {
        // Fuse account management is not used.
    }

    @Override
    public void friendAdded(String fuseId, FuseError fuseError) {
        // Fuse account management is not used.
    }

    @Override
    public void friendRemoved(String fuseId, FuseError fuseError) {
        // Fuse account management is not used.
    }

    @Override
    public void friendAccepted(String fuseId, FuseError fuseError) {
        // Fuse account management is not used.
    }

    @Override
    public void friendRejected(String fuseId, FuseError fuseError) {
        // Fuse account management is not used.
    }

    @Override
    public void friendsMigrated(String fuseId, FuseError fuseError) {
        // Fuse account management is not used.
    }

    @Override
    public void friendsListUpdated(ArrayList<Player> arrayList) {
        // Fuse account management is not used.
    }

    @Override
    public void friendsListError(FuseError fuseError) {
        // Fuse account management is not used.
    }

    @Override
    public void adAvailabilityResponse(boolean available, int errorCode) {
        // The error code is logged independently of availability, and the delegate outcome below
        // depends on the available flag alone. For example, available=true with a non-NONE code
        // still logs the error and then calls onLoadedAd.
        if(FuseError.getErrorByCode(errorCode) != FuseError.NONE) {
            AdLog.e(LOG_TAG, "FUSE: Ad is unavailable! " + FuseError.getErrorByCode(errorCode).toString());
        }

        if(mFuseAdDelegate != null) {
            if(available) {
                mFuseAdDelegate.onLoadedAd();
            } else {
                mFuseAdDelegate.onFailedToLoadAd();
            }
        }
    }

    @Override
    public void adWillClose() {
        AdLog.d(LOG_TAG, "FUSE: Ad will close");
        if(mFuseAdDelegate != null) mFuseAdDelegate.onDismissedAd();
    }

    @Override
    public void adDidShow(int adProviderNetwork, int adType) {
        AdLog.d(LOG_TAG, "FUSE: Ad did show");
        if(mFuseAdDelegate != null) mFuseAdDelegate.onDisplayedAd();
    }

    @Override
    public void adFailedToDisplay() {
        AdLog.d(LOG_TAG, "FUSE: Ad failed to display");
        if(mFuseAdDelegate != null) mFuseAdDelegate.onFailedToDisplayAd();
    }

    @Override
    public void rewardedAdCompleteWithObject(RewardedInfo rewardedInfo) {
        AdLog.d(LOG_TAG, "FUSE: Rewarded ad complete");
        // The RewardedInfo payload is not inspected; only the fact of completion is passed on.
        if(mFuseAdDelegate != null) mFuseAdDelegate.onRewardedAdCompleted();
    }

    @Override
    public void IAPOfferAcceptedWithObject(IAPOfferInfo iapOfferInfo) {
        // Not used
    }

    @Override
    public void timeUpdated(Date date) {
        // Not used
    }

    @Override
    public void purchaseVerification(int verified, String transactionId, String originalTransactionId) {
        // Not used
    }

    @Override
    public void virtualGoodsOfferAcceptedWithObject(VGOfferInfo vgOfferInfo) {
        // Not used
    }

    @Override
    public void didRecieveGCMRegistrationToken(String gcmRegistrationToken) {
        // Not used
    }
}
