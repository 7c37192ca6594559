/*
 * Binds the Play billing service once, in startup, and keeps its proxy in mService, which the
 * connection callback sets and clears. fetchItemInfo, restorePurchases and finishPurchase call
 * through service() and checked(), so an unbound service or a nonzero response code becomes an
 * exception and then an error message. A purchase takes two steps: startPurchase launches the buy
 * screen and remembers the request id and SKU, then handleResult reports the outcome using those
 * remembered values. Every reported purchase records its token by SKU, and finishPurchase later
 * consumes that token.
 */
package com.meldelix.economy;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store backend for Google Play through its billing service (in-app billing API 3). Every result
 * goes back as a string map through sendUnityMessage; no method returns purchase data directly.
 */
public class MeldelixEconomyGoogleImpl extends MeldelixEconomy {
    private static final int API_VERSION = 3;
    /**
     * The request code of the purchase screen; handleResult takes only results with this code.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    /**
     * Also used when the result intent is null, so a missing intent counts as a cancel rather than
     * a failure.
     */
    private static final int RESULT_USER_CANCELED = 1;
    /**
     * fetchItemInfo and restorePurchases query both types, in this order.
     */
    private static final String[] ITEM_TYPES = { "inapp", "subs" };
    /**
     * Null until onServiceConnected runs, and null again after a disconnect; any call made right
     * after startup still sees null, because binding is asynchronous.
     */
    private IInAppBillingService mService;
    /**
     * True only when the service answered isBillingSupported for inapp with 0. Subscriptions are
     * gated by the same inapp check.
     */
    private boolean mBillingSupported = false;
    /**
     * Set when the bind is requested; nothing shown resets it, so startup binds at most once per
     * instance.
     */
    private boolean mHasStarted = false;
    /**
     * Only one purchase is tracked. A second startPurchase before the first result arrives
     * overwrites these fields, and the first result is then reported with the second request's id
     * and SKU.
     */
    private String mPurchaseRequestId;
    private String mPurchaseItemSku;
    /**
     * The purchase token last reported for each SKU, which finishPurchase consumes.
     */
    private Map<String, String> mItemSkuToPurchaseToken = new HashMap<String, String>();
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            logDebug("onServiceConnected");
            mService = IInAppBillingService.Stub.asInterface(binder);
            try {
                // A remote exception or a null proxy leaves billing marked as unsupported, which
                // startPurchase checks.
                mBillingSupported = mService != null
                        && mService.isBillingSupported(API_VERSION, getContext().getPackageName(), "inapp") == 0;
            } catch (Exception e) {
                logError("isBillingSupported failed", e);
                mBillingSupported = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logDebug("onServiceDisconnected");
            // After this, service() throws and startPurchase refuses until the service connects
            // again; mBillingSupported keeps its last value.
            mService = null;
        }
    };

    public MeldelixEconomyGoogleImpl(final Context context) {
        super(context);
    }

    @Override
    public synchronized void startup() {
        // This guard stops repeated startup() calls from binding the billing service again.
        if (!mHasStarted) {
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // setPackage makes the intent explicit, which bindService requires from Android 5.0
            // on.
            intent.setPackage("com.android.vending");
            getContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            mHasStarted = true;
        }
    }

    @Override
    public void fetchItemInfo(String itemSkus) {
        logDebug("fetchItemInfo. itemSku=" + itemSkus);
        Map<String, String> messageMap = new HashMap<String, String>();
        Map<String, String> messageItems = new HashMap<String, String>();
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST",
                new ArrayList<String>(new HashSet<String>(Arrays.asList(itemSkus.split("\\s*,\\s*")))));
        try {
            for (String itemType : ITEM_TYPES) {
                // One query per item type; checked turns a nonzero response code into an
                // exception, which the catch below handles.
                Bundle skuDetails = checked(service().getSkuDetails(API_VERSION, getContext().getPackageName(), itemType, query));
                // A missing DETAILS_LIST, or a details entry without price, title, description or
                // productId, also throws and is caught the same way.
                for (String details : skuDetails.getStringArrayList("DETAILS_LIST")) {
                    JSONObject product = new JSONObject(details);
                    Map<String, String> itemObject = new HashMap<String, String>();
                    itemObject.put("localizedPrice", product.getString("price"));
                    itemObject.put("localizedName", product.getString("title"));
                    itemObject.put("localizedDescription", product.getString("description"));
                    // Each value is itself JSON text, so ITEM_SKUS holds JSON whose values are
                    // strings of JSON, keyed by productId.
                    messageItems.put(product.getString("productId"), new JSONObject(itemObject).toString());
                }
            }
        } catch (Exception e) {
            // As on Amazon, a failure still answers, with an empty JSON object under ITEM_SKUS.
            logError("fetchItemInfo failed", e);
            // Clearing makes the answer all or nothing: a subs failure also discards inapp items
            // that were already read.
            messageItems.clear();
        }
        // Always sent, so the caller hears back once per fetchItemInfo call, whether it got items
        // or failed.
        messageMap.put(ITEM_SKUS, new JSONObject(messageItems).toString());
        sendUnityMessage(ON_ITEM_INFO_FETCH_COMPLETED, messageMap);
    }

    @Override
    public void purchase(String itemSku, String purchaseRequestId, String itemName, final Object activity, final String developerData) {
        startPurchase("inapp", itemSku, purchaseRequestId, activity, developerData);
    }

    @Override
    public void purchaseSubscription(String itemSku, String purchaseRequestId, String itemName, final Object activity, final String developerData) {
        startPurchase("subs", itemSku, purchaseRequestId, activity, developerData);
    }

    /**
     * Starts Google Play's purchase screen for result on the activity, which is passed as
     * applicationUserID; the result comes back through handleResult.
     */
    private void startPurchase(String itemType, String itemSku, String purchaseRequestId, Object activity, String developerData) {
        logDebug("purchase. itemSku=" + itemSku + " type=" + itemType);
        if (mService == null || !mBillingSupported) {
            logDebug("purchase. billing not supported");
            // Refused before the request id and SKU are remembered, so an earlier purchase's
            // values stay in place.
            sendUnityErrorMessage(ON_PURCHASE_ERROR,
                    "BillingNotSupported",
                    "Billing is not supported");
            return;
        }
        // Set before getBuyIntent, so the errors sent below through sendPurchaseErrorMessage carry
        // this request's id and SKU.
        mPurchaseRequestId = purchaseRequestId;
        mPurchaseItemSku = itemSku;
        try {
            Bundle buyIntent = mService.getBuyIntent(API_VERSION, getContext().getPackageName(), itemSku, itemType, developerData);
            int responseCode = buyIntent.getInt("RESPONSE_CODE");
            if (responseCode != 0) {
                sendPurchaseErrorMessage(String.valueOf(responseCode), "getBuyIntent failed");
                return;
            }
            // A null BUY_INTENT, or an activity argument that is not an Activity, throws here and
            // is reported as UnknownError.
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            ((Activity) activity).startIntentSenderForResult(pendingIntent.getIntentSender(),
                    PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            logError("purchase failed", e);
            sendPurchaseErrorMessage("UnknownError", "An unknown error occurred: " + e);
            return;
        }
        // Reached only once the buy screen has launched; TRACKING_ID carries the developerData
        // that was also passed to getBuyIntent.
        Map<String, String> messageMap = new HashMap<String, String>();
        messageMap.put(REQUEST_ID, purchaseRequestId);
        messageMap.put(ITEM_SKU, itemSku);
        messageMap.put(TRACKING_ID, developerData);
        sendUnityMessage(ON_PURCHASE_INITIATED, messageMap);
    }

    /**
     * Takes the purchase screen's result.
     *
     * @return false when the request code is not the purchase's
     */
    boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Other request codes return false, so the caller can pass the result on elsewhere.
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        // A null intent gives code 1 (cancel). A missing RESPONSE_CODE extra defaults to 0, so
        // success then depends on resultCode alone.
        int responseCode = (data == null ? RESULT_USER_CANCELED : data.getIntExtra("RESPONSE_CODE", 0));
        logDebug("handleResult. resultCode=" + resultCode + " responseCode=" + responseCode);
        // RESULT_OK with code 0 is a success. RESULT_CANCELED, or code 1 with any result, is a
        // cancel. RESULT_OK with code 7 is an error sent as "7".
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            try {
                // Missing or malformed purchase data throws inside sendPurchaseSuccessMessage and
                // is reported as ServerCommunicationError instead.
                sendPurchaseSuccessMessage(mPurchaseRequestId,
                        data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } catch (Exception e) {
                logError("handleResult: invalid purchase data", e);
                sendPurchaseErrorMessage("ServerCommunicationError", "Invalid purchase data");
            }
        } else if (resultCode == Activity.RESULT_CANCELED || responseCode == RESULT_USER_CANCELED) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(REQUEST_ID, mPurchaseRequestId);
            map.put(ITEM_SKU, mPurchaseItemSku);
            sendUnityMessage(ON_PURCHASE_CANCELLED, map);
        } else {
            sendPurchaseErrorMessage(String.valueOf(responseCode), "The purchase failed");
        }
        return true;
    }

    /**
     * Reports every purchase the user owns, following continuation tokens.
     */
    @Override
    public void restorePurchases() {
        logDebug("restorePurchases");
        // Sent first. After that, exactly one of the completed or error messages follows, though
        // success messages for earlier pages may already have been sent before an error.
        sendUnityMessage(ON_PURCHASE_RESTORE_INITIATED);
        try {
            for (String itemType : ITEM_TYPES) {
                // A null token asks for the first page; each page's continuation token asks for
                // the next, until a page returns none.
                String continuationToken = null;
                do {
                    Bundle purchases = checked(service().getPurchases(API_VERSION, getContext().getPackageName(), itemType, continuationToken));
                    List<String> purchaseData = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    List<String> signatures = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    for (int i = 0; i < purchaseData.size(); i++) {
                        // A null request id marks a restored purchase rather than a requested one.
                        // Each one also records its token, ready for finishPurchase.
                        sendPurchaseSuccessMessage(null, purchaseData.get(i), signatures.get(i));
                    }
                    continuationToken = purchases.getString("INAPP_CONTINUATION_TOKEN");
                } while (continuationToken != null);
            }
            // Reached only when every page of both item types succeeded.
            sendUnityMessage(ON_PURCHASE_RESTORE_COMPLETED);
        } catch (Exception e) {
            logError("restorePurchases failed", e);
            sendUnityErrorMessage(ON_PURCHASE_RESTORE_ERROR,
                    "FailedToRestore",
                    "An unknown error occurred while trying to restore");
        }
    }

    /**
     * CONSUME_SUCCESS consumes the purchase last reported for the SKU; other codes are logged.
     */
    @Override
    public void finishPurchase(String itemSku, int resultCode) {
        logDebug("finishPurchase. itemSku=" + itemSku + " result=" + resultCode);
        if (resultCode != CONSUME_SUCCESS) {
            logError("finishPurchase: unsupported result=" + resultCode);
            return;
        }
        try {
            // remove takes the token out, so a second finishPurchase for the same SKU finds no
            // token. The response code is only logged, never sent to Unity.
            int response = service().consumePurchase(API_VERSION, getContext().getPackageName(), mItemSkuToPurchaseToken.remove(itemSku));
            logDebug("finishPurchase. consumePurchase response=" + response);
        } catch (Exception e) {
            logError("finishPurchase failed", e);
        }
    }

    /**
     * Only logs; nothing is sent to the store for this call.
     */
    @Override
    public void closePurchase(final String productId, final String purchaseToken, final String skuDetails, final String developerData) {
        logDebug("closePurchase. productId=" + productId + " purchaseToken=" + purchaseToken + " skuDetails=" + skuDetails + " developerData=" + developerData);
    }

    /**
     * Throws instead of returning null, so callers inside try blocks turn an unbound service into
     * their own error message.
     */
    private IInAppBillingService service() {
        if (mService == null) {
            throw new IllegalStateException("The billing service is not bound");
        }
        return mService;
    }

    /**
     * A response code of 0 passes through; any other code throws, carrying that code in the
     * message.
     */
    private static Bundle checked(Bundle response) {
        if (response.getInt("RESPONSE_CODE") != 0) {
            throw new IllegalStateException("Billing response " + response.getInt("RESPONSE_CODE"));
        }
        return response;
    }

    /**
     * Needs productId, purchaseToken, orderId and purchaseTime in the purchase JSON. The token is
     * recorded before orderId and purchaseTime are read, so if either is missing the token stays
     * recorded although no success message is sent.
     */
    private void sendPurchaseSuccessMessage(final String requestId, final String purchaseData, final String signature) throws JSONException {
        JSONObject purchase = new JSONObject(purchaseData);
        String itemSku = purchase.getString("productId");
        mItemSkuToPurchaseToken.put(itemSku, purchase.getString("purchaseToken"));
        Map<String, String> map = new HashMap<String, String>();
        map.put(REQUEST_ID, requestId);
        map.put(ITEM_SKU, itemSku);
        map.put(TRANSACTION_ID, purchase.getString("orderId"));
        map.put(PURCHASE_TOKEN, purchase.getString("purchaseToken"));
        map.put(SIGNED_DATA, purchaseData);
        map.put(SIGNATURE, signature);
        // purchaseTime is taken as milliseconds since the epoch to build the Date.
        map.put(DATE, dateToISO8601(new Date(purchase.getLong("purchaseTime"))));
        sendUnityMessage(ON_PURCHASE_SUCCESS, map);
    }

    private void sendPurchaseErrorMessage(final String errorCode, final String errorMessage) {
        Map<String, String> map = new HashMap<String, String>();
        // Uses the remembered values, so the message describes the most recent startPurchase.
        map.put(REQUEST_ID, mPurchaseRequestId);
        map.put(ITEM_SKU, mPurchaseItemSku);
        map.put(ERROR_CODE, errorCode);
        map.put(ERROR_MESSAGE, errorMessage);
        sendUnityMessage(ON_PURCHASE_ERROR, map);
    }
}
