/*
 * Contract of the ad engine client. It keeps global context parameters to send with requests, can
 * be pointed at another URL, reports completed incentivized activities, and answers line-item
 * requests asynchronously through ResponseListener.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

import org.json.JSONObject;

/**
 * The ad engine, the ads SDK's server.
 */
public interface AdRemoteService extends AdService {
    /**
     * An answer of the ad engine, on the main looper: null when there is none or the request failed.
     */
    interface ResponseListener {
        /**
         * Callers must check for null before reading, since failure and an empty answer both
         * arrive as null.
         */
        void onResponse(JSONObject response);
    }

    void addGlobalContextParameter(String key, AdTargetingValue adTargetingValue);

    void removeGlobalContextParameter(String key);

    void removeAllGlobalContextParameters();

    void setAdEngineUrlOverride(String requestUrlOverride);

    void completeActivity(Context context, IncentivizedCredit incentivizedCredit, CompleteActivityListener completeActivityListener);

    /**
     * Asks for the line item that fills the slot, sending the global context parameters.
     */
    void requestLineItem(String slotName, ResponseListener listener);
}
