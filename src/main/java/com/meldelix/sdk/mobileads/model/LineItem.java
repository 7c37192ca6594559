/*
 * Parses the ad engine's line item JSON into an immutable id, adapter class name and content
 * holder. The nested AdSlotType enum lists the slot kinds; this class never reads it.
 */
package com.meldelix.sdk.mobileads.model;

import org.json.JSONObject;

/**
 * An ad that the ad engine serves for a slot: its id, the creative adapter class that shows it,
 * and its content.
 */
public class LineItem {
    public enum AdSlotType {
        Banner, Prestitial, Interstitial, Rewarded, Incentivized, XPromoNewsTab, XPromoTicker, XPromoChiclet
    }

    private final String mId;
    private final String mAdapterClassName;
    private final Content mContent;

    /**
     * @param json the engine's line item: {"id", "adapter", "content": {"vic"}}
     */
    public LineItem(JSONObject json) {
        // optString returns a default instead of throwing when a key is missing, so a sparse
        // object still builds a LineItem.
        mId = json.optString("id");
        mAdapterClassName = json.optString("adapter");
        JSONObject content = json.optJSONObject("content");
        // Whether "content" is missing or is not an object, a Content is still made, so getContent
        // never returns null.
        mContent = new Content(content == null ? "" : content.optString("vic"));
    }

    public String getId() {
        return mId;
    }

    public String getAdapterClassName() {
        return mAdapterClassName;
    }

    public Content getContent() {
        return mContent;
    }

    public static class Content {
        private final String mVic;

        Content(String vic) {
            mVic = vic;
        }

        public String getVic() {
            return mVic;
        }
    }
}
