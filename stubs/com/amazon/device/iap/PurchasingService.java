/*
 * All state is static and survives from test to test until a listener comes from another
 * application context; sRequests never resets, so request ids keep counting across stores. Each
 * call works out its answer at once and posts it to the main looper, so the listener hears nothing
 * until that looper is idled.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon's in-app purchasing service. It keeps one app's store: a catalogue that is
 * empty until a test's own addProduct call, the SKUs a test's own pay call paid for, and the
 * receipts the user owns. Answers reach the listener on the main looper; calls are logged under
 * tag "AmazonIap". A listener registered from another application starts a new store.
 */
public class PurchasingService {
    private static final String TAG = "AmazonIap";
    private static Context sApp;
    private static PurchasingListener sListener;
    private static UserData sUser;
    private static Map<String, Product> sCatalogue = new HashMap<String, Product>();
    private static Set<String> sPaid = new HashSet<String>();
    private static List<Receipt> sOwned = new ArrayList<Receipt>();
    private static int sUpdatesSent;
    private static int sRequests;

    public static void registerListener(Context context, PurchasingListener listener) {
        Log.i(TAG, "registerListener");
        if (sApp != context.getApplicationContext()) {
            sApp = context.getApplicationContext();
            sUser = new UserData(sApp.getPackageName() + ".user");
            sCatalogue.clear();
            sPaid.clear();
            sOwned.clear();
            sUpdatesSent = 0;
        }
        sListener = listener;
    }

    /** Test hook: puts a product into the catalogue. */
    public static void addProduct(Product product) {
        sCatalogue.put(product.getSku(), product);
    }

    /** Test hook: the user pays for the SKU, so buying it succeeds. */
    public static void pay(String sku) {
        sPaid.add(sku);
    }

    public static RequestId getUserData() {
        RequestId id = newRequest("getUserData");
        answer(() -> sListener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL)));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        RequestId id = newRequest("getProductData " + skus);
        Map<String, Product> found = new HashMap<String, Product>();
        Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (sCatalogue.containsKey(sku)) {
                found.put(sku, sCatalogue.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        answer(() -> sListener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable)));
        return id;
    }

    public static RequestId purchase(String sku) {
        RequestId id = newRequest("purchase " + sku);
        Receipt receipt = null;
        PurchaseResponse.RequestStatus status;
        if (!sCatalogue.containsKey(sku)) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (!sPaid.contains(sku)) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else {
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
            receipt = new Receipt("receipt-" + id, sku);
            sOwned.add(receipt);
        }
        PurchaseResponse response = new PurchaseResponse(id, status, receipt, sUser);
        answer(() -> sListener.onPurchaseResponse(response));
        return id;
    }

    /** Gives the owned receipts not yet sent (all of them after a reset), two a page. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = newRequest("getPurchaseUpdates " + reset);
        if (reset) {
            sUpdatesSent = 0;
        }
        int end = Math.min(sOwned.size(), sUpdatesSent + 2);
        List<Receipt> page = new ArrayList<Receipt>(sOwned.subList(sUpdatesSent, end));
        sUpdatesSent = end;
        boolean hasMore = end < sOwned.size();
        answer(() -> sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, sUser, page, hasMore)));
        return id;
    }

    /**
     * Only logs: the receipt stays in sOwned and keeps coming back in purchase updates, whereas
     * Amazon's service reports the fulfillment to Amazon.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Log.i(TAG, "notifyFulfillment " + receiptId + " " + result);
    }

    private static RequestId newRequest(String call) {
        Log.i(TAG, call);
        return RequestId.fromString("request-" + (++sRequests));
    }

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
