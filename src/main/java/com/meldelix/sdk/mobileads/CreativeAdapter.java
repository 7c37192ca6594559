/*
 * The base of creative adapters, each created by reflection from the class name a line item
 * carries. A caller loads with loadAd, then shows the ad in a container or directly, and learns
 * the outcome through the delegate. destroyAd drops this base's references to the delegate and the
 * report service.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Loads and shows the creative of one line item, telling its delegate what becomes of it.
 */
public abstract class CreativeAdapter {
    private static final String LOG_TAG = CreativeAdapter.class.getSimpleName();
    protected CreativeAdapterDelegate mDelegate;
    protected AdReportService mReportService;

    /**
     * The line item is not stored here; subclasses read what they need in their own constructors.
     */
    protected CreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService) {
        mDelegate = delegate;
        mReportService = reportService;
    }

    public abstract void loadAd(Activity activity);

    public abstract void showAd(AdContainer adContainer);

    public abstract void showDirectAd();

    public void destroyAd() {
        mDelegate = null;
        mReportService = null;
    }

    /**
     * Makes the adapter class that the line item names, through its constructor
     * (LineItem, CreativeAdapterDelegate, AdReportService, HashMap).
     *
     * @return the adapter, or null when it can't be made
     */
    public static CreativeAdapter create(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService,
                                         HashMap<String, AdService> adServices) {
        try {
            // getDeclaredConstructor also finds non-public constructors, and setAccessible lets
            // newInstance call them, as with BaseFuseCreativeAdapter's package-private one.
            Constructor<?> constructor = Class.forName(lineItem.getAdapterClassName()).getDeclaredConstructor(
                    LineItem.class, CreativeAdapterDelegate.class, AdReportService.class, HashMap.class);
            constructor.setAccessible(true);
            return (CreativeAdapter) constructor.newInstance(lineItem, delegate, reportService, adServices);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Cannot make creative adapter " + lineItem.getAdapterClassName() + ": " + e);
            return null;
        }
    }
}
