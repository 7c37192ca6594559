/*
 * Sends every ad engine call through post. post adds the app id and serializes the request on the
 * caller's thread. It then runs the HTTP exchange on the handler thread and passes the parsed
 * answer, or null, to the listener on the main looper. Line-item requests snapshot the global
 * context parameters at call time. completeActivity reduces the answer to success or failure.
 * Requests share one handler thread, so they run one at a time, in call order.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The ad engine over HTTP: each request is a POST of JSON carrying the app id, sent on the
 * factory's handler thread and answered on the main looper.
 */
class DefaultAdRemoteService extends BaseAdService implements AdRemoteService {
    private static final String LOG_TAG = DefaultAdRemoteService.class.getSimpleName();
    /**
     * This is the meta-data key in the application's manifest that holds the ad engine's URL.
     */
    private static final String AD_ENGINE_URL = "com.meldelix.sdk.mobileads.AdEngineUrl";
    /**
     * Added to every request body under "appId".
     */
    private final String mAppId;
    /**
     * post uses this thread's looper, so the thread must be started before any request; getLooper
     * returns null for a thread that has not started.
     */
    final HandlerThread mHandlerThread;
    /**
     * Keyed by parameter name; adding an existing key replaces its value.
     */
    private final Map<String, String> mGlobalContextParameters = new HashMap<String, String>();
    /**
     * Null until start reads the manifest or an override is set. An override set before start
     * wins, and one set after start replaces the manifest's value.
     */
    private String mAdEngineUrl;

    DefaultAdRemoteService(String appId, HandlerThread handlerThread) {
        mAppId = appId;
        mHandlerThread = handlerThread;
    }

    /**
     * Reads the ad engine's URL from the manifest meta-data, unless an override is set.
     */
    @Override
    public void start(Context context, AdsDelegate delegate) {
        super.start(context, delegate);
        if (mAdEngineUrl == null) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                // metaData is null when the manifest declares none, and the URL then stays null.
                mAdEngineUrl = (ai.metaData == null ? null : ai.metaData.getString(AD_ENGINE_URL));
            } catch (PackageManager.NameNotFoundException e) {
                // The URL stays null, so every later request fails in post's catch and answers
                // null.
                AdLog.e(LOG_TAG, "Ad engine URL is not defined in the Android Manifest!");
            }
        }
    }

    @Override
    public void setAdEngineUrlOverride(String requestUrlOverride) {
        mAdEngineUrl = requestUrlOverride;
    }

    @Override
    public void addGlobalContextParameter(String key, AdTargetingValue adTargetingValue) {
        mGlobalContextParameters.put(key, adTargetingValue.getValue());
    }

    @Override
    public void removeGlobalContextParameter(String key) {
        mGlobalContextParameters.remove(key);
    }

    @Override
    public void removeAllGlobalContextParameters() {
        mGlobalContextParameters.clear();
    }

    @Override
    public void requestLineItem(String slotName, ResponseListener listener) {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("slot", slotName);
        // A copy taken now, so the request carries the parameters as they stand at this call.
        request.put("context", new HashMap<String, String>(mGlobalContextParameters));
        post("lineItem", request, listener);
    }

    @Override
    public void completeActivity(Context context, final IncentivizedCredit incentivizedCredit,
                                 final CompleteActivityListener completeActivityListener) {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("slot", incentivizedCredit.getSlotName());
        request.put("lineItemId", incentivizedCredit.getLineItemId());
        // Success means any non-null response; a failed request and an empty answer both count as
        // failure.
        post("completeActivity", request, response ->
                completeActivityListener.onCompleteActivity(incentivizedCredit, response != null));
    }

    /**
     * POSTs the request, with the app id, to the path under the ad engine's URL.
     *
     * @param listener hears the answer on the main looper; may be null
     */
    void post(final String path, Map<String, Object> request, final ResponseListener listener) {
        // Writes into the caller's map, and replaces any existing "appId" key.
        request.put("appId", mAppId);
        // The body and URL are captured on the caller's thread, so later changes to parameters or
        // the override never alter a request already queued.
        final String body = new JSONObject(request).toString();
        final String adEngineUrl = mAdEngineUrl;
        // Every call posts to the same looper, so requests run one at a time, in the order they
        // were posted.
        new Handler(mHandlerThread.getLooper()).post(() -> {
            JSONObject response = null;
            try {
                // The path resolves relative to the base: a base ending in /v1/ with path config
                // gives /v1/config, but a base ending in /v1 gives /config, because the last
                // segment is replaced.
                HttpURLConnection connection = (HttpURLConnection) new URL(new URL(adEngineUrl), path).openConnection();
                // With output enabled, HttpURLConnection sends the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
                // The \A delimiter makes next() return the whole stream as one token; an empty
                // stream has no token, and the answer becomes an empty string.
                try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                    String answer = (in.hasNext() ? in.next() : "");
                    // An empty body gives null. A non-JSON body, or an HTTP error status (which
                    // makes getInputStream throw), is caught and also gives null.
                    response = (answer.isEmpty() ? null : new JSONObject(answer));
                }
            } catch (Exception e) {
                AdLog.e(LOG_TAG, "Request " + path + " to the ad engine failed: " + e);
            }
            final JSONObject answer = response;
            // Whenever a listener was given, it is called exactly once, with success or failure,
            // always on the main looper.
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(answer));
            }
        });
    }
}
