/*
 * Gives Fuse creative adapters the line item's content and the FuseService found among the ad
 * services. Subclasses keep this constructor shape, because CreativeAdapter.create looks it up by
 * reflection.
 */
package com.meldelix.fuseintegration;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdService;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.HashMap;

/**
 * The base of the creative adapters that show Fuse ads.
 */
public abstract class BaseFuseCreativeAdapter extends CreativeAdapter {
    /**
     * The FuseService among the ad services, or null when there is none.
     */
    protected FuseService mFuseService;
    protected LineItem.Content mContent;

    BaseFuseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService,
                            HashMap<String, AdService> adServices) {
        super(ad, delegate, reportService);
        mContent = ad.getContent();
        if (adServices != null) {
            // When more than one service is a FuseService, the last one iterated wins, and HashMap
            // order is not fixed.
            for (AdService adService : adServices.values()) {
                if (adService instanceof FuseService) {
                    mFuseService = (FuseService) adService;
                }
            }
        }
    }
}
