package com.meldelix.fuseintegration;

import android.app.Activity;

import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.HashMap;

/**
 * Implementation of a CreativeAdapter displaying DirectAds.
 */
public class FuseInterstitialCreativeAdapter extends BaseFuseCreativeAdapter implements FuseAdDelegate {

    private static final String LOG_TAG = FuseInterstitialCreativeAdapter.class.getSimpleName();

    /**
     * Set when a show is requested. Cleared again on dismissal or on display failure.
     */
    private boolean mIsPresenting = false;

    /**
     * Constructor.
     * @param ad Ad associated with this adapter.
     * @param delegate Creative adapter delegate.
     * @param reportService The report service.
     * @param adServices The map of ad services.
     */
    FuseInterstitialCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService,
                                    HashMap<String, AdService> adServices) {
        super(ad, delegate, reportService, adServices);
        // Registers this adapter as the service's single delegate. A later adapter on the same
        // service replaces it.
        if (mFuseService != null) mFuseService.setFuseAdDelegate(this);
    }

    @Override
    public void loadAd(Activity activityContext) {
        // The content's vic is passed as the Fuse zone ID. showDirectAd uses the same vic.
        if (mFuseService != null) {
            mFuseService.loadFuseAd(activityContext, mContent.getVic());
        } else {
            onFailedToLoadAd();
        }
    }

    @Override
    public void destroyAd() {
        if (mFuseService != null && mFuseService.getFuseAdDelegate() == this) {
            // Detaching before the base teardown stops service callbacks from reaching a destroyed
            // adapter. A later adapter that replaced this one keeps the service.
            mFuseService.setFuseAdDelegate(null);
        }
        super.destroyAd();
    }

    @Override
    public void showAd(AdContainer adContainer) {
        // Fuse ads do not use a container.
    }

    @Override
    public void showDirectAd() {
        if(mFuseService != null) {
            mIsPresenting = true;
            mFuseService.showFuseAd(mContent.getVic());
        }
    }

    @Override
    public void onLoadedAd() {
        mDelegate.onLoadedAd(this);
    }

    @Override
    public void onDisplayedAd() {
        mDelegate.onDisplayedDirectAd(this);
    }

    @Override
    public void onDismissedAd() {
        // The delegate runs while mIsPresenting is still true. The flag drops only afterwards.
        mDelegate.onDirectAdClosed(this);
        mIsPresenting = false;
    }

    @Override
    public void onFailedToLoadAd() {
        mDelegate.onFailedToLoadAd(this, "ERROR: Fuse Ad failed to load");
    }

    @Override
    public void onFailedToDisplayAd() {
        mDelegate.onFailedToDisplayDirectAd(this);
        mIsPresenting = false;
    }

    @Override
    public void onRewardedAdCompleted() {
        // Rewarded completion reports credit with no details taken from the Fuse reward info.
        mDelegate.onIncentivizedAdCredit();
    }
}
