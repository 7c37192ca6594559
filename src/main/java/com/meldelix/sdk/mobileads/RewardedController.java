/*
 * Drives one rewarded ad per slot. loadAd asks the remote service for the slot's line item, builds
 * a creative adapter for it and starts the adapter's load; the adapter then reports back through
 * the CreativeAdapterDelegate callbacks. mReady turns true on onLoadedAd. Every teardown path sets
 * it back to false: a failed load, a failed display or a closed ad. A credit callback puts a
 * credit, keyed by slot name and line item id, on the shared credit queue.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * A rewarded ad: the ad engine's line item for the slot, shown through its creative adapter.
 * Ready from the adapter's load until the ad closes or fails; its reward goes to the credit queue.
 */
class RewardedController extends AdController<RewardedControllerParameters> implements RewardedAd, CreativeAdapterDelegate {
    private static final String LOG_TAG = RewardedController.class.getSimpleName();
    /**
     * Replaced on each successful response and kept after the adapter is destroyed, so a credit
     * names the line item last served.
     */
    private LineItem mLineItem;
    private CreativeAdapter mCreativeAdapter;
    private boolean mReady;

    RewardedController(Activity activity, RewardedControllerParameters params) {
        super(activity, params);
    }

    @Override
    public void loadAd() {
        mParams.mRemoteService.requestLineItem(mParams.mSlotName, response -> {
            // A null response is treated as no line item for the slot.
            if (response == null) {
                // A null adapter goes through the same logging and teardown as an adapter failure,
                // so an adapter left from an earlier load is destroyed as well.
                onFailedToLoadAd(null, "No line item for slot " + mParams.mSlotName);
                return;
            }
            mLineItem = new LineItem(response);
            mCreativeAdapter = CreativeAdapter.create(mLineItem, this, mParams.mReportService, mParams.mAdServiceMap);
            // Null here means the line item names no adapter that CreativeAdapter.create can
            // build.
            if (mCreativeAdapter == null) {
                onFailedToLoadAd(null, "No creative adapter for line item " + mLineItem.getId());
            } else {
                mCreativeAdapter.loadAd(mActivity);
            }
        });
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public void showAd() {
        // This checks only that an adapter exists, not mReady. Before a load, or after teardown,
        // the call does nothing.
        if (mCreativeAdapter != null) {
            mCreativeAdapter.showDirectAd();
        }
    }

    @Override
    public void onLoadedAd(CreativeAdapter adapter) {
        mReady = true;
    }

    @Override
    public void onFailedToLoadAd(CreativeAdapter adapter, String error) {
        AdLog.e(LOG_TAG, error);
        destroyCreativeAdapter();
    }

    @Override
    public void onDisplayedDirectAd(CreativeAdapter adapter) {
        AdLog.d(LOG_TAG, "Rewarded ad displayed in slot " + mParams.mSlotName);
    }

    @Override
    public void onFailedToDisplayDirectAd(CreativeAdapter adapter) {
        AdLog.e(LOG_TAG, "Rewarded ad failed to display in slot " + mParams.mSlotName);
        destroyCreativeAdapter();
    }

    @Override
    public void onDirectAdClosed(CreativeAdapter adapter) {
        destroyCreativeAdapter();
    }

    @Override
    public void onIncentivizedAdCredit() {
        // mLineItem is assigned before the adapter is created, so it is already set whenever an
        // adapter can call back.
        mParams.mIncentivizedCreditQueue.add(new IncentivizedCredit(mParams.mSlotName, mLineItem.getId()));
    }

    private void destroyCreativeAdapter() {
        // Cleared before the null check so that readiness drops even when no adapter exists.
        mReady = false;
        if (mCreativeAdapter != null) {
            mCreativeAdapter.destroyAd();
            // Nulling the field turns a later showAd into a no-op and makes a second teardown
            // harmless.
            mCreativeAdapter = null;
        }
    }
}
