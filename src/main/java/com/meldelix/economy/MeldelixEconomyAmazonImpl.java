/*
 * Bridges Amazon's in-app purchasing service to Unity messages. Public calls such as purchase,
 * restorePurchases and fetchItemInfo start asynchronous PurchasingService requests. The anonymous
 * PurchasingListener receives the responses and turns each one into a string map or JSON payload
 * passed to sendUnityMessage. The listener is registered in the constructor, so purchase responses
 * can arrive before the economy reports itself initialized; those are buffered and replayed once
 * by startup. A request-id-to-SKU map lets purchase errors name their SKU, and mIsRestoring tracks
 * a restore that may span several paged responses.
 */
package com.meldelix.economy;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MeldelixEconomyAmazonImpl extends MeldelixEconomy {
    /**
     * Set when a restore request is made and cleared when its last page arrives or it fails; while
     * it is set, a caller's restorePurchases is rejected.
     */
    private boolean mIsRestoring = false;
    /**
     * Starts true, so purchases are attempted before any user-data response arrives; each
     * user-data response overwrites it.
     */
    private boolean mBillingSupported = true;
    /**
     * Guards startup so its work runs once.
     */
    private boolean mHasStarted = false;
    /**
     * Purchase responses received while isInitialized() is false, keyed by request id; a second
     * response with the same id replaces the first. startup drains the map.
     */
    private Map<RequestId, PurchaseResponse> mPendingPurchaseResponses = new HashMap<RequestId, PurchaseResponse>();
    /**
     * Filled by purchase and read when a purchase response reports an error, so the error message
     * can carry the SKU.
     */
    private Map<RequestId, String> mRequestIdToItemSkuMap = new HashMap<RequestId, String>();
    private PurchasingListener purchasingListener = new PurchasingListener() {
        @Override
        public void onUserDataResponse(final UserDataResponse response) {
            logDebug("onUserDataResponse");
            mBillingSupported = (response != null && response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL);
        }

        @Override
        public void onProductDataResponse(final ProductDataResponse response) {
            logDebug("onProductDataResponse");
            Map<String, String> messageMap = new HashMap<String, String>();
            Map<String, String> messageItems = new HashMap<String, String>();

            // Failure still sends the completion message, with itemSkus set to an empty JSON
            // object "{}", so the receiver always gets an answer.
            if (response == null || response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
                logDebug("onProductDataResponse: invalid response");

                JSONObject data = new JSONObject(messageItems);
                messageMap.put(ITEM_SKUS, data.toString());

                sendUnityMessage(ON_ITEM_INFO_FETCH_COMPLETED, messageMap);
            } else {
                final Set<String> unavailableSKUs = response.getUnavailableSkus();
                for (final Product product : response.getProductData().values()) {
                    if (unavailableSKUs.contains(product.getSku())) {
                        logError("onProductDataResponse: unavailable sku=" + product.getSku());
                    } else {
                        Map<String, String> itemObject = new HashMap<String, String>();
                        itemObject.put("localizedPrice", product.getPrice());
                        itemObject.put("localizedName", product.getTitle());
                        itemObject.put("localizedDescription", product.getDescription());

                        // Each product is encoded to a JSON string first, so the final itemSkus
                        // value is a JSON object whose values are strings, for example
                        // {"sku1":"{\"localizedPrice\":\"$0.99\"}"}, and it must be parsed twice.
                        JSONObject jsonObject = new JSONObject(itemObject);
                        messageItems.put(product.getSku(), jsonObject.toString());
                    }
                }

                JSONObject data = new JSONObject(messageItems);
                logDebug("onProductDataResponse. data=" + data.toString());
                messageMap.put(ITEM_SKUS, data.toString());

                sendUnityMessage(ON_ITEM_INFO_FETCH_COMPLETED, messageMap);
            }
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse response) {
            logDebug("onPurchaseResponse");
            // Responses that arrive before initialization are only stored here; startup later
            // passes them to processPurchaseResponse.
            if (!isInitialized()) {
                logDebug("Pending Purchase received: " + response);
                PurchaseResponse oldResponse = mPendingPurchaseResponses.put(response.getRequestId(), response);
                if (oldResponse != null) {
                    logWarn("Pending purchase response being overwritten: " + oldResponse);
                }
            } else if (response == null) {
                logDebug("onPurchaseResponse: invalid response");

                // Without a response there is no request id or SKU, so the string "Unknown" stands
                // in for both.
                sendPurchaseErrorMessage(RequestId.fromString("Unknown"),
                        "Unknown",
                        "ServerCommunicationError",
                        "Response was null");
            } else {
                processPurchaseResponse(response);
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            logDebug("onPurchaseUpdatesResponse");

            // Only a null response or a FAILED status counts as a failed restore; clearing the
            // flag lets a new restore start.
            if (response == null || response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.FAILED) {
                logDebug("onPurchaseUpdatesResponse: invalid response");

                mIsRestoring = false;
                sendUnityErrorMessage(ON_PURCHASE_RESTORE_ERROR,
                        "FailedToRestore",
                        "An unknown error occurred while trying to restore");
            } else {
                // Each restored receipt is reported like a purchase, either as a success or as a
                // cancellation.
                for (Receipt receipt : response.getReceipts()) {
                    processReceipt(response.getRequestId(), response.getUserData().getUserId(), receipt);
                }

                // Further pages are requested with ignoreOngoingRestore true so the restoring flag
                // does not block them; each page request also sends another restore-initiated
                // message.
                if (response.hasMore()) {
                    restorePurchases(true);
                } else {
                    mIsRestoring = false;
                    sendUnityMessage(ON_PURCHASE_RESTORE_COMPLETED);
                }
            }
        }
    };

    /**
     * Creates the Amazon implementation and registers its purchasing listener.
     *
     * @param context - the context the purchasing listener is registered with
     */
    public MeldelixEconomyAmazonImpl(final Context context) {
        super(context);
        // Because registration happens here rather than in startup, purchase responses can arrive
        // early, which is why they are buffered.
        PurchasingService.registerListener(context, purchasingListener);
    }

    @Override
    public synchronized void startup() {
        if (!mHasStarted) {
            PurchasingService.getUserData();

            if (!mPendingPurchaseResponses.isEmpty()) {
                for (PurchaseResponse response : mPendingPurchaseResponses.values()) {
                    processPurchaseResponse(response);
                }
                // Clearing after the replay keeps any response from being processed twice.
                mPendingPurchaseResponses.clear();
            }

            mHasStarted = true;
        }
    }

    @Override
    public void purchaseSubscription(String itemSku, String variantCode, String additionalProperties, final Object activity, final String trackingId) {
        // Subscriptions go through the same PurchasingService.purchase call as other items.
        purchase(itemSku, variantCode, additionalProperties, activity, trackingId);
    }

    @Override
    public void purchase(String itemSku, String variantCode, String additionalProperties, final Object activity, final String trackingId) {
        logDebug("purchase. itemSku=" + itemSku);
        if (!mBillingSupported) {
            logDebug("purchase. billing not supported");
            // No request is made in this case, so the error carries no request id or SKU.
            sendUnityErrorMessage(ON_PURCHASE_ERROR,
                    "BillingNotSupported",
                    "Billing is not supported");
        } else {
            // The returned request id is the only link between this call and the later
            // onPurchaseResponse, so it is recorded with the SKU before the initiated message is
            // sent.
            RequestId requestId = PurchasingService.purchase(itemSku);
            mRequestIdToItemSkuMap.put(requestId, itemSku);

            Map<String, String> messageMap = new HashMap<String, String>();
            messageMap.put(REQUEST_ID, requestId.toString());
            messageMap.put(ITEM_SKU, itemSku);
            messageMap.put(VARIANT_CODE, variantCode);
            messageMap.put(ADDITIONAL_PROPERTIES, additionalProperties);
            messageMap.put(TRACKING_ID, trackingId);
            sendUnityMessage(ON_PURCHASE_INITIATED, messageMap);
        }
    }

    @Override
    public void closePurchase(final String transactionIdentifier, final String notificationId, final String signedData, final String signature) {
        // Only logs its arguments; fulfillment is reported to Amazon in finishPurchase.
        logDebug("closePurchase. transactionIdentifier=" + transactionIdentifier + " notificationId=" + notificationId + " signedData=" + signedData + " signature=" + signature);
    }

    @Override
    public void finishPurchase(String receiptId, int resultCode) {
        logDebug("finishPurchase. receiptId=" + receiptId + " result=" + resultCode);

        // Maps the shared consume codes to Amazon fulfillment results: 0 gives FULFILLED and 1
        // gives UNAVAILABLE. Any other code, including CONSUME_FAILURE (2), is only logged, and
        // Amazon is not notified.
        switch (resultCode) {
            case CONSUME_SUCCESS:
                PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
                break;

            case CONSUME_UNAVAILABLE:
                PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.UNAVAILABLE);
                break;

            default:
                logError("finishPurchase: unsupported result=" + resultCode);
                break;
        }
    }

    @Override
    public void restorePurchases() {
        // A caller's restore respects an ongoing restore and fails with an error instead of
        // starting a second one.
        restorePurchases(false);
    }

    @Override
    public void fetchItemInfo(String itemSkus) {
        logDebug("fetchItemInfo. itemSku=" + itemSkus);
        // Splits on commas with any surrounding whitespace. For example, "gem_a , gem_b,gem_a"
        // gives gem_a, gem_b, gem_a, and the HashSet drops the duplicate. Whitespace before the
        // first SKU or after the last is kept, and an empty string yields one empty SKU.
        List<String> skuList = Arrays.asList(itemSkus.split("\\s*,\\s*"));
        PurchasingService.getProductData(new HashSet<String>(skuList));
    }

    private void restorePurchases(final boolean ignoreOngoingRestore) {
        logDebug("restorePurchases. ignoreOngoignRestore=" + ignoreOngoingRestore);
        if (mIsRestoring && !ignoreOngoingRestore) {
            sendUnityErrorMessage(ON_PURCHASE_RESTORE_ERROR,
                    "FailedToRestore",
                    "A restore is already in progress");
        } else {
            mIsRestoring = true;
            // With reset false, the service returns the updates since the previous call, so each
            // hasMore follow-up continues from the last page.
            PurchasingService.getPurchaseUpdates(false);
            sendUnityMessage(ON_PURCHASE_RESTORE_INITIATED);
        }
    }

    private void processPurchaseResponse(final PurchaseResponse response) {
        logDebug("processPurchaseResponse: status=" + response.getRequestStatus());

        switch (response.getRequestStatus()) {
            case FAILED:
                // Error statuses look up the SKU recorded by purchase, and a missing entry becomes
                // "Unknown". These branches return before the map removal at the end.
                sendPurchaseErrorMessage(response.getRequestId(), mRequestIdToItemSkuMap.get(response.getRequestId()), "UnknownError", "An unknown error occurred or the user pressed cancel");
                return;

            case INVALID_SKU:
                sendPurchaseErrorMessage(response.getRequestId(), mRequestIdToItemSkuMap.get(response.getRequestId()), "InvalidSku", "Invalid SKU or otherwise invalid transaction");
                return;

            case NOT_SUPPORTED:
                sendPurchaseErrorMessage(response.getRequestId(), mRequestIdToItemSkuMap.get(response.getRequestId()), "BillingNotSupported", "Unsupported call");
                return;

            // ALREADY_PURCHASED is handled like SUCCESSFUL, so its receipt is reported again.
            case ALREADY_PURCHASED:
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                processReceipt(response.getRequestId(), response.getUserData().getUserId(), receipt);
                break;

            default:
                sendUnityErrorMessage(ON_PURCHASE_ERROR,
                        "ServerCommunicationError",
                        "Response status was unexpected");
                break;
        }

        // Only the receipt and default branches reach this removal.
        mRequestIdToItemSkuMap.remove(response.getRequestId());
    }

    private void processReceipt(final RequestId requestId, final String userId, final Receipt receipt) {
        logDebug("processReceipt. requestId=" + requestId.toString() + " userId=" + userId + " sku=" + receipt.getSku() + " receiptId=" + receipt.getReceiptId() + " cancelled=" + receipt.isCanceled());
        // Cancelled and active receipts produce maps with the same four keys, and only the message
        // name differs. The receipt id is sent under PURCHASE_TOKEN.
        if (receipt.isCanceled()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(REQUEST_ID, requestId.toString());
            map.put(ITEM_SKU, receipt.getSku());
            map.put(PURCHASE_TOKEN, receipt.getReceiptId());
            map.put(USER_ID, userId);
            sendUnityMessage(ON_PURCHASE_CANCELLED, map);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put(REQUEST_ID, requestId.toString());
            map.put(ITEM_SKU, receipt.getSku());
            map.put(PURCHASE_TOKEN, receipt.getReceiptId());
            map.put(USER_ID, userId);
            sendUnityMessage(ON_PURCHASE_SUCCESS, map);
        }
    }

    private void sendPurchaseErrorMessage(final RequestId requestId, final String itemSku, final String errorCode, final String errorMessage) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(REQUEST_ID, requestId.toString());
        // A request id with no entry in the SKU map gives null here, which is reported as
        // "Unknown".
        map.put(ITEM_SKU, (itemSku == null ? "Unknown" : itemSku));
        map.put(ERROR_CODE, errorCode);
        map.put(ERROR_MESSAGE, errorMessage);
        sendUnityMessage(ON_PURCHASE_ERROR, map);
    }
}
